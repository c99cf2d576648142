// Stand-in for the Baidu Map SDK (com.baidu.mapapi.SDKInitializer): SDK start-up; the stand-in map needs no native engine.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    private SDKInitializer() {
    }

    public static void initialize(Context appContext) {
    }
}
