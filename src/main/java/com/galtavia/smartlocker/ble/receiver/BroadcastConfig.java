/*
 * Holds one constant intent action string, named for a refresh broadcast.
 */
package com.galtavia.smartlocker.ble.receiver;

public class BroadcastConfig {
    public static final String BroadRefresh = "com.galtavia.smartlocker.action.ble.refresh";
}
