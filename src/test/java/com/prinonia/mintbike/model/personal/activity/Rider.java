package com.prinonia.mintbike.model.personal.activity;

import android.graphics.Bitmap;

import com.google.gson.JsonObject;
import com.prinonia.mintbike.finals.Url;
import com.prinonia.mintbike.testing.Host;
import com.prinonia.mintbike.utils.basics.AppUtil;

import java.io.OutputStream;

/** A rider's part outside the personal screens: riding through the server stand-in, and the camera's pictures. */
final class Rider {
    static final String SEEDED = "13800138000";

    private Rider() {
    }

    /** One ride of the logged-in rider, reported as MainActivity reports the lock's open and close records. */
    static void ride(String bike, String mode, double lat, double lng) throws Exception {
        for (String action : new String[]{"0", "1"}) {
            JsonObject r = Host.call(Url.BaseUrl + "OpenOrClosekBicycleLock", "{\"UserInfoGuid\":\"" + AppUtil.getAccessCode()
                    + "\",\"DeviceNo\":\"" + bike + "\",\"LockAction\":\"" + action + "\",\"Latitude\":" + (action.equals("0") ? 0 : lat)
                    + ",\"Longitude\":" + (action.equals("0") ? 0 : lng) + ",\"CyclingMode\":\"" + mode + "\",\"TypeName\":\"mobile\"}");
            if (!r.get("IsSuccess").getAsBoolean()) {
                throw new AssertionError(r);
            }
        }
    }

    /** The camera or the cropper writing a picture. */
    static void picture(OutputStream out) throws Exception {
        try (OutputStream o = out) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, o);
        }
    }
}
