// Stand-in for the Baidu Map SDK (com.baidu.mapapi.search.poi.PoiSearch): place search over a small built-in list of places.
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.utils.DistanceUtil;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Finds the built-in places whose name or address holds the keyword (case ignored) and, when a
 * location and radius are given, that lie within the radius; nearest first. The places lie within
 * about 1.5 km of 30.2741 N, 120.1551 E (the location stand-in's default). No match gives
 * RESULT_NOT_FOUND. The answer comes later on the main thread.
 */
public class PoiSearch {

    private static final Object[][] PLACES = {
            {"中心广场", "中心路1号", 30.27410, 120.15510},
            {"市图书馆", "北环路38号", 30.27780, 120.15190},
            {"南湖公园南门", "南湖路210号", 30.27020, 120.15920},
            {"东站地铁站A口", "东站路66号", 30.27590, 120.16080},
            {"人民医院", "健康路8号", 30.26810, 120.15300},
            {"西溪科技园", "西溪路99号", 30.28150, 120.14700},
            {"体育馆", "中心路52号", 30.27330, 120.16550},
            {"大学北门", "学院路12号", 30.28400, 120.15800},
    };

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetPoiSearchResultListener listener;

    private PoiSearch() {
    }

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    public boolean searchNearby(PoiNearbySearchOption option) {
        final PoiResult result = new PoiResult();
        String keyword = option.keyword == null ? "" : option.keyword.trim().toLowerCase(Locale.ROOT);
        final LatLng center = option.location;
        if (!keyword.isEmpty()) {
            for (Object[] place : PLACES) {
                PoiInfo poi = new PoiInfo();
                poi.name = (String) place[0];
                poi.address = (String) place[1];
                poi.location = new LatLng((Double) place[2], (Double) place[3]);
                boolean matches = poi.name.toLowerCase(Locale.ROOT).contains(keyword)
                        || poi.address.toLowerCase(Locale.ROOT).contains(keyword);
                boolean near = center == null || option.radius <= 0
                        || DistanceUtil.getDistance(center, poi.location) <= option.radius;
                if (matches && near) {
                    result.getAllPoi().add(poi);
                }
            }
        }
        if (center != null) {
            Collections.sort(result.getAllPoi(), new Comparator<PoiInfo>() {
                @Override
                public int compare(PoiInfo a, PoiInfo b) {
                    return Double.compare(DistanceUtil.getDistance(center, a.location),
                            DistanceUtil.getDistance(center, b.location));
                }
            });
        }
        if (result.getAllPoi().isEmpty()) {
            result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetPoiResult(result);
                }
            }
        });
        return true;
    }

    /** Drops the listener; answers still pending are not delivered. */
    public void destroy() {
        listener = null;
    }
}
