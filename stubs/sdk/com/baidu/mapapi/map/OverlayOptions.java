// Stand-in for the Baidu map SDK: the description of something to draw on the map; the map makes
// an Overlay from it (BaiduMap.addOverlay).
package com.baidu.mapapi.map;

public abstract class OverlayOptions {

    /** A new overlay with the options as they are now (the options may be reused afterwards). */
    abstract Overlay newOverlay();
}
