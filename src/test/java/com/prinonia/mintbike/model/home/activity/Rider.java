package com.prinonia.mintbike.model.home.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.lzy.okgo.OkGo;
import com.prinonia.mintbike.bean.ElectronicFencesVehicles.BicycleListBean;
import com.prinonia.mintbike.R;
import com.prinonia.mintbike.finals.Url;
import com.prinonia.mintbike.testing.Host;
import com.prinonia.mintbike.utils.basics.AppUtil;
import com.prinonia.mintbike.utils.constants.Constants;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;


import standin.lock.StandInLock;

/**
 * The seeded rider and the phone's part around the unlock and ride screens: the seed bikes' locks,
 * a login as the login screen makes it, screens started as the system starts them, and time that
 * passes on the phone's clock as it passes outside (locks, timers and the server run in real time).
 */
final class Rider {
    static final String PHONE = "13800138000";
    final Map<String, StandInLock> locks = new HashMap<>();
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
    private final List<Intent> asked = new ArrayList<>();

    /** Host's phone with a hold on each seed bike's lock (as Host registered them, closed), the rider logged in. */
    void setUp() throws Exception {
        Host.setUp();
        locks.putAll(Host.LOCKS);
        Host.logIn(PHONE);
    }

    /** The bike the server has the rider on, or "0". */
    static String serverRide() throws Exception {
        return Host.call(Url.BaseUrl + "GetIsRidingByUserGuid?userInfoGuid=" + AppUtil.getAccessCode(), null)
                .getAsJsonObject("ResObject").get("OpenOrCloseDeviceNo").getAsString();
    }

    /** The main map, once the requests of its start are answered and the bikes around are drawn. */
    MainActivity main() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        screens.add(controller);
        // on a phone the Bluetooth service it binds while starting is there before the server answers
        controller.create();
        waitFor(() -> Constants.bleService != null);
        MainActivity main = Host.show(controller.start().postCreate(null).resume().visible().topActivityResumed(true).get());
        BaiduMap map = ((MapView) main.findViewById(R.id.bmapView)).getMap();
        waitFor(() -> quiet() && marker(map, "BicycleListBean", null) != null);
        return main;
    }

    /** Scans the bike's code from the main map (choosing the ride mode mode of an e-bike) and waits for the ride. */
    RidingInActivity ride(MainActivity main, String bike, int mode) {
        main.findViewById(R.id.scanning_btn).performClick();
        next(ScanQRCodeActivityNew.class).onScanQRCodeSuccess(bike);
        if (mode != 0) {
            waitFor(() -> dialogWith(mode) != null);
            dialogWith(mode).findViewById(mode).performClick();
        }
        return next(RidingInActivity.class);
    }

    /** The rider shuts the lock; waits for the riding screen's summary. */
    void endRide(RidingInActivity ride, String bike) {
        locks.get(bike).closeByHand();
        waitFor(() -> text(ride, R.id.RideCost_tx) != null);
    }

    <T extends Activity> T start(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent);
        screens.add(controller);
        return Host.show(controller.setup().get());
    }

    /** Waits until the app asks for a screen of this class, and starts it as the system would. */
    <T extends Activity> T next(Class<T> cls) {
        waitFor(() -> asked(cls) != null);
        Intent intent = asked(cls);
        asked.remove(intent);
        return start(cls, intent);
    }

    /** The screens the app asked for and that were not started, oldest first. */
    List<Intent> asked() {
        List<Intent> fresh = new ArrayList<>();
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            fresh.add(0, i);
        }
        asked.addAll(fresh);
        return asked;
    }

    Intent asked(Class<?> cls) {
        for (Intent intent : asked()) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(cls.getName())) {
                return intent;
            }
        }
        return null;
    }

    /** After a test: its screens end, and a ride it left open (when it failed midway) is shut on the server. */
    void tearDown() throws Exception {
        leave();
        String bike = serverRide();
        if (!"0".equals(bike)) {
            Host.call(Url.BaseUrl + "OpenOrClosekBicycleLock", "{\"DeviceNo\":\"" + bike + "\",\"LockAction\":\"1\"}");
        }
    }

    /** Ends the screens still open, newest first, as leaving the app does. */
    void leave() {
        asked.clear();
        for (int i = screens.size() - 1; i >= 0; i--) {
            if (!screens.get(i).get().isDestroyed()) {
                screens.get(i).pause().stop().destroy();
            }
        }
        screens.clear();
    }

    /** Time goes by until cond holds (15 s at most). */
    static void waitFor(Callable<Boolean> cond) {
        long last = System.currentTimeMillis();
        long end = last + 15000;
        try {
            while (true) {
                long now = System.currentTimeMillis();
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
                last = now;
                if (Boolean.TRUE.equals(cond.call())) {
                    return;
                }
                if (now > end) {
                    throw new AssertionError("not reached in 15 s");
                }
                Thread.sleep(20);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Time goes by for ms milliseconds. */
    static void pass(long ms) {
        long end = System.currentTimeMillis() + ms;
        waitFor(() -> System.currentTimeMillis() >= end);
    }

    /** No request to the server is under way. */
    static boolean quiet() {
        return OkGo.getInstance().getOkHttpClient().dispatcher().runningCallsCount() == 0;
    }

    /** A marker carrying this kind of extra (a plain bike's of this number, if given). */
    static Marker marker(BaiduMap map, String kind, String bike) {
        for (Overlay overlay : map.getOverlays()) {
            Object extra = overlay instanceof Marker && ((Marker) overlay).getExtraInfo() != null
                    ? ((Marker) overlay).getExtraInfo().get(kind) : null;
            if (extra != null && (bike == null || bike.equals(((BicycleListBean) extra).getDeviceNo()))) {
                return (Marker) overlay;
            }
        }
        return null;
    }

    /** The dialog showing this view, or null. */
    static Dialog dialogWith(int id) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(id) != null) {
                return dialog;
            }
        }
        return null;
    }

    static String text(Activity screen, int id) {
        View view = screen.findViewById(id);
        return view.isShown() ? ((TextView) view).getText().toString() : null;
    }
}
