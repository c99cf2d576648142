package com.prinonia.mintbike.model.personal.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.Polyline;
import com.prinonia.mintbike.R;
import com.prinonia.mintbike.finals.Url;
import com.prinonia.mintbike.model.home.activity.RidingInActivity;
import com.prinonia.mintbike.model.home.activity.RidingTrackActivity;
import com.prinonia.mintbike.testing.Host;
import com.prinonia.mintbike.testing.Waits;
import com.prinonia.mintbike.utils.basics.AppUtil;
import com.prinonia.mintbike.utils.constants.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

/** My trips: ten a page, newest first, load more at the end, pull to refresh; a trip opens its track. */
@RunWith(RobolectricTestRunner.class)
public class MyTripActivityTest {
    private static boolean ridden;

    /** Ten short rides reported as the lock reports them, then one with the ride screen open (its track). */
    private static void elevenTrips() throws Exception {
        Host.logIn(Rider.SEEDED);
        if (ridden) {
            return;
        }
        ridden = true;
        for (int i = 0; i < 10; i++) {
            Rider.ride("e3b9a4d70", "0", 30.27700 + i * 0.001, 120.15200);
        }
        Host.call(Url.BaseUrl + "OpenOrClosekBicycleLock", "{\"DeviceNo\":\"ba0eb38b6\",\"LockAction\":\"0\"}");
        AppUtil.saveDeviceNo("ba0eb38b6");
        ActivityController<RidingInActivity> riding = Robolectric.buildActivity(RidingInActivity.class).setup();
        Waits.until(() -> Constants.trackLatLngs.size() >= 1);
        System.setProperty("mintbike.lat", "30.275100");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5)); // the ride screen locates every 5 s
        Waits.until(() -> Constants.trackLatLngs.size() >= 2);
        System.clearProperty("mintbike.lat");
        riding.pause().stop().destroy();
        Host.call(Url.BaseUrl + "OpenOrClosekBicycleLock", "{\"DeviceNo\":\"ba0eb38b6\",\"LockAction\":\"1\","
                + "\"Latitude\":30.2751,\"Longitude\":120.1551}");
        AppUtil.saveDeviceNo("0");
    }

    @Test
    public void tripsAreListedNewestFirstAndATripOpensItsTrack() throws Exception {
        Host.setUp();
        elevenTrips();
        MyTripActivity trips = Robolectric.buildActivity(MyTripActivity.class).setup().get();
        RecyclerView list = trips.findViewById(R.id.triprecyclerView);
        Waits.until(() -> list.getAdapter().getItemCount() == 11);
        Host.show(trips);
        View newest = list.getLayoutManager().findViewByPosition(0);
        assertEquals("Bike No.: ba0eb38b6", text(newest, R.id.tx_MyTripBikeNumber));
        assertEquals("Cost (yuan): 1.00", text(newest, R.id.tx_MyTripMoney));

        newest.findViewById(R.id.item_trip_recylerview).performClick();
        RidingTrackActivity track = (RidingTrackActivity) Host.next();
        int lines = 0;
        for (Overlay overlay : ((MapView) track.findViewById(R.id.bmapView)).getMap().getOverlays()) {
            lines += overlay instanceof Polyline ? 1 : 0;
        }
        assertEquals(1, lines);
    }

    @Test
    public void pagesLoadAtTheEndUntilNoMoreAndPullingReloadsTheFirst() throws Exception {
        Host.setUp();
        elevenTrips();
        MyTripActivity trips = Robolectric.buildActivity(MyTripActivity.class).setup().get();
        RecyclerView list = trips.findViewById(R.id.triprecyclerView);
        Waits.until(() -> list.getAdapter().getItemCount() == 11);
        scrollToEnd(list);
        Waits.until(() -> list.getAdapter().getItemCount() == 12);
        scrollToEnd(list);
        Waits.until(() -> "No more data".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(12, list.getAdapter().getItemCount());

        list.scrollToPosition(0); // back at the top the rider pulls down; the spinner tells its listener at the end
        // of an animation that needs drawing, which the host lacks: tell it here
        SwipeRefreshLayout pull = trips.findViewById(R.id.tripswipeRefreshLayout);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(pull)).onRefresh();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Waits.until(() -> list.getAdapter().getItemCount() == 11);
        scrollToEnd(list);
        Waits.until(() -> list.getAdapter().getItemCount() == 12); // the second page again, not a fourth
        assertFalse(pull.isRefreshing());
    }

    private static void scrollToEnd(RecyclerView list) {
        list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
