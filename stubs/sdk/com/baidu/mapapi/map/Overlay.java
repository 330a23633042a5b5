// Stand-in for the Baidu map SDK: something drawn on a map; remove() takes it off its map.
package com.baidu.mapapi.map;

public class Overlay {

    /** The map it is on; set by BaiduMap.addOverlay. */
    BaiduMap map;

    Overlay() {
    }

    public void remove() {
        if (map != null) {
            map.removeOverlay(this);
            map = null;
        }
    }
}
