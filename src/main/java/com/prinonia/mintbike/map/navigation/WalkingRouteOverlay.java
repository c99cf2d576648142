package com.prinonia.mintbike.map.navigation;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.route.WalkingRouteLine;
import com.baidu.mapapi.utils.DistanceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws a walking route as one line through the way points of all its steps. The route owns no
 * markers, so it lets every marker tap through to the other listeners.
 */
public class WalkingRouteOverlay implements BaiduMap.OnMarkerClickListener {

    private static final int ROUTE_COLOR = 0xFF3F8CE0;

    private final BaiduMap baiduMap;
    private final List<LatLng> points = new ArrayList<>();

    public WalkingRouteOverlay(BaiduMap baiduMap) {
        this.baiduMap = baiduMap;
    }

    public void setData(WalkingRouteLine line) {
        points.clear();
        if (line != null) {
            for (WalkingRouteLine.WalkingStep step : line.getAllStep()) {
                points.addAll(step.getWayPoints());
            }
        }
    }

    public void addToMap() {
        if (points.size() >= 2) {
            baiduMap.addOverlay(new PolylineOptions().points(points).color(ROUTE_COLOR).width(10));
        }
    }

    /** Centres the map on the route and zooms so that its longest side, in metres, fits. */
    public void zoomToSpan() {
        if (points.isEmpty()) {
            return;
        }
        double minLat = 90, maxLat = -90, minLng = 180, maxLng = -180;
        for (LatLng p : points) {
            minLat = Math.min(minLat, p.latitude);
            maxLat = Math.max(maxLat, p.latitude);
            minLng = Math.min(minLng, p.longitude);
            maxLng = Math.max(maxLng, p.longitude);
        }
        double height = DistanceUtil.getDistance(new LatLng(minLat, minLng), new LatLng(maxLat, minLng));
        double width = DistanceUtil.getDistance(new LatLng(minLat, minLng), new LatLng(minLat, maxLng));
        // about 200 m fit across the screen at zoom 18, twice as much for each level below
        float zoom = (float) (18 - Math.log(Math.max(width, height) / 200 + 1e-9) / Math.log(2));
        MapStatus status = new MapStatus.Builder()
                .target(new LatLng((minLat + maxLat) / 2, (minLng + maxLng) / 2))
                .zoom(Math.min(18f, zoom))
                .build();
        baiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(status));
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        return false;
    }
}
