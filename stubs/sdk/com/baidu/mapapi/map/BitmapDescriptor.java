// Stand-in for the Baidu map SDK: a marker icon, made from a bitmap or from a drawable resource.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;

public class BitmapDescriptor {

    private final Bitmap bitmap;
    private final int resourceId;

    BitmapDescriptor(Bitmap bitmap, int resourceId) {
        this.bitmap = bitmap;
        this.resourceId = resourceId;
    }

    /**
     * The bitmap it was made from; null when it was made from a resource.
     */
    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * The drawable resource it was made from; 0 when it was made from a bitmap.
     */
    public int getResourceId() {
        return resourceId;
    }
}
