/*
 * Holds one record: two identifier strings, a preformatted time string, six doubles and one
 * boolean, each with a getter and setter and no other logic.
 */
package com.prinonia.mintbike.bean;

public class QueryTravelEnd {

    private String OrderNo;
    private String DeviceNo;
    /**
     * The duration is kept only as formatted text, with no numeric form beside it.
     */
    private String TotalTimeStr;
    private double CalorieExpend;
    private double TotalCarbon;
    private double TotalDistance;
    /**
     * Amounts are doubles, so a value such as 0.1 is stored approximately. Balance keeps a
     * like-named UsableAmount as BigDecimal, so moving values between the two can show rounding.
     */
    private double TotalAmount;
    private double UsableAmount;

    /**
     * Every double here reads 0.0 when unset.
     */
    private double TotalPowerValue;
    private boolean IsinRange;

    /**
     * The getter is isIsinRange because the is-prefix for boolean getters is applied to a field
     * already starting with Is. JavaBeans introspection therefore sees the property as isinRange.
     */
    public boolean isIsinRange() {
        return IsinRange;
    }

    public void setIsinRange(boolean isinRange) {
        IsinRange = isinRange;
    }

    public String getOrderNo() {
        return OrderNo;
    }

    public void setOrderNo(String OrderNo) {
        this.OrderNo = OrderNo;
    }

    public String getDeviceNo() {
        return DeviceNo;
    }

    public void setDeviceNo(String DeviceNo) {
        this.DeviceNo = DeviceNo;
    }

    public String getTotalTimeStr() {
        return TotalTimeStr;
    }

    public void setTotalTimeStr(String TotalTimeStr) {
        this.TotalTimeStr = TotalTimeStr;
    }

    public double getCalorieExpend() {
        return CalorieExpend;
    }

    public void setCalorieExpend(double CalorieExpend) {
        this.CalorieExpend = CalorieExpend;
    }

    public double getTotalCarbon() {
        return TotalCarbon;
    }

    public void setTotalCarbon(double TotalCarbon) {
        this.TotalCarbon = TotalCarbon;
    }

    public double getTotalDistance() {
        return TotalDistance;
    }

    public void setTotalDistance(double TotalDistance) {
        this.TotalDistance = TotalDistance;
    }

    public double getTotalAmount() {
        return TotalAmount;
    }

    public void setTotalAmount(double TotalAmount) {
        this.TotalAmount = TotalAmount;
    }

    public double getUsableAmount() {
        return UsableAmount;
    }

    public void setUsableAmount(double UsableAmount) {
        this.UsableAmount = UsableAmount;
    }

    public double getTotalPowerValue() {
        return TotalPowerValue;
    }

    public void setTotalPowerValue(double TotalPowerValue) {
        this.TotalPowerValue = TotalPowerValue;
    }
}
