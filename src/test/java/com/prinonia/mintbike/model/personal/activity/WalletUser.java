package com.prinonia.mintbike.model.personal.activity;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.prinonia.mintbike.finals.Url;
import com.prinonia.mintbike.testing.TestServer;
import com.prinonia.mintbike.utils.basics.AppUtil;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** The user's part outside the wallet screens: a login through the server, and rides or bookings made elsewhere. */
public final class WalletUser {
    private static final OkHttpClient HTTP = new OkHttpClient();

    private WalletUser() {
    }

    /** Posts JSON to the server with the saved token, as the app's requests do; returns the reply. */
    public static JsonObject post(String url, String json) throws IOException {
        Request request = new Request.Builder().url(url).header("UToken", AppUtil.getLoginToken())
                .post(RequestBody.create(MediaType.get("application/json"), json)).build();
        try (Response response = HTTP.newCall(request).execute()) {
            return JsonParser.parseString(response.body().string()).getAsJsonObject();
        }
    }

    /** Logs in through the server and saves what LoginActivity saves on success. */
    public static void login(String phone) throws IOException {
        post(Url.BaseUrlLogin + "SendSMSForValidateCode", "{\"phoneNo\":\"" + phone + "\"}");
        String code = TestServer.ensure().lastSmsCode(phone);
        JsonObject user = post(Url.BaseUrlLogin + "ValidateLogin",
                "{\"phoneNo\":\"" + phone + "\",\"ValidateCode\":\"" + code + "\"}").getAsJsonObject("ResObject");
        AppUtil.saveAccessCode(user.get("UserInfoGuid").getAsString());
        AppUtil.saveLoginToken(user.get("LoginToken").getAsString());
        AppUtil.saveStatusStr(user.get("StatusStr").getAsString());
        AppUtil.saveDeviceNo(user.get("DeviceNo").getAsString());
        AppUtil.saveLogin(true);
        AppUtil.saveUserPhoneNum(phone);
    }
}
