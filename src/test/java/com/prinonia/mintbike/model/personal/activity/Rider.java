package com.prinonia.mintbike.model.personal.activity;

import android.graphics.Bitmap;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.prinonia.mintbike.finals.Url;
import com.prinonia.mintbike.testing.TestServer;
import com.prinonia.mintbike.utils.basics.AppUtil;

import java.io.OutputStream;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/** A rider's part outside the personal screens: logging in and riding, through the server stand-in. */
final class Rider {
    static final String SEEDED = "13800138000";

    private Rider() {
    }

    /** A real SMS login, saved as LoginActivity saves a successful one. */
    static void logIn(String phone) throws Exception {
        call(Url.BaseUrlLogin + "SendSMSForValidateCode", "{\"phoneNo\":\"" + phone + "\"}");
        JsonObject user = call(Url.BaseUrlLogin + "ValidateLogin", "{\"phoneNo\":\"" + phone
                + "\",\"ValidateCode\":\"" + TestServer.ensure().lastSmsCode(phone) + "\"}").getAsJsonObject("ResObject");
        AppUtil.saveAccessCode(user.get("UserInfoGuid").getAsString());
        AppUtil.saveStatusStr(user.get("StatusStr").getAsString());
        AppUtil.saveDeviceNo(user.get("DeviceNo").getAsString());
        AppUtil.saveLoginToken(user.get("LoginToken").getAsString());
        AppUtil.saveLogin(true);
        AppUtil.saveUserPhoneNum(phone);
    }

    /** One ride of the logged-in rider, reported as MainActivity reports the lock's open and close records. */
    static void ride(String bike, String mode, double lat, double lng) throws Exception {
        for (String action : new String[]{"0", "1"}) {
            JsonObject r = call(Url.BaseUrl + "OpenOrClosekBicycleLock", "{\"UserInfoGuid\":\"" + AppUtil.getAccessCode()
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

    /** A request of the logged-in rider: POST with a JSON body, or GET when json is null. */
    static JsonObject call(String url, String json) throws Exception {
        Request.Builder request = new Request.Builder().url(url).header("UToken", AppUtil.getLoginToken());
        if (json != null) {
            request.post(RequestBody.create(MediaType.parse("application/json"), json));
        }
        try (okhttp3.Response response = new OkHttpClient().newCall(request.build()).execute()) {
            return JsonParser.parseString(response.body().string()).getAsJsonObject();
        }
    }
}
