package com.alsator.p865.valueObjects;

/**
 * A home page meant for tablets; this app leaves it out of the content.
 */
public class ContainerIPadHome extends ContainerBase {
    public ContainerIPadHome() {
    }
}
