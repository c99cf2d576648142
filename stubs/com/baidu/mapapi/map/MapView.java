// Stand-in for the Baidu Map SDK (com.baidu.mapapi.map.MapView): the map's view, a plain layout holding a BaiduMap.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Its own children, in this order: the map surface (a plain tinted area), the scale bar and the
 * logo. Nothing is drawn from the overlays; {@link #getMap()} holds them.
 */
public class MapView extends FrameLayout {

    private final BaiduMap map = new BaiduMap();
    private final View scaleControl;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float dp = getResources().getDisplayMetrics().density;
        View surface = new View(context);
        surface.setBackgroundColor(Color.rgb(0xE8, 0xE6, 0xDF));
        addView(surface, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        scaleControl = new View(context);
        scaleControl.setBackgroundColor(Color.DKGRAY);
        LayoutParams scaleParams = new LayoutParams((int) (60 * dp), (int) (3 * dp), Gravity.BOTTOM | Gravity.START);
        scaleParams.setMargins((int) (10 * dp), 0, 0, (int) (10 * dp));
        addView(scaleControl, scaleParams);
        View logo = new View(context);
        logo.setBackgroundColor(Color.GRAY);
        LayoutParams logoParams = new LayoutParams((int) (40 * dp), (int) (14 * dp), Gravity.BOTTOM | Gravity.END);
        logoParams.setMargins(0, 0, (int) (10 * dp), (int) (10 * dp));
        addView(logo, logoParams);
    }

    public BaiduMap getMap() {
        return map;
    }

    public void showScaleControl(boolean show) {
        scaleControl.setVisibility(show ? VISIBLE : GONE);
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        map.clear();
    }
}
