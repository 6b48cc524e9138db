// Stand-in for the outside content library's data source interface, written for this project.
package com.content;

/**
 * Builds the container object for a content type name while ContentHandler loads a project.
 */
public interface IContentHandlerDataSource {
    ContentContainer createContainerForType(String type);
}
