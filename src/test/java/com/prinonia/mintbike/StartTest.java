package com.prinonia.mintbike;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.prinonia.mintbike.model.home.activity.GuidePageActivity;
import com.prinonia.mintbike.model.home.activity.MainActivity;
import com.prinonia.mintbike.testing.Host;
import com.prinonia.mintbike.testing.Waits;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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
        Waits.until(() -> pager.getAdapter() != null && pager.getAdapter().getCount() > 0);
        Host.show(guide);

        guide.findViewById(R.id.btn_jump).performClick();
        Activity screen = Host.next();
        while (!(screen instanceof MainActivity)) {
            screen = Host.next();
        }
        BaiduMap map = ((MapView) screen.findViewById(R.id.bmapView)).getMap();
        Waits.until(() -> hasMarker(map, "BicycleListBean"));
        Host.show(screen);
        assertTrue(hasMarker(map, "HelpBicycleListBean"));
        assertTrue(hasMarker(map, "EnclosureListBean"));
    }

    private static boolean hasMarker(BaiduMap map, String kind) {
        for (Overlay overlay : map.getOverlays()) {
            if (overlay instanceof Marker && ((Marker) overlay).getExtraInfo() != null
                    && ((Marker) overlay).getExtraInfo().containsKey(kind)) {
                return true;
            }
        }
        return false;
    }
}
