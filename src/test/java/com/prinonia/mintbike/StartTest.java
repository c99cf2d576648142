/*
 * Drives the app's first screens in two cases: a first launch that fills the guide pager from the
 * server and jumps on to the map, and a returning launch that shows only the splash and then moves
 * on after a delay. Both cases start from Host.setUp, so each begins from the same prepared state.
 * The waits poll because pager pages, images and map markers all arrive asynchronously.
 */
package com.prinonia.mintbike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.baidu.mapapi.map.BaiduMap;
import com.prinonia.mintbike.app.MyApplication;
import com.prinonia.mintbike.model.home.activity.GuidePageActivity;
import com.prinonia.mintbike.model.home.activity.MainActivity;
import com.prinonia.mintbike.testing.Host;
import com.prinonia.mintbike.testing.Rider;
import com.prinonia.mintbike.testing.Waits;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * The app's start: the launcher on a new phone, its guide pictures from the server, the jump
 * button, then the main map with the bikes around the rider. Run it alone with
 * {@code mvn -B test -Dtest=StartTest}: it prints each screen it reaches.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherReachesTheMapWithBikes() throws Exception {
        Host.setUp();
        GuidePageActivity guide = Robolectric.buildActivity(GuidePageActivity.class).setup().get();
        ViewPager pager = guide.findViewById(R.id.viewPager);
        // The adapter is only set once the guide pictures have arrived, so the page count is read
        // after this wait, not right after setup.
        Waits.until(() -> pager.getAdapter() != null && pager.getAdapter().getCount() > 0);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(3, ((ViewGroup) guide.findViewById(R.id.pointer_container)).getChildCount());
        // The first page's image loads separately from the adapter, so its drawable is waited for
        // before the screen is printed.
        Waits.until(() -> ((ImageView) pager.getChildAt(0)).getDrawable() != null);
        Host.show(guide);

        guide.findViewById(R.id.btn_jump).performClick();
        // Started screens are taken one at a time from Host.next, skipping any that come in
        // between, until the main map appears.
        Activity screen = Host.next();
        while (!(screen instanceof MainActivity)) {
            screen = Host.next();
        }
        BaiduMap map = Rider.map(screen);
        // Only plain bikes are waited for. The two assertions below expect the e-bikes and beacons
        // from the same load to be drawn by then.
        Waits.until(() -> !Rider.markers(map, "BicycleListBean").isEmpty());
        Host.show(screen);
        assertFalse(Rider.markers(map, "HelpBicycleListBean").isEmpty());
        assertFalse(Rider.markers(map, "EnclosureListBean").isEmpty());
    }

    @Test
    public void returningUserSeesTheSplashThenTheMap() throws Exception {
        Host.setUp();
        MyApplication.setInstall(true); // the guide was seen on an earlier launch
        GuidePageActivity splash = Robolectric.buildActivity(GuidePageActivity.class).setup().get();
        assertEquals(View.VISIBLE, splash.findViewById(R.id.iv_splash).getVisibility());
        assertEquals(View.GONE, splash.findViewById(R.id.btn_jump).getVisibility());
        // Idling 900 ms and then 100 ms brackets the splash delay: nothing has been started at 900
        // ms, and by 1000 ms the splash has finished and started the map.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        assertNull(shadowOf(splash).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(splash.isFinishing());
        assertTrue(Host.next() instanceof MainActivity);
    }
}
