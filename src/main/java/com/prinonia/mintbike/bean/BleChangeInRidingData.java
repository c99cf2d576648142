/*
 * Like BleChangeData, it wraps one untyped public Object field, item, read and replaced through
 * getMessage and setMessage.
 */
package com.prinonia.mintbike.bean;

public class BleChangeInRidingData {

    public Object item;

    public BleChangeInRidingData(Object item) {
        this.item = item;
    }

    public Object getMessage() {
        return item;
    }

    public void setMessage(Object item) {
        this.item = item;
    }
}
