// Stand-in for the Baidu location SDK: how a LocationClient locates.
package com.baidu.location;

public class LocationClientOption {

    public enum LocationMode {
        /** Satellite fix first, then network: the way this stand-in always looks. */
        Hight_Accuracy
    }

    /** Milliseconds between reports; below 1000 the client reports once per start. */
    int scanSpan;
    LocationMode locationMode = LocationMode.Hight_Accuracy;
    /** Kept as asked; there is no address source here, reports carry no address. */
    boolean isNeedAddress;

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void setLocationMode(LocationMode locationMode) {
        this.locationMode = locationMode;
    }

    public void setIsNeedAddress(boolean isNeedAddress) {
        this.isNeedAddress = isNeedAddress;
    }
}
