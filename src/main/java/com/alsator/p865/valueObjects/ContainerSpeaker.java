package com.alsator.p865.valueObjects;

import java.util.ArrayList;

/**
 * A speaker: a user with the sessions they speak at. "UserIdentifier" names the user account the
 * speaker belongs to, if any.
 */
public class ContainerSpeaker extends ContainerUser {
    // region constructors

    public ContainerSpeaker() {
    }

    // endregion

    // region properties

    public String getUserIdentifierString() {
        return this.readProperty("UserIdentifier");
    }

    /**
     * Null until the first session is linked.
     */
    private ArrayList<ContainerSession> _sessions;
    public ArrayList<ContainerSession> getSessions() {
        return _sessions;
    }
    public void setSessions(ArrayList<ContainerSession> value) {
        _sessions = value;
    }

    // endregion
}
