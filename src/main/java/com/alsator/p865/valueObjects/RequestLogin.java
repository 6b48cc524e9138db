package com.alsator.p865.valueObjects;

import ftcore.valueObjects.FTResponseBase;

/**
 * Signs in with login name and password. The answer is a RequestUser.ResponseUser carrying the
 * user, the projects and the server URL, with status 0; wrong credentials give another status.
 */
public class RequestLogin extends RequestBase {
    // region fields

    private String identifier;
    private String password;

    // endregion

    // region properties

    public void setIdentifier(String value) {
        identifier = value;
    }

    public void setPassword(String value) {
        password = value;
    }

    @Override
    public Class<? extends FTResponseBase> getResponseClass() {
        return RequestUser.ResponseUser.class;
    }

    // endregion
}
