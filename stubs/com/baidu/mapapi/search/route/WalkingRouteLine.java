// Stand-in for the Baidu Map SDK (com.baidu.mapapi.search.route.WalkingRouteLine): a walking route, as steps of way points.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteLine;

import java.util.ArrayList;
import java.util.List;

public class WalkingRouteLine extends RouteLine {

    /**
     * Only way points here; the SDK's step also carries distance, direction and instructions.
     */
    public static class WalkingStep {

        private final List<LatLng> wayPoints;

        WalkingStep(List<LatLng> wayPoints) {
            this.wayPoints = new ArrayList<>(wayPoints);
        }

        public List<LatLng> getWayPoints() {
            return wayPoints;
        }
    }

    private final List<WalkingStep> steps;

    WalkingRouteLine(List<WalkingStep> steps) {
        this.steps = new ArrayList<>(steps);
    }

    public List<WalkingStep> getAllStep() {
        return steps;
    }
}
