package com.alsator.p865.valueObjects;

import java.util.ArrayList;

import ftcore.valueObjects.FTResponseBase;

/**
 * Asks for the messages the user can see in the project, oldest first: those sent to or by the
 * user, the project's notifications and all comments.
 */
public class RequestMessages extends RequestBase {
    @Override
    public Class<? extends FTResponseBase> getResponseClass() {
        return ResponseMessages.class;
    }

    public class ResponseMessages extends FTResponseBase {
        private ArrayList<Message> messages;

        public ArrayList<Message> getMessages() {
            return messages;
        }
    }
}
