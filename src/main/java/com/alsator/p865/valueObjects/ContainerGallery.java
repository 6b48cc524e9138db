package com.alsator.p865.valueObjects;

/**
 * A gallery of images.
 */
public class ContainerGallery extends ContainerFolder {
    public ContainerGallery() {
    }
}
