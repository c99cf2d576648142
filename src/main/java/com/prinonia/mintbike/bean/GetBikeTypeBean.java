/*
 * Holds a name string, a double quantity and an int flag, each with a plain getter and setter.
 */
package com.prinonia.mintbike.bean;

public class GetBikeTypeBean {

    private String BicycleTypeName;
    /**
     * electricQuantity starts lowercase, unlike the other fields of this class.
     */
    private double electricQuantity;
    /**
     * Ischoice is an int rather than a boolean, so any int value is accepted, and it reads 0 when
     * never set.
     */
    private int Ischoice;

    public String getBicycleTypeName() {
        return BicycleTypeName;
    }

    public void setBicycleTypeName(String BicycleTypeName) {
        this.BicycleTypeName = BicycleTypeName;
    }

    public double getElectricQuantity() {
        return electricQuantity;
    }

    public void setElectricQuantity(double electricQuantity) {
        this.electricQuantity = electricQuantity;
    }

    public int getIschoice() {
        return Ischoice;
    }

    public void setIschoice(int Ischoice) {
        this.Ischoice = Ischoice;
    }
}
