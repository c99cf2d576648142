package com.prinonia.mintbike.testing;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galtavia.smartlocker.ble.BleService;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.prinonia.mintbike.finals.Url;
import com.prinonia.mintbike.utils.basics.AppUtil;
import com.prinonia.mintbike.utils.constants.Constants;
import com.prinonia.mintbike.utils.prefrence.XPrefrence;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import standin.lock.StandInLock;
import standin.server.BikeServer;

/**
 * The host's part of running the app here: the server stand-in, the phone's Bluetooth with the
 * stand-in locks, granted permissions, and starting each screen that the app asks for.
 */
public final class Host {
    /** The seed data's bikes near the default position, each with a stand-in lock. */
    public static final String[] BIKES = {"ba0eb38b6", "c41d7e902", "7f3a9c015", "2e8b4d6a1", "9d06f1c3e", "5a7c2e8f4", "e3b9a4d70"};
    /** Their locks, by bike number. */
    public static final Map<String, StandInLock> LOCKS = new HashMap<>();

    private Host() {
    }

    /** Prepares a fresh phone: call first in each test, before any screen starts. */
    public static BikeServer setUp() throws Exception {
        BikeServer server = TestServer.ensure();
        Application app = RuntimeEnvironment.getApplication();
        // a new Application each test, while the app's static fields stay: start them as a new process would
        Field f = XPrefrence.class.getDeclaredField("preferences");
        f.setAccessible(true);
        f.set(null, null);
        XPrefrence.init(app, null);
        Constants.bleService = null;
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter.getDefaultAdapter().enable();
        for (int i = 0; i < BIKES.length; i++) {
            LOCKS.put(BIKES[i], StandInLock.register(BIKES[i], String.format("C0:FF:EE:00:00:%02X", i + 1)));
        }
        BleService service = Robolectric.setupService(BleService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BleService.class),
                service.onBind(new Intent(app, BleService.class)));
        return server;
    }

    /** A real SMS login through the server, saved as LoginActivity saves a successful one. */
    public static void logIn(String phone) throws Exception {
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

    /** A request of the logged-in user, made outside the screen under test: POST with a JSON body, or GET when json is null. */
    public static JsonObject call(String url, String json) throws Exception {
        Request.Builder request = new Request.Builder().url(url).header("UToken", AppUtil.getLoginToken());
        if (json != null) {
            request.post(RequestBody.create(MediaType.parse("application/json"), json));
        }
        try (okhttp3.Response response = new OkHttpClient().newCall(request.build()).execute()) {
            return JsonParser.parseString(response.body().string()).getAsJsonObject();
        }
    }

    /** Starts the screen that the app asked for last, as the system would, or null if none. */
    public static Activity next() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        try {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return show(Robolectric.buildActivity(cls, intent).setup().get());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Prints the screen: its activity and the texts the user sees. */
    public static <T extends Activity> T show(T activity) {
        StringBuilder texts = new StringBuilder();
        collect(activity.getWindow().getDecorView(), texts);
        System.out.println("[screen] " + activity.getClass().getSimpleName() + ":" + texts);
        return activity;
    }

    private static void collect(View view, StringBuilder texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(" [").append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
