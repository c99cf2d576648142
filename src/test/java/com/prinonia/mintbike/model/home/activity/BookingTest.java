/*
 * Follows one booking through its life on the main map for the logged-in rider. The rider books a
 * plain bike and sees the booking bar and countdown. A new main screen then takes the booking back
 * from the server, and the booking is cancelled. Finally an e-bike at a beacon is booked and made
 * to expire. The AppUtil flags are checked alongside the views, to show that the stored booking
 * state follows the bar. tapAndBook and barShown are shared helpers, and BookingChecksTest also
 * uses tapAndBook.
 */
package com.prinonia.mintbike.model.home.activity;

import static com.prinonia.mintbike.model.home.activity.MainActivityTest.at;
import static com.prinonia.mintbike.testing.Rider.map;
import static com.prinonia.mintbike.testing.Rider.marker;
import static com.prinonia.mintbike.testing.Rider.markers;
import static com.prinonia.mintbike.testing.Rider.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.baidu.mapapi.map.BaiduMap;
import com.prinonia.mintbike.R;
import com.prinonia.mintbike.testing.Host;
import com.prinonia.mintbike.testing.Rider;
import com.prinonia.mintbike.testing.Waits;
import com.prinonia.mintbike.utils.basics.AppUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Booking a bike from the map: the bar and its countdown, restore on return, cancel, expiry. */
@RunWith(RobolectricTestRunner.class)
public class BookingTest {

    /** Taps the bike (or beacon) on the map, then the book button. */
    static void tapAndBook(MainActivity main, String kind, String key) {
        // The markers of this kind are waited for before the one with this key is looked up, since
        // the map fills asynchronously.
        BaiduMap map = map(main);
        Waits.until(() -> !markers(map, kind).isEmpty());
        map.performMarkerClick(marker(map, kind, key));
        main.findViewById(R.id.booking_btn).performClick();
    }

    static boolean barShown(Activity main) {
        return main.findViewById(R.id.BookingIn_RelativeLayout).getVisibility() == View.VISIBLE;
    }

    @Test
    public void bookingShowsTheBarIsRestoredOnReturnCancelsAndExpires() throws Exception {
        Host.setUp();
        Host.logIn(Rider.PHONE);
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = first.get();
        tapAndBook(main, "BicycleListBean", "ba0eb38b6");
        ShadowDialog.getLatestDialog().findViewById(R.id.AssignVehicle_sureBtn).performClick();
        Waits.until(() -> barShown(main));
        assertEquals("体育场路与延安路口", text(main, R.id.BookingIn_address_tx));
        assertEquals("Booked bike No.: ba0eb38b6", text(main, R.id.appointment_bikeNumber_tx));
        assertEquals("Bike type: 非助力车", text(main, R.id.tx_bike_type));
        assertTrue(AppUtil.getIsBookingBikeSuccess());
        // The pattern 19:5[0-8] matches 19:50 to 19:58 but not 19:59.
        Waits.until(() -> text(main, R.id.tx_RetentionTime).matches("19:5[0-8]")); // a second on, so the restored count shows 19 too
        BaiduMap map = map(main);
        // While a bike is booked, all vehicle markers are cleared and one marker sits at the
        // booked bike's position.
        assertTrue(markers(map, "BicycleListBean").isEmpty() && markers(map, "HelpBicycleListBean").isEmpty()
                && markers(map, "EnclosureListBean").isEmpty());
        assertTrue(markers(map, null).stream().anyMatch(m -> at(m, 30.27430, 120.15540)));
        main.findViewById(R.id.title_right_iv).performClick();
        assertEquals("Search is not available while a bike is booked", ShadowToast.getTextOfLatestToast());

        // the app comes back: a new main screen takes the running booking from the server
        first.pause().stop().destroy();
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        Waits.until(() -> barShown(again));
        // The restored bar labels the bike as reserved rather than booked, which tells the restore
        // path apart from the fresh booking above.
        assertEquals("Reserved bike No.: ba0eb38b6", text(again, R.id.appointment_bikeNumber_tx));
        assertTrue(text(again, R.id.tx_RetentionTime).matches("19:\\d+"));

        again.findViewById(R.id.cancel_appointment_btn).performClick();
        // Cancelling hides the bar and reloads the plain bikes. The next line looks the cancelled
        // bike up among them.
        Waits.until(() -> !barShown(again) && !markers(map(again), "BicycleListBean").isEmpty());
        marker(map(again), "BicycleListBean", "ba0eb38b6");
        assertFalse(AppUtil.getIsBookingBikeSuccess());
        assertEquals("", AppUtil.getReservationGuid());

        tapAndBook(again, "EnclosureListBean", "凤起路地铁站B口停车点"); // an e-bike at the beacon XB002
        ShadowDialog.getLatestDialog().findViewById(R.id.AssignVehicle_sureBtn).performClick();
        Waits.until(() -> barShown(again));
        assertEquals("Booked bike No.: 2e8b4d6a1", text(again, R.id.appointment_bikeNumber_tx));
        assertEquals("电量15%", text(again, R.id.tx_bike_Electricity));
        // Setting MainActivity's static countdown fields to 0 minutes and 1 second makes the next
        // tick reach zero, instead of waiting twenty minutes.
        MainActivity.minute = 0; // twenty minutes on
        MainActivity.second = 1;
        Waits.until(() -> "The booking has expired".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(barShown(again));
        assertFalse(AppUtil.getIsBookingBikeSuccess());
        // After expiry, the e-bike is looked up again among the e-bike markers.
        Waits.until(() -> !markers(map(again), "HelpBicycleListBean").isEmpty());
        marker(map(again), "HelpBicycleListBean", "2e8b4d6a1");
    }
}
