// Stand-in for the Baidu Location SDK (com.baidu.location.BDLocation): one position fix.
package com.baidu.location;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Holds only the fix type, latitude and longitude, and parcels just these three in that order; the
 * real SDK's fix carries more, such as an accuracy radius and an address.
 */
public class BDLocation implements Parcelable {

    /** A fix worked out from the network. */
    public static final int TypeNetWorkLocation = 161;
    /** A fix worked out offline. */
    public static final int TypeOffLineLocation = 66;

    private int locType;
    private double latitude;
    private double longitude;

    public BDLocation() {
    }

    BDLocation(int locType, double latitude, double longitude) {
        this.locType = locType;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public int getLocType() {
        return locType;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(locType);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
    }

    public static final Creator<BDLocation> CREATOR = new Creator<BDLocation>() {
        @Override
        public BDLocation createFromParcel(Parcel in) {
            return new BDLocation(in.readInt(), in.readDouble(), in.readDouble());
        }

        @Override
        public BDLocation[] newArray(int size) {
            return new BDLocation[size];
        }
    };
}
