package com.alsator.p865.valueObjects;

import com.alsator.p865.commands.ICommand;

import java.io.File;

/**
 * A list of messages with the text and image of the message being written, and the command that
 * posts it.
 */
public class ContainerMessages extends ContainerFolder {
    // region constants

    public static final String PropertyText = "text";
    public static final String PropertyImage = "image";

    // endregion

    // region constructors

    public ContainerMessages() {
    }

    // endregion

    // region properties

    private String _text;
    public String getText() {
        return _text;
    }
    /**
     * Notifies PropertyText when the value differs by reference.
     */
    public void setText(String value) {
        if (value != _text) {
            _text = value;
            this.notify(ContainerMessages.PropertyText);
        }
    }

    private File _image;
    public File getImage() {
        return _image;
    }
    /**
     * Notifies PropertyImage when the value differs by reference.
     */
    public void setImage(File value) {
        if (value != _image) {
            _image = value;
            this.notify(ContainerMessages.PropertyImage);
        }
    }

    private ICommand _commandSubmit;
    public ICommand getCommandSubmit() {
        return _commandSubmit;
    }
    public void setCommandSubmit(ICommand value) {
        _commandSubmit = value;
    }

    // endregion
}
