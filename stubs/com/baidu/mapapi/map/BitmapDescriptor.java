// Stand-in for the Baidu Map SDK (com.baidu.mapapi.map.BitmapDescriptor): the image a marker shows (a resource id here).
package com.baidu.mapapi.map;

public class BitmapDescriptor {

    BitmapDescriptor(int resourceId) {
    }

    /** Frees the image; the stand-in holds no pixels. */
    public void recycle() {
    }
}
