/*
 * Holds four strings reported by the lock, each set once in the constructor with no setter, and
 * returns version, key serial and MAC through getters.
 */
package com.prinonia.mintbike.bean.ble;

/**
 * The lock's details before an unlock, passed on to GetEncryptionKey.
 */
public class BleGetBike {

    private String version;
    private String keySerial;
    private String mac;
    private String vol;

    public BleGetBike(String version, String keySerial, String mac, String vol) {
        this.version = version;
        this.keySerial = keySerial;
        this.mac = mac;
        this.vol = vol;
    }

    public String getVersion() {
        return version;
    }

    public String getKeySerial() {
        return keySerial;
    }

    public String getMac() {
        return mac;
    }
}
