package com.alsator.p865.valueObjects;

import com.alsator.p865.commands.ICommand;

/**
 * A web page, shown inside the app or opened outside it. The path and the personalized flag live
 * in the "Path" and "IsPersonalized" properties, so the setters change what the content said.
 */
public class ContainerWebsite extends ContainerBase {
    // region constants

    public static final String PropertyPath = "Path";
    public static final String PropertyIsPersonalized = "IsPersonalized";

    // endregion

    // region constructors

    public ContainerWebsite() {
    }

    // endregion

    // region properties

    public String getPath() {
        return this.readProperty(ContainerWebsite.PropertyPath);
    }
    public void setPath(String value) {
        this.setProperty(ContainerWebsite.PropertyPath, value);
    }

    public String getOpenExternalString() {
        return this.readProperty("OpenExternal");
    }

    /**
     * The parsed "OpenExternal", held apart from the string. False until set.
     */
    private boolean _openExternal;
    public boolean getOpenExternal() {
        return _openExternal;
    }
    public void setOpenExternal(boolean value) {
        _openExternal = value;
    }

    /**
     * True only when the stored text is "1". A personalized path gets the user and project
     * identifiers added when it is loaded.
     */
    public boolean getIsPersonalized() {
        return "1".equals(this.readProperty(ContainerWebsite.PropertyIsPersonalized));
    }
    public void setIsPersonalized(boolean value) {
        this.setProperty(ContainerWebsite.PropertyIsPersonalized, value ? "1" : "0");
    }

    private ICommand _commandSend;
    public ICommand getCommandSend() {
        return _commandSend;
    }

    // endregion
}
