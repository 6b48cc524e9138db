package com.alsator.p865.valueObjects;

/**
 * Posts a message: its text and optional resource (uploaded before), and either the
 * receiverUserId of a chat or the targetIdentifier of a comment. The server fills in id, sender,
 * roles and visibleFrom. The answer is a status only.
 */
public class RequestMessagePost extends RequestBase {
    // region fields

    private Message message;

    // endregion

    // region properties

    public Message getMessage() {
        return message;
    }
    public void setMessage(Message value) {
        message = value;
    }

    // endregion
}
