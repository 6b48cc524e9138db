package com.alsator.p865.valueObjects;

/**
 * A beacon the app reacts to, identified by its minor and major numbers.
 */
public class ContainerBeacon extends ContainerBase {
    // region constructors

    public ContainerBeacon() {
    }

    // endregion

    // region properties

    public String getMinorString() {
        return this.readProperty("Minor");
    }

    public String getMajorString() {
        return this.readProperty("Major");
    }

    /**
     * The parsed numbers are held apart from the "Minor"/"Major" strings.
     */
    private Integer _minor;
    public void setMinor(Integer value) {
        _minor = value;
    }

    private Integer _major;
    public void setMajor(Integer value) {
        _major = value;
    }

    // endregion
}
