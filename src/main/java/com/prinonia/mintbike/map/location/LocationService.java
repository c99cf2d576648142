package com.prinonia.mintbike.map.location;

import android.content.Context;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * The app's one location client (made by MyApplication), shared by the screens that show the
 * user's position. A screen takes the default option, adjusts it, sets it, registers its listener
 * and starts; it stops and unregisters when it leaves.
 */
public class LocationService {

    private final LocationClient client;

    public LocationService(Context context) {
        client = new LocationClient(context.getApplicationContext());
        client.setLocOption(getDefaultLocationClientOption());
    }

    /** A fresh option: Baidu coordinates (bd09ll), one fix per start, no GPS. */
    public LocationClientOption getDefaultLocationClientOption() {
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);
        option.setCoorType("bd09ll");
        option.setScanSpan(0);
        option.setOpenGps(false);
        return option;
    }

    /** Used from the next fix on, also while started. */
    public void setLocationOption(LocationClientOption option) {
        client.setLocOption(option);
    }

    /** Registering a listener again has no further effect. */
    public void registerListener(BDLocationListener listener) {
        client.registerLocationListener(listener);
    }

    public void unregisterListener(BDLocationListener listener) {
        client.unRegisterLocationListener(listener);
    }

    public void start() {
        client.start();
    }

    public void stop() {
        client.stop();
    }
}
