package com.caldatix.bean;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;

/**
 * A vehicle's electronic fence as Install answers it (circle=0), read with fastjson: a circle of
 * Radius metres around Longitude/Latitude, in the coordinates it was set with (the car's GCJ-02
 * data position).
 */
public class PenBean {

    public int Radius;
    public double Longitude;
    public double Latitude;

    /**
     * The centre on the map, converted like the car markers (GCJ-02 to BD-09).
     */
    public LatLng getPosition() {
        return new CoordinateConverter().from(CoordinateConverter.CoordType.COMMON)
                .coord(new LatLng(Latitude, Longitude)).convert();
    }
}
