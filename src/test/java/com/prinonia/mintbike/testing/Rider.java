package com.prinonia.mintbike.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.google.gson.JsonObject;
import com.lzy.okgo.OkGo;
import com.prinonia.mintbike.R;
import com.prinonia.mintbike.bean.ElectronicFencesVehicles.BicycleListBean;
import com.prinonia.mintbike.bean.ElectronicFencesVehicles.EnclosureListBean;
import com.prinonia.mintbike.bean.ElectronicFencesVehicles.HelpBicycleListBean;
import com.prinonia.mintbike.finals.Url;
import com.prinonia.mintbike.model.home.activity.MainActivity;
import com.prinonia.mintbike.model.home.activity.RidingInActivity;
import com.prinonia.mintbike.model.home.activity.ScanQRCodeActivityNew;
import com.prinonia.mintbike.utils.basics.AppUtil;
import com.prinonia.mintbike.utils.constants.Constants;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * The seeded rider and what the phone shows them: the main map and its markers, the unlock and ride
 * screens started as the system starts them, the screens' texts, rides reported to the server, and
 * the camera's pictures.
 */
public final class Rider {
    /** The seed's registered rider, deposit paid and certified. */
    public static final String PHONE = "13800138000";
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
    private final List<Intent> asked = new ArrayList<>();

    /** Host's phone (the seed bikes' locks closed), the rider logged in. */
    public void setUp() throws Exception {
        Host.setUp();
        Host.logIn(PHONE);
    }

    /** The bike the server has the rider on, or "0". */
    public static String serverRide() throws Exception {
        return Host.call(Url.BaseUrl + "GetIsRidingByUserGuid?userInfoGuid=" + AppUtil.getAccessCode(), null)
                .getAsJsonObject("ResObject").get("OpenOrCloseDeviceNo").getAsString();
    }

    /** One ride of the logged-in rider, reported as MainActivity reports the lock's open and close records. */
    public static void reportRide(String bike, String mode, double lat, double lng) throws Exception {
        for (String action : new String[]{"0", "1"}) {
            JsonObject r = Host.call(Url.BaseUrl + "OpenOrClosekBicycleLock", "{\"UserInfoGuid\":\"" + AppUtil.getAccessCode()
                    + "\",\"DeviceNo\":\"" + bike + "\",\"LockAction\":\"" + action + "\",\"Latitude\":" + (action.equals("0") ? 0 : lat)
                    + ",\"Longitude\":" + (action.equals("0") ? 0 : lng) + ",\"CyclingMode\":\"" + mode + "\",\"TypeName\":\"mobile\"}");
            if (!r.get("IsSuccess").getAsBoolean()) {
                throw new AssertionError(r);
            }
        }
    }

    /** The main map, once the requests of its start are answered and the bikes around are drawn. */
    public MainActivity main() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        screens.add(controller);
        // on a phone the Bluetooth service it binds while starting is there before the server answers
        controller.create();
        Waits.until(() -> Constants.bleService != null);
        MainActivity main = Host.show(controller.start().postCreate(null).resume().visible().topActivityResumed(true).get());
        Waits.until(() -> OkGo.getInstance().getOkHttpClient().dispatcher().runningCallsCount() == 0
                && !markers(map(main), "BicycleListBean").isEmpty());
        return main;
    }

    /** Scans the bike's code from the main map (choosing the ride mode of an e-bike) and waits for the ride. */
    public RidingInActivity ride(MainActivity main, String bike, int mode) {
        main.findViewById(R.id.scanning_btn).performClick();
        next(ScanQRCodeActivityNew.class).onScanQRCodeSuccess(bike);
        if (mode != 0) {
            Waits.until(() -> dialogWith(mode) != null);
            dialogWith(mode).findViewById(mode).performClick();
        }
        return next(RidingInActivity.class);
    }

    /** The rider shuts the lock; waits for the riding screen's summary. */
    public static void endRide(RidingInActivity ride, String bike) {
        Host.LOCKS.get(bike).closeByHand();
        Waits.until(() -> text(ride, R.id.RideCost_tx) != null);
    }

    public <T extends Activity> T start(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent);
        screens.add(controller);
        return Host.show(controller.setup().get());
    }

    /** The lifecycle of a screen this rider started. */
    public ActivityController<? extends Activity> controller(Activity screen) {
        return screens.stream().filter(c -> c.get() == screen).findFirst().get();
    }

    /** Waits until the app asks for a screen of this class, and starts it as the system would. */
    public <T extends Activity> T next(Class<T> cls) {
        Waits.until(() -> asked(cls) != null);
        Intent intent = asked(cls);
        asked.remove(intent);
        return start(cls, intent);
    }

    /** The screens the app asked for and that were not started, oldest first. */
    public List<Intent> asked() {
        List<Intent> fresh = new ArrayList<>();
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            fresh.add(0, i);
        }
        asked.addAll(fresh);
        return asked;
    }

    public Intent asked(Class<?> cls) {
        for (Intent intent : asked()) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(cls.getName())) {
                return intent;
            }
        }
        return null;
    }

    /** After a test: its screens end, and a ride it left open (when it failed midway) is shut on the server. */
    public void tearDown() throws Exception {
        leave();
        String bike = serverRide();
        if (!"0".equals(bike)) {
            Host.call(Url.BaseUrl + "OpenOrClosekBicycleLock", "{\"DeviceNo\":\"" + bike + "\",\"LockAction\":\"1\"}");
        }
    }

    /** Ends the screens still open, newest first, as leaving the app does. */
    public void leave() {
        asked.clear();
        for (int i = screens.size() - 1; i >= 0; i--) {
            if (!screens.get(i).get().isDestroyed()) {
                screens.get(i).pause().stop().destroy();
            }
        }
        screens.clear();
    }

    public static BaiduMap map(Activity screen) {
        return ((MapView) screen.findViewById(R.id.bmapView)).getMap();
    }

    /** The markers carrying this kind of bean ("BicycleListBean", ...), or with no extra for null. */
    public static List<Marker> markers(BaiduMap map, String kind) {
        return map.getOverlays().stream().filter(Marker.class::isInstance).map(Marker.class::cast)
                .filter(m -> kind == null ? m.getExtraInfo() == null : m.getExtraInfo() != null && m.getExtraInfo().containsKey(kind))
                .collect(Collectors.toList());
    }

    /** The marker of this bike number or beacon address. */
    public static Marker marker(BaiduMap map, String kind, String key) {
        for (Marker m : markers(map, kind)) {
            Object bean = m.getExtraInfo().get(kind);
            Object id = bean instanceof BicycleListBean ? ((BicycleListBean) bean).getDeviceNo()
                    : bean instanceof HelpBicycleListBean ? ((HelpBicycleListBean) bean).getDeviceNo()
                    : bean instanceof EnclosureListBean ? ((EnclosureListBean) bean).getAddress() : bean;
            if (key.equals(id)) {
                return m;
            }
        }
        throw new AssertionError("no marker " + key);
    }

    /** The dialog showing this view, or null. */
    public static Dialog dialogWith(int id) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(id) != null) {
                return dialog;
            }
        }
        return null;
    }

    /** The text the screen shows in this view, or null while the view is not shown. */
    public static String text(Activity screen, int id) {
        View view = screen.findViewById(id);
        return view.isShown() ? ((TextView) view).getText().toString() : null;
    }

    /** The camera or the cropper writing a picture. */
    public static void picture(OutputStream out) throws Exception {
        try (OutputStream o = out) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, o);
        }
    }
}
