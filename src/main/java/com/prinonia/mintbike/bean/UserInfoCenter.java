/*
 * Holds one record of four identity strings, three doubles and two more strings, with a toString
 * that prints every field.
 */
package com.prinonia.mintbike.bean;

public class UserInfoCenter {
    /**
     * toString sits above the field declarations, which Java allows because methods may use fields
     * declared later in the class. String fields print in quotes and doubles without them, so a
     * null string appears as 'null'.
     */
    @Override
    public String toString() {
        return "UserInfoCenter{" +
                "UserGuid='" + UserGuid + '\'' +
                ", PhotoUrl='" + PhotoUrl + '\'' +
                ", UserName='" + UserName + '\'' +
                ", Phone='" + Phone + '\'' +
                ", CalorieExpend=" + CalorieExpend +
                ", Carbon='" + Carbon + '\'' +
                ", Distance=" + Distance +
                ", TotalPowerValue=" + TotalPowerValue +
                ", PowerBank='" + PowerBank + '\'' +
                '}';
    }

    private String UserGuid;
    private String PhotoUrl;
    private String UserName;
    private String Phone;
    private double CalorieExpend;
    /**
     * Carbon is a String, while QueryTravelEnd keeps TotalCarbon as a double, so converting
     * between them needs parsing.
     */
    private String Carbon;
    /**
     * Distance, CalorieExpend and TotalPowerValue read 0.0 when never set.
     */
    private double Distance;
    private double TotalPowerValue;
    /**
     * PowerBank's accessors come first, and the rest follow in an order that differs from the
     * field declarations.
     */
    private String PowerBank;

    public String getPowerBank() {
        return PowerBank;
    }

    public void setPowerBank(String powerBank) {
        PowerBank = powerBank;
    }

    public String getUserGuid() {
        return UserGuid;
    }

    public void setUserGuid(String UserGuid) {
        this.UserGuid = UserGuid;
    }

    public String getPhotoUrl() {
        return PhotoUrl;
    }

    public void setPhotoUrl(String PhotoUrl) {
        this.PhotoUrl = PhotoUrl;
    }

    public String getPhone() {
        return Phone;
    }

    public void setPhone(String Phone) {
        this.Phone = Phone;
    }

    public double getCalorieExpend() {
        return CalorieExpend;
    }

    public void setCalorieExpend(double CalorieExpend) {
        this.CalorieExpend = CalorieExpend;
    }

    public String getCarbon() {
        return Carbon;
    }

    public void setCarbon(String Carbon) {
        this.Carbon = Carbon;
    }

    public double getDistance() {
        return Distance;
    }

    public void setDistance(double Distance) {
        this.Distance = Distance;
    }

    public String getUserName() {
        return UserName;
    }

    /**
     * The parameter is lowercase, so the plain assignment reaches the field. setPowerBank and
     * setTotalPowerValue work the same way.
     */
    public void setUserName(String userName) {
        UserName = userName;
    }

    public double getTotalPowerValue() {
        return TotalPowerValue;
    }

    public void setTotalPowerValue(double totalPowerValue) {
        TotalPowerValue = totalPowerValue;
    }
}
