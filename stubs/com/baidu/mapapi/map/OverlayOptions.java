// Stand-in for the Baidu Map SDK (com.baidu.mapapi.map.OverlayOptions): describes an overlay to add to the map.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {

    abstract Overlay createOverlay();
}
