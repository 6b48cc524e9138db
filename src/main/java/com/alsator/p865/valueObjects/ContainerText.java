package com.alsator.p865.valueObjects;

/**
 * A text to show. DataHandler fills it from the "Text" property with its placeholders replaced;
 * screens that build one set it themselves.
 */
public class ContainerText extends ContainerBase {
    // region constructors

    public ContainerText() {
    }

    // endregion

    // region properties

    private String _text;
    public String getText() {
        return _text;
    }
    public void setText(String value) {
        _text = value;
    }

    // endregion
}
