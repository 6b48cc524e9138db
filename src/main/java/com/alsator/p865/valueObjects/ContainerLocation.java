package com.alsator.p865.valueObjects;

/**
 * A place, opened in a map app, from the "Latitude" and "Longitude" properties (decimal degrees
 * with a dot).
 */
public class ContainerLocation extends ContainerBase {
    // region constants

    public static final String PropertyLatitude = "Latitude";
    public static final String PropertyLongitude = "Longitude";

    // endregion

    // region constructors

    public ContainerLocation() {
    }

    // endregion

    // region properties

    /**
     * True when both coordinates are numbers.
     */
    public boolean hasLocationInformation() {
        return readCoordinate(ContainerLocation.PropertyLatitude) != null && readCoordinate(ContainerLocation.PropertyLongitude) != null;
    }

    /**
     * 0 when the value is absent or not a number.
     */
    public double getLatitude() {
        Double value = readCoordinate(ContainerLocation.PropertyLatitude);
        return value == null ? 0 : value;
    }

    public double getLongitude() {
        Double value = readCoordinate(ContainerLocation.PropertyLongitude);
        return value == null ? 0 : value;
    }

    // endregion

    private Double readCoordinate(String key) {
        String value = this.readProperty(key);
        if (value == null) {
            return null;
        }
        try {
            return Double.valueOf(value.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
