/*
 * Wraps one untyped object, reachable both as the public field item and through getMessage and
 * setMessage.
 */
package com.prinonia.mintbike.bean;

public class BleChangeData {
    public BleChangeData(Object item) {
        this.item = item;
    }
    public Object item;

    public Object getMessage() {
        return item;
    }

    public void setMessage(Object item) {
        this.item = item;
    }
}
