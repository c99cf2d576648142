/*
 * Builds its two buttons in code, with no layout file, and handles both clicks itself. A click
 * reads the current zoom of the attached map and sets it one level higher or lower.
 */
package com.prinonia.mintbike.map.location;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;

/**
 * Two stacked buttons, zoom in ("+") above zoom out ("-"), that change the zoom of the map view
 * given to {@link #setMapView(MapView)} by one level.
 */
public class ZoomControlsView extends LinearLayout implements View.OnClickListener {

    private final Button zoomIn;
    private final Button zoomOut;
    private MapView mapView;

    public ZoomControlsView(Context context) {
        this(context, null);
    }

    public ZoomControlsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        zoomIn = new Button(context);
        zoomIn.setText("+");
        zoomIn.setOnClickListener(this);
        addView(zoomIn);
        zoomOut = new Button(context);
        zoomOut.setText("-");
        zoomOut.setOnClickListener(this);
        addView(zoomOut);
    }

    public void setMapView(MapView mapView) {
        this.mapView = mapView;
    }

    @Override
    public void onClick(View v) {
        // Until setMapView has been called there is no map to change, so a click is ignored.
        if (mapView == null) {
            return;
        }
        BaiduMap map = mapView.getMap();
        // The clicked button is told apart by reference: from zoom 17, "+" asks for 18 and "-"
        // asks for 16.
        float zoom = map.getMapStatus().zoom + (v == zoomIn ? 1 : -1);
        map.setMapStatus(MapStatusUpdateFactory.zoomTo(zoom));
    }
}
