package com.alsator.p865.valueObjects;

import ftcore.valueObjects.FTResponseBase;

/**
 * Registers an account by mail address (the server sends the password by mail) or as a guest. A
 * guest registration is answered like a login, with a RequestUser.ResponseUser.
 */
public class RequestRegister extends RequestBase {
    // region fields

    private String identifier;
    private boolean isGuest;

    // endregion

    // region properties

    public String getIdentifier() {
        return identifier;
    }
    public void setIdentifier(String value) {
        identifier = value;
    }

    public boolean getIsGuest() {
        return isGuest;
    }
    public void setGuest(boolean value) {
        isGuest = value;
    }

    @Override
    public Class<? extends FTResponseBase> getResponseClass() {
        return RequestUser.ResponseUser.class;
    }

    // endregion
}
