package com.alsator.p865.valueObjects;

/**
 * A PDF document. Its "FileHash" resource holds the local path once the content is loaded.
 */
public class ContainerPDF extends ContainerBase {
    public ContainerPDF() {
    }

    public String getFilePathPDF() {
        return this.readProperty("FileHash");
    }
}
