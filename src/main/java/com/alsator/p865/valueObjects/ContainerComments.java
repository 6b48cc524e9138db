package com.alsator.p865.valueObjects;

/**
 * The comments on one container.
 */
public class ContainerComments extends ContainerMessages {
    public ContainerComments() {
    }
}
