package com.alsator.p865.valueObjects;

import com.content.ContentProperty;
import com.content.ContentResource;

/**
 * A banner whose child images fade in turn over a background. The background is its "FileHash"
 * resource; listeners hear "FileHash" when the file arrives.
 */
public class ContainerLiveBanner extends ContainerBase {
    public ContainerLiveBanner() {
    }

    /**
     * Null when the banner has no background resource.
     */
    public ContentResource getResourceBackground() {
        ContentProperty property = this.getPropertyWithName("FileHash");
        return property instanceof ContentResource ? (ContentResource) property : null;
    }
}
