package com.alsator.p865.valueObjects;

/**
 * The top of the loaded content tree. Its children are the languages.
 */
public class ContainerRoot extends ContainerBase {
    public ContainerRoot() {
    }
}
