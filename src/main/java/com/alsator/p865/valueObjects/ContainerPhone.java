package com.alsator.p865.valueObjects;

/**
 * A phone number to call.
 */
public class ContainerPhone extends ContainerBase {
    public ContainerPhone() {
    }

    public String getNumber() {
        return this.readProperty("Number");
    }
}
