/*
 * Holds eight strings: phone, bike trade number, timestamp, transaction type, mackey, index, Cap
 * and Vol. The constructor supplies all of them at once, and each can be replaced through its
 * setter. Every value, the timestamp and index included, is kept as a String, so any numeric
 * conversion is left to the code that reads them.
 */
package com.prinonia.mintbike.bean.ble;

public class BleGetRecord {

    private String phone;
    private String bikeTradeNo;
    private String timestamp;
    private String transType;
    private String mackey;
    private String index;
    private String Cap;
    private String Vol;

    /**
     * Argument order matters because all eight parameters are Strings. Swapping two of them still
     * compiles; for example, passing index before mackey stores each value in the other's field.
     */
    public BleGetRecord(String phone, String bikeTradeNo, String timestamp, String transType, String mackey, String index, String cap, String vol) {
        this.phone = phone;
        this.bikeTradeNo = bikeTradeNo;
        this.timestamp = timestamp;
        this.transType = transType;
        this.mackey = mackey;
        this.index = index;
        // Cap and Vol are assigned without this, which works because the capitalised field names
        // differ from the lowercase parameter names.
        Cap = cap;
        Vol = vol;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getBikeTradeNo() {
        return bikeTradeNo;
    }

    public void setBikeTradeNo(String bikeTradeNo) {
        this.bikeTradeNo = bikeTradeNo;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getTransType() {
        return transType;
    }

    public void setTransType(String transType) {
        this.transType = transType;
    }

    public String getMackey() {
        return mackey;
    }

    public void setMackey(String mackey) {
        this.mackey = mackey;
    }

    public String getIndex() {
        return index;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    public String getCap() {
        return Cap;
    }

    public void setCap(String cap) {
        Cap = cap;
    }

    public String getVol() {
        return Vol;
    }

    public void setVol(String vol) {
        Vol = vol;
    }
}
