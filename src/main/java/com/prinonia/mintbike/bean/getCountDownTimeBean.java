/*
 * Serializable holder for a reservation countdown: the reservation id, the device number, a
 * status, the countdown end time, the lock address and the id of the device that was opened or
 * closed. Each is a String with a getter and a setter. No serialVersionUID is declared, so the JVM
 * computes one from the class shape, and adding or renaming a field changes it for any stored
 * serialized copies.
 */
package com.prinonia.mintbike.bean;

import java.io.Serializable;

public class getCountDownTimeBean implements Serializable {

    /**
     * 预约ID
     */
    private String ReservationGuid;

    /**
     * 设备编号
     */
    private String DeviceNo;

    /**
     * 状态
     */
    private String Status;

    /**
     * 倒计时截至时间
     */
    private String CountDownTime;

    /**
     * 单车锁地点
     */
    private String Address;

    /**
     * 打开或关闭的设备ID
     */
    private String OpenOrCloseDeviceNo;


    public String getReservationGuid() {
        return ReservationGuid;
    }

    public void setReservationGuid(String reservationGuid) {
        ReservationGuid = reservationGuid;
    }

    public String getDeviceNo() {
        return DeviceNo;
    }

    public void setDeviceNo(String deviceNo) {
        DeviceNo = deviceNo;
    }

    public String getStatus() {
        return Status;
    }

    public void setStatus(String status) {
        Status = status;
    }

    /**
     * Returns the countdown end exactly as the string it was given, with no parsing or time-zone
     * handling here.
     */
    public String getCountDownTime() {
        return CountDownTime;
    }

    public void setCountDownTime(String countDownTime) {
        CountDownTime = countDownTime;
    }

    public String getAddress() {
        return Address;
    }

    public void setAddress(String address) {
        Address = address;
    }

    public String getOpenOrCloseDeviceNo() {
        return OpenOrCloseDeviceNo;
    }

    public void setOpenOrCloseDeviceNo(String openOrCloseDeviceNo) {
        OpenOrCloseDeviceNo = openOrCloseDeviceNo;
    }
}
