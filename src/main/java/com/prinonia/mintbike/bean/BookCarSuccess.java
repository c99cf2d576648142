/*
 * Serializable record of ten values: strings, two double coordinates, and an int status with a
 * separate text description. There is no logic beyond getters and setters, and each setter
 * overwrites its field without checks.
 */
package com.prinonia.mintbike.bean;

import java.io.Serializable;

/**
 * Implements Serializable without a serialVersionUID, so the JVM derives one from the class shape;
 * adding, removing or retyping a field changes it and breaks reading older serialized instances.
 */
public class BookCarSuccess implements Serializable {

    private String ReservationGuid;
    private String DeviceNo;
    private String Status;
    /**
     * CountDownTime is kept as a String, so any arithmetic on it needs the caller to parse it
     * first.
     */
    private String CountDownTime;
    private String Address;
    /**
     * Coordinates are primitives that read 0.0 when never set, and that can't be told apart from a
     * real zero coordinate.
     */
    private double BicycleLongitude;
    private double BicycleLatitude;
    private String BicycleTypeName;
    /**
     * The int status reads 0 when unset, and ElectricQuantityDesc holds text alongside it. Nothing
     * here keeps the two in step.
     */
    private int ElectricQuantityStatus;
    private String ElectricQuantityDesc;

    public String getReservationGuid() {
        return ReservationGuid;
    }

    public void setReservationGuid(String ReservationGuid) {
        this.ReservationGuid = ReservationGuid;
    }

    public String getDeviceNo() {
        return DeviceNo;
    }

    public void setDeviceNo(String DeviceNo) {
        this.DeviceNo = DeviceNo;
    }

    public String getStatus() {
        return Status;
    }

    public void setStatus(String Status) {
        this.Status = Status;
    }

    public String getCountDownTime() {
        return CountDownTime;
    }

    public void setCountDownTime(String CountDownTime) {
        this.CountDownTime = CountDownTime;
    }

    public String getAddress() {
        return Address;
    }

    public void setAddress(String Address) {
        this.Address = Address;
    }

    public double getBicycleLongitude() {
        return BicycleLongitude;
    }

    public void setBicycleLongitude(double BicycleLongitude) {
        this.BicycleLongitude = BicycleLongitude;
    }

    public double getBicycleLatitude() {
        return BicycleLatitude;
    }

    public void setBicycleLatitude(double BicycleLatitude) {
        this.BicycleLatitude = BicycleLatitude;
    }

    public String getBicycleTypeName() {
        return BicycleTypeName;
    }

    public void setBicycleTypeName(String BicycleTypeName) {
        this.BicycleTypeName = BicycleTypeName;
    }

    public int getElectricQuantityStatus() {
        return ElectricQuantityStatus;
    }

    public void setElectricQuantityStatus(int ElectricQuantityStatus) {
        this.ElectricQuantityStatus = ElectricQuantityStatus;
    }

    public String getElectricQuantityDesc() {
        return ElectricQuantityDesc;
    }

    public void setElectricQuantityDesc(String ElectricQuantityDesc) {
        this.ElectricQuantityDesc = ElectricQuantityDesc;
    }
}
