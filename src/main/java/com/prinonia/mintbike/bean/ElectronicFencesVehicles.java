/*
 * Serializable container for three lists, each typed by a nested static bean: one bean describes
 * an area by coordinates, counts, pricing and address, and two describe single items with
 * identical fields. There is no logic beyond accessors and toString. Lists are stored and returned
 * by reference, so a caller that adds to or removes from a returned list changes this object's
 * state. The nested classes are static, so each can be built and serialized without an outer
 * instance.
 */
package com.prinonia.mintbike.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Serializing this object also serializes the list contents, so each element type must be
 * Serializable, which all three nested beans are, and so must the list implementation that was
 * set.
 */
public class ElectronicFencesVehicles implements Serializable {

    /**
     * A list never set stays null: the getter returns null, not an empty list, and toString prints
     * null.
     */
    private List<EnclosureListBean> EnclosureList;
    private List<BicycleListBean> BicycleList;
    private List<HelpBicycleListBean> HelpBicycleList;

    /**
     * toString relies on each list's own toString. The nested beans don't override it, so their
     * elements print as class name plus hash code.
     */
    @Override
    public String toString() {
        return "ElectronicFencesVehicles{" +
                "EnclosureList=" + EnclosureList +
                ", BicycleList=" + BicycleList +
                ", HelpBicycleList=" + HelpBicycleList +
                '}';
    }

    public List<EnclosureListBean> getEnclosureList() {
        return EnclosureList;
    }

    public void setEnclosureList(List<EnclosureListBean> EnclosureList) {
        this.EnclosureList = EnclosureList;
    }

    public List<BicycleListBean> getBicycleList() {
        return BicycleList;
    }

    public void setBicycleList(List<BicycleListBean> BicycleList) {
        this.BicycleList = BicycleList;
    }

    public List<HelpBicycleListBean> getHelpBicycleList() {
        return HelpBicycleList;
    }

    public void setHelpBicycleList(List<HelpBicycleListBean> HelpBicycleList) {
        this.HelpBicycleList = HelpBicycleList;
    }

    /**
     * Besides center coordinates, this bean carries two counts, two type-name strings, a price, a
     * distance, a minute count and an address.
     */
    public static class EnclosureListBean implements Serializable {

        private String EnclosureGuid;
        /**
         * ElectronicFenCingNumber and DeviceNo are typed Object, so their getters return whatever
         * was set, and callers must check the type before casting.
         */
        private Object ElectronicFenCingNumber;
        private double EnclosureLongitude;
        private double EnclosureLatitude;
        /**
         * Both counts are plain ints with no check against negative values, and they read 0 when
         * unset.
         */
        private int BicycleNum;
        private int HelpBicycleNum;
        private String FZLCleTypeName;
        private String HelpCleTypeName;
        /**
         * DeviceNo is Object here but String in the other two nested beans, so values can't be
         * copied across without a type check.
         */
        private Object DeviceNo;
        /**
         * Price is a double, so decimal amounts may be stored approximately. Distance and Mintues
         * are ints and hold whole numbers only.
         */
        private double Price;
        private int Distance;
        private int Mintues;
        private String Address;

        public String getEnclosureGuid() {
            return EnclosureGuid;
        }

        public void setEnclosureGuid(String EnclosureGuid) {
            this.EnclosureGuid = EnclosureGuid;
        }

        public Object getElectronicFenCingNumber() {
            return ElectronicFenCingNumber;
        }

        public void setElectronicFenCingNumber(Object ElectronicFenCingNumber) {
            this.ElectronicFenCingNumber = ElectronicFenCingNumber;
        }

        public double getEnclosureLongitude() {
            return EnclosureLongitude;
        }

        public void setEnclosureLongitude(double EnclosureLongitude) {
            this.EnclosureLongitude = EnclosureLongitude;
        }

        public double getEnclosureLatitude() {
            return EnclosureLatitude;
        }

        public void setEnclosureLatitude(double EnclosureLatitude) {
            this.EnclosureLatitude = EnclosureLatitude;
        }

        public int getBicycleNum() {
            return BicycleNum;
        }

        public void setBicycleNum(int BicycleNum) {
            this.BicycleNum = BicycleNum;
        }

        public int getHelpBicycleNum() {
            return HelpBicycleNum;
        }

        public void setHelpBicycleNum(int HelpBicycleNum) {
            this.HelpBicycleNum = HelpBicycleNum;
        }

        public String getFZLCleTypeName() {
            return FZLCleTypeName;
        }

        public void setFZLCleTypeName(String FZLCleTypeName) {
            this.FZLCleTypeName = FZLCleTypeName;
        }

        public String getHelpCleTypeName() {
            return HelpCleTypeName;
        }

        public void setHelpCleTypeName(String HelpCleTypeName) {
            this.HelpCleTypeName = HelpCleTypeName;
        }

        public Object getDeviceNo() {
            return DeviceNo;
        }

        public void setDeviceNo(Object DeviceNo) {
            this.DeviceNo = DeviceNo;
        }

        public double getPrice() {
            return Price;
        }

        public void setPrice(double Price) {
            this.Price = Price;
        }

        public int getDistance() {
            return Distance;
        }

        public void setDistance(int Distance) {
            this.Distance = Distance;
        }

        public int getMintues() {
            return Mintues;
        }

        public void setMintues(int Mintues) {
            this.Mintues = Mintues;
        }

        public String getAddress() {
            return Address;
        }

        public void setAddress(String Address) {
            this.Address = Address;
        }
    }

    /**
     * BicycleListBean and HelpBicycleListBean declare the same seven fields with the same types,
     * but as separate classes they are not interchangeable. Code that handles both must be written
     * twice or convert between them.
     */
    public static class BicycleListBean implements Serializable {

        /**
         * Coordinates read 0.0 when never set.
         */
        private double BicycleLongitude;
        private double BicycleLatitude;
        private String DeviceNo;
        private double Price;
        private int Distance;
        private int Mintues;
        private String Address;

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

        public String getDeviceNo() {
            return DeviceNo;
        }

        public void setDeviceNo(String DeviceNo) {
            this.DeviceNo = DeviceNo;
        }

        public double getPrice() {
            return Price;
        }

        public void setPrice(double Price) {
            this.Price = Price;
        }

        public int getDistance() {
            return Distance;
        }

        public void setDistance(int Distance) {
            this.Distance = Distance;
        }

        public int getMintues() {
            return Mintues;
        }

        public void setMintues(int Mintues) {
            this.Mintues = Mintues;
        }

        public String getAddress() {
            return Address;
        }

        public void setAddress(String Address) {
            this.Address = Address;
        }
    }

    /**
     * Field for field a copy of BicycleListBean. A change to one class's fields is not mirrored in
     * the other.
     */
    public static class HelpBicycleListBean implements Serializable {

        private double BicycleLongitude;
        private double BicycleLatitude;
        private String DeviceNo;
        /**
         * Price is a double here too, so it carries the same approximate-decimal behaviour as in
         * the other beans.
         */
        private double Price;
        private int Distance;
        private int Mintues;
        private String Address;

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

        public String getDeviceNo() {
            return DeviceNo;
        }

        public void setDeviceNo(String DeviceNo) {
            this.DeviceNo = DeviceNo;
        }

        public double getPrice() {
            return Price;
        }

        public void setPrice(double Price) {
            this.Price = Price;
        }

        public int getDistance() {
            return Distance;
        }

        public void setDistance(int Distance) {
            this.Distance = Distance;
        }

        public int getMintues() {
            return Mintues;
        }

        public void setMintues(int Mintues) {
            this.Mintues = Mintues;
        }

        public String getAddress() {
            return Address;
        }

        public void setAddress(String Address) {
            this.Address = Address;
        }
    }
}
