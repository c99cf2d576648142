/*
 * Event object carrying one boolean Bluetooth state flag in a public field.
 */
package com.galtavia.smartlocker.ble.event;

public class BleStateChangeEvent {
    public BleStateChangeEvent(boolean status) {
        this.status = status;
    }

    public boolean status;

}
