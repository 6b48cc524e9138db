package com.alsator.p865.valueObjects;

/**
 * A list of timeline entries.
 */
public class ContainerTimeline extends ContainerFolder {
    public ContainerTimeline() {
    }
}
