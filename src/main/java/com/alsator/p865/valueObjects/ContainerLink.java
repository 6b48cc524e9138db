/*
 * Navigation link value object holding a link kind from Types, a resolved target container, and a
 * target name read from the property store.
 */
package com.alsator.p865.valueObjects;

public class ContainerLink extends ContainerBase {
    // region constructors

    public ContainerLink() {
        // Starts as Unknown, so getType is not null until setType(null) is called.
        _type = Types.Unknown;
    }

    // endregion

    // region properties

    private Types _type;
    public Types getType() {
        return _type;
    }
    public void setType(Types value) {
        _type = value;
    }

    public String getTargetName() {
        return this.readProperty("TargetName");
    }

    /**
     * The resolved target object is held apart from the stored text that getTargetName returns;
     * neither one updates the other.
     */
    private ContainerBase _target;
    public ContainerBase getTarget() {
        return _target;
    }
    public void setTarget(ContainerBase value) {
        _target = value;
    }

    // endregion

    // region public classes

    public enum Types {
        Unknown,
        Container,
        Website,
        Logout,
        Agenda,
        Leaderboard,
        Badges,
        Profile,
        Moments,
        Inbox,
        FAQ,
        Survey
    }

    // endregion
}
