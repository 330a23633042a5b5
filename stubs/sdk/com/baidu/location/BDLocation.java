// Stand-in for the Baidu location SDK: one location report, in degrees, with its kind.
package com.baidu.location;

public class BDLocation {

    /** A satellite (GPS) fix. */
    public static final int TypeGpsLocation = 61;
    /** No fix could be had; latitude and longitude are 0. */
    public static final int TypeCriteriaException = 62;
    /** A network fix. */
    public static final int TypeNetWorkLocation = 161;

    private final double latitude;
    private final double longitude;
    private final int locType;

    BDLocation(double latitude, double longitude, int locType) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.locType = locType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public int getLocType() {
        return locType;
    }
}
