/*
 * Holds three strings with getters and setters and no other behaviour.
 */
package com.prinonia.mintbike.bean;

public class IsRiding {

    private String OpenOrCloseDeviceNo;
    private String CyclingMode;
    /**
     * ElectricQuantity is a String here, while GetBikeTypeBean keeps a like-named field as a
     * double, so values moved between them need parsing.
     */
    private String ElectricQuantity;

    public String getOpenOrCloseDeviceNo() {
        return OpenOrCloseDeviceNo;
    }

    public void setOpenOrCloseDeviceNo(String OpenOrCloseDeviceNo) {
        this.OpenOrCloseDeviceNo = OpenOrCloseDeviceNo;
    }

    public String getCyclingMode() {
        return CyclingMode;
    }

    public void setCyclingMode(String CyclingMode) {
        this.CyclingMode = CyclingMode;
    }

    public String getElectricQuantity() {
        return ElectricQuantity;
    }

    public void setElectricQuantity(String ElectricQuantity) {
        this.ElectricQuantity = ElectricQuantity;
    }
}
