package com.alsator.p865.valueObjects;

import com.alsator.p865.view.controls.CustomView;

/**
 * A map image with a pin. The pin position and the corners' coordinates are read as strings and
 * kept parsed beside them.
 */
public class ContainerMap extends ContainerBase {
    // region constructors

    public ContainerMap() {
    }

    // endregion

    // region properties

    /**
     * "x,y" in pixels of the map image.
     */
    public String getPinCenterString() {
        return this.readProperty("PinCenter");
    }

    /**
     * "lat,lon".
     */
    public String getUpperLeftCornerCoordinateString() {
        return this.readProperty("UpperLeftCornerCoordinate");
    }

    public String getLowerRightCornerCoordinateString() {
        return this.readProperty("LowerRightCornerCoordinate");
    }

    private CustomView.Point _pinCenter;
    public void setPinCenter(CustomView.Point value) {
        _pinCenter = value;
    }

    private Coordinate _coordinateUpperLeft;
    public void setCoordinateUpperLeft(Coordinate value) {
        _coordinateUpperLeft = value;
    }

    private Coordinate _coordinateLowerRight;
    public void setCoordinateLowerRight(Coordinate value) {
        _coordinateLowerRight = value;
    }

    // endregion

    // region public classes

    /**
     * A point on earth in decimal degrees.
     */
    public class Coordinate {
        private double _latitude;
        private double _longitude;

        public Coordinate() {
        }

        public double getLatitude() {
            return _latitude;
        }
        public void setLatitude(double value) {
            _latitude = value;
        }

        public double getLongitude() {
            return _longitude;
        }
        public void setLongitude(double value) {
            _longitude = value;
        }
    }

    // endregion
}
