/*
 * Event object that wraps one string in a public, mutable field.
 */
package com.galtavia.smartlocker.ble.event;


public class StringEvent {

    public StringEvent(String writeDataStr) {
        this.writeDataStr = writeDataStr;
    }

    public String writeDataStr;

}
