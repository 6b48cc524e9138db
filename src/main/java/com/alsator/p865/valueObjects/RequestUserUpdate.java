package com.alsator.p865.valueObjects;

import ftcore.valueObjects.FTResponseBase;

/**
 * Sends the user's profile: confirmation, metadata values, question answers and photo. The server
 * stores them and answers with the whole user, as for a RequestUser.
 */
public class RequestUserUpdate extends RequestBase {
    // region fields

    private RequestUser.ResponseUser user;

    // endregion

    // region properties

    public RequestUser.ResponseUser getUser() {
        return user;
    }
    public void setUser(RequestUser.ResponseUser value) {
        user = value;
    }

    @Override
    public Class<? extends FTResponseBase> getResponseClass() {
        return RequestUser.ResponseUser.class;
    }

    // endregion
}
