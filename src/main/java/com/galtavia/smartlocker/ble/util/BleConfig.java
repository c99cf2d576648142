/*
 * Process-wide static connection flag and device address that any caller can read and overwrite.
 */
package com.galtavia.smartlocker.ble.util;

public class BleConfig {


    public static boolean isConnected = false;
    public static String address = "";


}
