package com.alsator.p865.valueObjects;

/**
 * Starts the code scanner when selected; it is never shown itself.
 */
public class ContainerScan extends ContainerBase {
    public ContainerScan() {
    }
}
