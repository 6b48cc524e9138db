// Stand-in for the outside content library's loader, written for this project.
//
// Content format (the bundled content follows it)
// ------------------------------------------------
// A project directory holds one or more content files: every file directly in the directory whose
// name ends in ".xml" (any case) is read, in the order of the file names. Each is UTF-8 XML whose
// document element is <Content>. The <Container> elements directly under <Content> become, in
// document order, the children of one root container of type "Root" (the files' lists are joined).
//
//   <?xml version="1.0" encoding="utf-8"?>
//   <Content>
//     <Container type="Language" identifier="language-en" title="English">
//       <Property name="TwoDigitISOCode">en</Property>
//       <Resource name="IconFileHash" file="icon_home.png" hash="5d41402abc4b2a76" size="1234"
//                 extension="png" pixelWidth="64" pixelHeight="64"/>
//       <Container type="Folder" identifier="folder-1" title="Program">
//         <Container type="Session" identifier="session-1" title="Opening"/>
//       </Container>
//     </Container>
//   </Content>
//
// <Container>: one node of the tree.
//   type        the content type name; the data source's createContainerForType(type) builds the
//               object and getContentType() returns it. Required.
//   identifier  getIdentifier(); null when absent.
//   title       getTitle(); null when absent.
//   Its child elements, in document order:
//   <Property name="N">text</Property>  a ContentProperty: name N, value = the element's text,
//               exactly as written (entities and CDATA resolved, white space kept; "" when empty).
//   <Resource name="N" file="F" hash="H" size="S" extension="E" pixelWidth="W" pixelHeight="H2"/>
//               a ContentResource: name N (by convention ending in "FileHash"), value = file name F
//               with its extension, hash H and extension E (the file on the server is "H.E"),
//               size S in bytes (long), pixel width and height of an image (int). Absent
//               attributes give null (text) or 0 (numbers).
//   <Container ...>  a child, in order; its parent is the enclosing container.
// Properties and resources keep their document order in getProperties(). Other elements are
// ignored. Hidden flags are not part of the format.
// A missing or unreadable directory, a directory without content files, or a file that cannot be
// parsed (including a number attribute that is not a number) makes the whole load return null.
package com.content;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Loads a project's content files into a tree of containers built by the data source, and walks
 * such trees.
 */
public class ContentHandler {
    private final IContentHandlerDataSource _dataSource;

    public ContentHandler(IContentHandlerDataSource dataSource) {
        _dataSource = dataSource;
    }

    /**
     * Reads every content file of the directory (format at the top of this file) and returns the
     * root container, of type "Root", or null when the content cannot be loaded.
     */
    public ContentContainer loadProjectFromDirectory(File directory) {
        if (directory == null) return null;

        File[] files = directory.listFiles();
        if (files == null) return null;
        Arrays.sort(files);

        try {
            DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            ContentContainer root = _dataSource.createContainerForType("Root");
            root.setContentType("Root");
            boolean loaded = false;

            for (File file : files) {
                if (file.isFile() == false || file.getName().toLowerCase(Locale.ROOT).endsWith(".xml") == false) continue;

                Document document = builder.parse(file);
                readChildren(document.getDocumentElement(), root);
                loaded = true;
            }
            return loaded ? root : null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Adds a container for every <Container> element directly under element to parent, in order.
     */
    private void readChildren(Element element, ContentContainer parent) {
        for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node.getNodeType() != Node.ELEMENT_NODE || node.getNodeName().equals("Container") == false) continue;

            ContentContainer container = readContainer((Element) node);
            container.setParent(parent);
            parent.getChildren().add(container);
        }
    }

    /**
     * Builds the container of one <Container> element with its properties, resources and
     * children.
     */
    private ContentContainer readContainer(Element element) {
        String type = element.getAttribute("type");
        ContentContainer container = _dataSource.createContainerForType(type);
        container.setContentType(type);
        container.setIdentifier(attribute(element, "identifier"));
        container.setTitle(attribute(element, "title"));

        for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node.getNodeType() != Node.ELEMENT_NODE) continue;
            Element child = (Element) node;

            if (child.getNodeName().equals("Property")) {
                ContentProperty property = new ContentProperty();
                property.setName(attribute(child, "name"));
                property.setValue(child.getTextContent());
                container.getProperties().add(property);
            } else if (child.getNodeName().equals("Resource")) {
                ContentResource resource = new ContentResource();
                resource.setName(attribute(child, "name"));
                resource.setValue(attribute(child, "file"));
                resource.setHash(attribute(child, "hash"));
                resource.setExtension(attribute(child, "extension"));
                resource.setSize(child.hasAttribute("size") ? Long.parseLong(child.getAttribute("size")) : 0);
                resource.setPixelWidth(child.hasAttribute("pixelWidth") ? Integer.parseInt(child.getAttribute("pixelWidth")) : 0);
                resource.setPixelHeight(child.hasAttribute("pixelHeight") ? Integer.parseInt(child.getAttribute("pixelHeight")) : 0);
                container.getProperties().add(resource);
            }
        }

        readChildren(element, container);
        return container;
    }

    /**
     * The attribute's value, or null when the element does not have it.
     */
    private static String attribute(Element element, String name) {
        return element.hasAttribute(name) ? element.getAttribute(name) : null;
    }

    /**
     * Every descendant of parent (not parent itself) that is an instance of klass, depth first in
     * child order: a container, then its descendants, then its next sibling. The list is new on
     * each call.
     */
    public static <T> List<T> getAllContainerFromParent(ContentContainer parent, Class<T> klass) {
        ArrayList<T> result = new ArrayList<>();
        addAllContainerFromParent(parent, klass, result);
        return result;
    }

    private static <T> void addAllContainerFromParent(ContentContainer parent, Class<T> klass, ArrayList<T> result) {
        for (ContentContainer child : parent.getChildren()) {
            if (klass.isInstance(child)) result.add(klass.cast(child));
            addAllContainerFromParent(child, klass, result);
        }
    }
}
