package com.prinonia.mintbike.model.personal.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.prinonia.mintbike.R;
import com.prinonia.mintbike.testing.Host;
import com.prinonia.mintbike.testing.Rider;
import com.prinonia.mintbike.testing.Waits;
import com.prinonia.mintbike.utils.basics.AppUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

/** My trips: ten a page, newest first, load more at the end, pull to refresh. */
@RunWith(RobolectricTestRunner.class)
public class MyTripActivityTest {
    private static boolean ridden;

    /** Eleven short rides, the newest on ba0eb38b6, reported as the lock reports them. */
    private static void elevenTrips() throws Exception {
        Host.logIn(Rider.PHONE);
        if (ridden) {
            return;
        }
        ridden = true;
        for (int i = 0; i < 11; i++) {
            Rider.reportRide(i < 10 ? "e3b9a4d70" : "ba0eb38b6", "0", 30.27700 + i * 0.001, 120.15200);
        }
    }

    @Test
    public void tripsAreListedNewestFirst() throws Exception {
        Host.setUp();
        elevenTrips();
        MyTripActivity trips = Robolectric.buildActivity(MyTripActivity.class).setup().get();
        RecyclerView list = trips.findViewById(R.id.triprecyclerView);
        Waits.until(() -> list.getAdapter().getItemCount() == 11);
        Host.show(trips);
        View newest = list.getLayoutManager().findViewByPosition(0);
        assertEquals("Bike No.: ba0eb38b6", text(newest, R.id.tx_MyTripBikeNumber));
        assertEquals("Cost (yuan): 1.00", text(newest, R.id.tx_MyTripMoney));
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
        int told = ShadowToast.shownToastCount();
        list.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        scrollToEnd(list); // at the end again: no further page is asked for
        Waits.pass(1000);
        assertEquals(told, ShadowToast.shownToastCount());

        list.scrollToPosition(0); // back at the top the rider pulls down
        SwipeRefreshLayout pull = pull(trips);
        Waits.until(() -> list.getAdapter().getItemCount() == 11);
        scrollToEnd(list);
        Waits.until(() -> list.getAdapter().getItemCount() == 12); // the second page again, not a fourth
        assertFalse(pull.isRefreshing());

        AppUtil.saveLoginToken("lapsed"); // the rider's login runs out: the next pull fails
        pull(trips);
        Waits.until(() -> !pull.isRefreshing());
    }

    /** The rider pulls down; the spinner tells its listener at the end of an animation that needs drawing, which the host lacks: tell it here. */
    private static SwipeRefreshLayout pull(MyTripActivity trips) throws Exception {
        SwipeRefreshLayout pull = trips.findViewById(R.id.tripswipeRefreshLayout);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        pull.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(pull)).onRefresh();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return pull;
    }

    private static void scrollToEnd(RecyclerView list) {
        list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
