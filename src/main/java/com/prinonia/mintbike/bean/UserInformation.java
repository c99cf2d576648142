/*
 * Plain data holder for one user's reservation and session state: the reserved bicycle number, the
 * start time, the address and the reservation id, plus the login token, the user id, a status
 * string, a device number and an access count. Each field has a getter and a setter, and toString
 * writes every field, the login token included, into one line.
 */
package com.prinonia.mintbike.bean;

public class UserInformation {
    private String ReservationBicycleNo;
    private String ReservationStartTme;
    private String ReservationAddress;
    private String ReservationGuid;
    private String LoginToken;
    private String UserInfoGuid;
    private String StatusStr;
    // 设备编号
    private String DeviceNo;
    // 通信次数
    private int AccessCount;

    public String getReservationBicycleNo() {
        return ReservationBicycleNo;
    }

    public void setReservationBicycleNo(String reservationBicycleNo) {
        ReservationBicycleNo = reservationBicycleNo;
    }

    public String getReservationStartTme() {
        return ReservationStartTme;
    }

    public void setReservationStartTme(String reservationStartTme) {
        ReservationStartTme = reservationStartTme;
    }

    public String getReservationAddress() {
        return ReservationAddress;
    }

    public void setReservationAddress(String reservationAddress) {
        ReservationAddress = reservationAddress;
    }

    public String getReservationGuid() {
        return ReservationGuid;
    }

    public void setReservationGuid(String reservationGuid) {
        ReservationGuid = reservationGuid;
    }

    public String getLoginToken() {
        return LoginToken;
    }

    public void setLoginToken(String loginToken) {
        LoginToken = loginToken;
    }

    public String getUserInfoGuid() {
        return UserInfoGuid;
    }

    public void setUserInfoGuid(String userInfoGuid) {
        UserInfoGuid = userInfoGuid;
    }

    public String getStatusStr() {
        return StatusStr;
    }

    public void setStatusStr(String statusStr) {
        StatusStr = statusStr;
    }

    public String getDeviceNo() {
        return DeviceNo;
    }

    public void setDeviceNo(String deviceNo) {
        DeviceNo = deviceNo;
    }

    public int getAccessCount() {
        return AccessCount;
    }

    public void setAccessCount(int accessCount) {
        AccessCount = accessCount;
    }

    @Override
    public String toString() {
        // The first four fields are printed without quotes and the rest inside single quotes. So a
        // null reservation field shows as null, while a null token shows as 'null'.
        return "UserInformation{" +
                "ReservationBicycleNo=" + ReservationBicycleNo +
                ", ReservationStartTme=" + ReservationStartTme +
                ", ReservationAddress=" + ReservationAddress +
                ", ReservationGuid=" + ReservationGuid +
                ", LoginToken='" + LoginToken + '\'' +
                ", UserInfoGuid='" + UserInfoGuid + '\'' +
                ", StatusStr='" + StatusStr + '\'' +
                ", DeviceNo='" + DeviceNo + '\'' +
                ", AccessCount=" + AccessCount +
                '}';
    }
}
