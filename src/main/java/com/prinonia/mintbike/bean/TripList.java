/*
 * Pairs an int Total with a list of nested ListBean entries, each holding five strings, and gives
 * both levels accessors and toString overrides. The outer toString prints the list through the
 * list's own toString, which calls each ListBean's toString, so the whole collection renders as
 * one string.
 */
package com.prinonia.mintbike.bean;

public class TripList {
    @Override
    public String toString() {
        return "TripList{" +
                "Total=" + Total +
                ", List=" + List +
                '}';
    }

    /**
     * Total is stored apart from the list, and nothing here makes it equal List.size().
     */
    private int Total;
    /**
     * No import is declared, so java.util.List is written in full. The getter returns this same
     * list object, so the caller's changes to it show up here.
     */
    private java.util.List<ListBean> List;

    public int getTotal() {
        return Total;
    }

    public void setTotal(int Total) {
        this.Total = Total;
    }

    public java.util.List<ListBean> getList() {
        return List;
    }

    public void setList(java.util.List<ListBean> List) {
        this.List = List;
    }

    /**
     * Static nested class, so instances exist without any TripList instance.
     */
    public static class ListBean {

        /**
         * All five values are Strings, including the start time, using time and spend. Sorting or
         * summing them needs parsing first, and string order matches time order only when the
         * format is fixed-width.
         */
        private String UserTravelStartTime;
        private String OrderNo;
        private String BicycleNo;
        private String BicycleUsingTime;
        private String BicycleSpend;

        /**
         * Each field prints inside single quotes, so a null field shows as 'null'.
         */
        @Override
        public String toString() {
            return "ListBean{" +
                    "UserTravelStartTime='" + UserTravelStartTime + '\'' +
                    ", OrderNo='" + OrderNo + '\'' +
                    ", BicycleNo='" + BicycleNo + '\'' +
                    ", BicycleUsingTime='" + BicycleUsingTime + '\'' +
                    ", BicycleSpend='" + BicycleSpend + '\'' +
                    '}';
        }

        public String getUserTravelStartTime() {
            return UserTravelStartTime;
        }

        public void setUserTravelStartTime(String UserTravelStartTime) {
            this.UserTravelStartTime = UserTravelStartTime;
        }

        public String getOrderNo() {
            return OrderNo;
        }

        public void setOrderNo(String OrderNo) {
            this.OrderNo = OrderNo;
        }

        public String getBicycleNo() {
            return BicycleNo;
        }

        public void setBicycleNo(String BicycleNo) {
            this.BicycleNo = BicycleNo;
        }

        public String getBicycleUsingTime() {
            return BicycleUsingTime;
        }

        public void setBicycleUsingTime(String BicycleUsingTime) {
            this.BicycleUsingTime = BicycleUsingTime;
        }

        public String getBicycleSpend() {
            return BicycleSpend;
        }

        public void setBicycleSpend(String BicycleSpend) {
            this.BicycleSpend = BicycleSpend;
        }
    }
}
