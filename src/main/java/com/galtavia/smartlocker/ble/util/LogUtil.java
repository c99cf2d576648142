/*
 * Logging wrappers that write through android.util.Log with a fixed default tag. Every method is
 * gated by the compile-time isShowLog flag, so setting it to false silences all output.
 */
package com.galtavia.smartlocker.ble.util;

import android.util.Log;

public class LogUtil {

    private static final String TAG = "BleSDK";

    public static final boolean isShowLog = true;

    public static void D(String debug) {
        if (isShowLog) {
            Log.d(TAG, debug);
        }
    }

    /**
     * In this overload the caller's tag replaces the default tag.
     */
    public static void D(String TAG, String debug) {
        if (isShowLog) {
            Log.d(TAG, debug);
        }
    }

    public static void E(String debug) {
        if (isShowLog) {
            Log.e(TAG, debug);
        }
    }

    /**
     * Prints the stack trace to standard error rather than through Log.
     */
    public static void Exec(Exception ex) {
        if (isShowLog) {
            ex.printStackTrace();
        }
    }
    public static void E(String TAG, String debug) {
        if (isShowLog) {
            Log.e(TAG, debug);
        }
    }
}
