package com.alsator.p865.valueObjects;

/**
 * An image. Its "FileHash" resource holds the local path once the content is loaded; listeners
 * hear "FileHash" when the file arrives.
 */
public class ContainerImage extends ContainerBase {
    public ContainerImage() {
    }

    public String getFilePathImage() {
        return this.readProperty("FileHash");
    }
}
