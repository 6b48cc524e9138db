package com.alsator.p865.valueObjects;

/**
 * One message of a message list, as a timeline entry.
 */
public class ContainerMessage extends ContainerTimelineBase {
    // region constructors

    public ContainerMessage() {
    }

    // endregion

    // region properties

    private Message _message;
    public Message getMessage() {
        return _message;
    }
    public void setMessage(Message value) {
        _message = value;
    }

    // endregion
}
