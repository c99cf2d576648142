// Stand-in for the Baidu Location SDK (com.baidu.location.LocationClient): a location device that reports the position a setting gives.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Each fix is the position in the system properties mintbike.lat / mintbike.lng (read at each
 * fix; defaults 30.274100, 120.155100), of type {@link BDLocation#TypeNetWorkLocation}, given to
 * every registered listener on the main thread. {@link #start()} locates at once, then every scan
 * span; a span below 1000 ms locates once and the client stops. A listener registered twice is
 * told once.
 */
public class LocationClient {

    private static final String DEFAULT_LAT = "30.274100";
    private static final String DEFAULT_LNG = "120.155100";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final Runnable locate = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            double lat = Double.parseDouble(System.getProperty("mintbike.lat", DEFAULT_LAT));
            double lng = Double.parseDouble(System.getProperty("mintbike.lng", DEFAULT_LNG));
            int span = option.getScanSpan();
            if (span >= 1000) {
                handler.postDelayed(this, span);
            } else {
                started = false;
            }
            for (BDLocationListener listener : new ArrayList<>(listeners)) {
                listener.onReceiveLocation(new BDLocation(BDLocation.TypeNetWorkLocation, lat, lng));
            }
        }
    };

    public LocationClient(Context context) {
    }

    /** Takes effect from the next fix. */
    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    /** Does nothing while already started. */
    public void start() {
        if (!started) {
            started = true;
            handler.post(locate);
        }
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(locate);
    }
}
