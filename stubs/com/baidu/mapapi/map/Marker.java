// Stand-in for the Baidu Map SDK (com.baidu.mapapi.map.Marker): a marker on the map with its extra data.
package com.baidu.mapapi.map;

import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;

public final class Marker extends Overlay {

    private final LatLng position;
    private Bundle extraInfo;

    Marker(LatLng position, int zIndex) {
        this.position = position;
        this.zIndex = zIndex;
    }

    public LatLng getPosition() {
        return position;
    }

    public Bundle getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(Bundle extraInfo) {
        this.extraInfo = extraInfo;
    }
}
