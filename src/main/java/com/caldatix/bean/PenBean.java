package com.caldatix.bean;

import com.baidu.mapapi.model.LatLng;

/**
 * A vehicle's electronic fence as Install answers it (circle=0), read with fastjson: a circle of
 * Radius metres around Longitude/Latitude, in the map's coordinates it was set with.
 */
public class PenBean {

    public int Radius;
    public double Longitude;
    public double Latitude;

    public LatLng getPosition() {
        return new LatLng(Latitude, Longitude);
    }
}
