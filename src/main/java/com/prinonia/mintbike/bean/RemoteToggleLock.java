/*
 * Exposes only public fields, with no accessors, so callers read and write them directly.
 * Coordinates read 0.0 when unset.
 */
package com.prinonia.mintbike.bean;

public class RemoteToggleLock {
    public String UserInfoGuid;
    public String LockNumber;

    public String SecretKey;

    public double Latitude;

    public double Longitude;
}
