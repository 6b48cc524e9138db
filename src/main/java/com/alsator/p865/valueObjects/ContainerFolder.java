package com.alsator.p865.valueObjects;

/**
 * A container shown as a list of its children.
 */
public class ContainerFolder extends ContainerBase {
    public static final String PropertyMarginVertical = "MarginVertical";

    // region constructors

    public ContainerFolder() {
    }

    // endregion

    // region properties

    /**
     * The spacing mode between the rows, read from "MarginVertical". 1 when the value is absent or
     * not a number.
     */
    public Integer getMarginVertical() {
        String value = this.readProperty(ContainerFolder.PropertyMarginVertical);
        if (value == null) {
            return 1;
        }
        try {
            return Integer.valueOf(value.trim());
        } catch (NumberFormatException e) {
            return 1;
        }
    }

    // endregion
}
