// Stand-in for the Baidu Map SDK (com.baidu.mapapi.search.route.RoutePlanSearch): route search; walks straight from start to end.
package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.Arrays;
import java.util.Collections;

/**
 * Without a road network the walking route is one step straight from the start node to the end
 * node; a node without a location gives RESULT_NOT_FOUND. The answer comes later on the main thread.
 */
public class RoutePlanSearch {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetRoutePlanResultListener listener;

    private RoutePlanSearch() {
    }

    public static RoutePlanSearch newInstance() {
        return new RoutePlanSearch();
    }

    public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
        this.listener = listener;
    }

    public boolean walkingSearch(WalkingRoutePlanOption option) {
        final WalkingRouteResult result = new WalkingRouteResult();
        LatLng from = option.from == null ? null : option.from.getLocation();
        LatLng to = option.to == null ? null : option.to.getLocation();
        if (from == null || to == null) {
            result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        } else {
            WalkingRouteLine.WalkingStep step = new WalkingRouteLine.WalkingStep(Arrays.asList(from, to));
            result.getRouteLines().add(new WalkingRouteLine(Collections.singletonList(step)));
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetWalkingRouteResult(result);
                }
            }
        });
        return true;
    }
}
