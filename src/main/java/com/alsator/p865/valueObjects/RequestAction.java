package com.alsator.p865.valueObjects;

/**
 * Logs a user action on the server, which derives points, badges and share counts from it. Action
 * ids: 1003 share (identifier = shared container), 1007 search (value = term), 1012 scan
 * (identifier = scanned text). The answer is a status only.
 */
public class RequestAction extends RequestBase {
    // region fields

    private int actionId;
    private String identifier;
    private String value;

    // endregion

    // region constructors

    public RequestAction(int actionId, String identifier, String value) {
        super();
        this.actionId = actionId;
        this.identifier = identifier;
        this.value = value;
    }

    // endregion
}
