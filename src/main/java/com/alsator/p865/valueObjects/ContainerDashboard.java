/*
 * Dashboard folder state on top of ContainerFolder: the tab to open first, the list of sessions,
 * and two user lists, all held in plain fields.
 */
package com.alsator.p865.valueObjects;

import java.util.ArrayList;

public class ContainerDashboard extends ContainerFolder {
    public static final String PropertySessions = "sessions";

    // region enumerations

    public enum Tabs {
        Default,
        Agenda,
        Badges,
        Points
    }

    // endregion

    // region fields

    private Tabs _tabVisibleAtStart = Tabs.Default;
    /**
     * Only setSessions notifies, and it compares references. A different list with the same items
     * triggers a notification, while changing the current list in place does not.
     */
    private ArrayList<ContainerBase> _sessions;
    /**
     * Package-private user lists; their setters store the new reference without notifying.
     */
    ArrayList<ContainerUser> _usersBetter;
    ArrayList<ContainerUser> _usersWorse;

    // endregion

    // region properties

    public Tabs getTabVisibleAtStart() { return _tabVisibleAtStart; }
    public void setTabVisibleAtStart(Tabs value) { _tabVisibleAtStart = value; }

    public ArrayList<ContainerBase> getSessions() { return _sessions; }
    public void setSessions( ArrayList<ContainerBase> value ) {
        if ( value != _sessions ) {
            _sessions = value;
            notify(PropertySessions);
        }
    }

    public ArrayList<ContainerUser> getUsersBetter() { return _usersBetter; }
    public void setUsersBetter(ArrayList<ContainerUser> value) {
        if (value != _usersBetter) {
            _usersBetter = value;
        }
    }

    public ArrayList<ContainerUser> getUsersWorse() { return _usersWorse; }
    public void setUsersWorse(ArrayList<ContainerUser> value) {
        if (value != _usersWorse) {
            _usersWorse = value;
        }
    }

    // endregion
}
