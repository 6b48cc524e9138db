// Stand-in for the outside content library's property type, written for this project.
package com.content;

/**
 * A named text value of a content container.
 */
public class ContentProperty {
    private String _name;
    private String _value;

    public String getName() {
        return _name;
    }
    public void setName(String value) {
        _name = value;
    }

    public String getValue() {
        return _value;
    }
    public void setValue(String value) {
        _value = value;
    }
}
