// Stand-in for the Baidu map SDK: a change of the map's centre and/or zoom level.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdate {

    /** The new centre; null keeps the centre. */
    final LatLng target;
    /** The new zoom level; NaN keeps the zoom. */
    final float zoom;

    MapStatusUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
