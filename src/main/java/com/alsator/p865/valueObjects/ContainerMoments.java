package com.alsator.p865.valueObjects;

/**
 * The photo moments of the event, as children.
 */
public class ContainerMoments extends ContainerFolder {
    public ContainerMoments() {
    }
}
