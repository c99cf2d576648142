// Stand-in for the Baidu Map SDK (com.baidu.mapapi.map.MarkerOptions): describes a marker.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;

/** The images and animation period only matter to a renderer, which the stand-in has not. */
public final class MarkerOptions extends OverlayOptions {

    private LatLng position;
    private int zIndex;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        return this;
    }

    public MarkerOptions icons(ArrayList<BitmapDescriptor> frames) {
        return this;
    }

    public MarkerOptions zIndex(int zIndex) {
        this.zIndex = zIndex;
        return this;
    }

    public MarkerOptions period(int period) {
        return this;
    }

    @Override
    Overlay createOverlay() {
        return new Marker(position, zIndex);
    }
}
