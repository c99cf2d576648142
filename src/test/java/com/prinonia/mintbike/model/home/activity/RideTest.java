/*
 * Rides a bike through the riding screen and checks the map marks, the lock's Bluetooth link, the
 * server's ride record and the trip list's track. The rider's position is steered by the system
 * properties mintbike.lat and mintbike.lng, which moveTo sets and tearDown clears. Rides begin
 * with rider.ride, and most tests close them with Rider.endRide. The beacon test then checks the
 * summary field by field against the server's own qtravelend answer. Map marks are told apart by
 * z-index through markers: the tests read the rider at 0, the track's start and end at 1 and 2,
 * and beacons at 3.
 */
package com.prinonia.mintbike.model.home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.galtavia.smartlocker.ble.util.BleConfig;
import com.google.gson.JsonObject;
import com.prinonia.mintbike.R;
import com.prinonia.mintbike.testing.Rider;
import com.prinonia.mintbike.testing.Waits;
import com.prinonia.mintbike.finals.Url;
import com.prinonia.mintbike.model.personal.activity.MyTripActivity;
import com.prinonia.mintbike.testing.Host;
import com.prinonia.mintbike.utils.basics.AppUtil;
import com.prinonia.mintbike.utils.constants.Constants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The ride (job 10), a ride running when the app starts (job 11) and a trip's track (job 12). */
@RunWith(RobolectricTestRunner.class)
public class RideTest {
    /**
     * Tests move the rider onto this point and treat any fix within 10 m of it as arrived.
     */
    private static final LatLng BEACON = new LatLng(30.27600, 120.15600); // XB001
    private final Rider rider = new Rider();

    @Before
    public void setUp() throws Exception {
        rider.setUp();
    }

    @After
    public void tearDown() throws Exception {
        // Both properties are cleared here so the next test does not start at a position moved to
        // in this one.
        System.clearProperty("mintbike.lat");
        System.clearProperty("mintbike.lng");
        rider.tearDown();
    }

    @Test
    public void lockingAtABeaconEndsTheRideWithItsSummary() throws Exception {
        MainActivity main = rider.main();
        RidingInActivity ride = rider.ride(main, "ba0eb38b6", 0);
        BaiduMap map = Rider.map(ride);
        Waits.until(() -> markers(map, 3).size() == 3); // the three beacons within 2 km

        moveTo(BEACON);
        // The newest track point must come within 10 m of the beacon, which shows the fixes have
        // caught up with the move.
        Waits.until(() -> DistanceUtil.getDistance(last(), BEACON) < 10);
        assertEquals(last().latitude, markers(map, 0).get(0).getPosition().latitude, 1e-9); // the rider's mark follows
        // the main map, which gives the lock's place, smooths the fixes more slowly
        Waits.until(() -> Rider.markers(Rider.map(main), "Location").stream().anyMatch(m -> DistanceUtil.getDistance(m.getPosition(), BEACON) < 10));
        Rider.endRide(ride, "ba0eb38b6");

        // The end record is fetched from the server with the same access code, so the screen's
        // texts are checked against what the server returned rather than against fixed figures.
        JsonObject end = Host.call(Url.BaseUrlCenter + "qtravelend",
                "{\"UserInfoGuid\":\"" + AppUtil.getAccessCode() + "\"}").getAsJsonObject("ResObject");
        assertTrue(end.get("IsinRange").getAsBoolean());
        assertEquals(ride.getString(R.string.time_used) + end.get("TotalTimeStr").getAsString(), Rider.text(ride, R.id.RidingTime_tx));
        // Each label is a string resource followed by the server value, and the doubles print
        // through Java's default conversion: 1.5 reads "1.5" and 2 reads "2.0".
        assertEquals(ride.getString(R.string.distance_covered) + end.get("TotalDistance").getAsDouble()
                + ride.getString(R.string.km_text), Rider.text(ride, R.id.tx_TripDist));
        assertEquals("" + end.get("TotalAmount").getAsDouble(), Rider.text(ride, R.id.RideCost_tx));
        assertEquals(ride.getString(R.string.account_balance) + end.get("UsableAmount").getAsDouble()
                + ride.getString(R.string.text_yuan), Rider.text(ride, R.id.WalletBalance_tx));
        assertEquals(ride.getString(R.string.calorie_burned) + end.get("CalorieExpend").getAsDouble()
                + ride.getString(R.string.calorie_text), Rider.text(ride, R.id.SportCombustion_tx));
        // A distance over 0.2 km shows that the move to the beacon was counted in the trip.
        assertTrue(end.get("TotalDistance").getAsDouble() > 0.2);
        assertEquals("0", AppUtil.getDeviceNo());
        // "0" both locally and on the server means no bike is bound any more.
        assertEquals("0", Rider.serverRide());

        Waits.until(() -> rider.asked(MainActivity.class) != null); // after 5 s, back to the map
        Intent back = rider.asked(MainActivity.class);
        // A non-zero mask means CLEAR_TOP is set, so going back to the map removes the screens
        // above it.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertFalse(BleConfig.isConnected);
    }

    @Test
    public void aRidingScreenInTheBackgroundLocatesAgainOnlyWhenBack() throws Exception {
        RidingInActivity ride = rider.ride(rider.main(), "ba0eb38b6", 0);
        BaiduMap map = Rider.map(ride);
        Waits.until(() -> !markers(map, 0).isEmpty()); // the rider's mark
        // Pausing and stopping puts the screen in the background before the move, and the 6 s wait
        // gives it time to have located again had it kept going.
        rider.controller(ride).pause().stop();
        moveTo(BEACON);
        Waits.pass(6000);
        assertTrue(markers(map, 0).stream().allMatch(m -> DistanceUtil.getDistance(m.getPosition(), BEACON) > 10));
        // Only after start and resume does the rider's mark reach the beacon.
        rider.controller(ride).start().resume();
        Waits.until(() -> markers(map, 0).stream().anyMatch(m -> DistanceUtil.getDistance(m.getPosition(), BEACON) < 10));
    }

    @Test
    public void lockingAwayFromBeaconsShowsTheRedTip() throws Exception {
        MainActivity main = rider.main();
        RidingInActivity ride = rider.ride(main, "9d06f1c3e", 0);
        Rider.endRide(ride, "9d06f1c3e");

        TextView tip = ride.findViewById(R.id.ElectronicFenceTips_tx);
        assertEquals(ride.getString(R.string.current_area_can_not_park_bicycles), tip.getText().toString());
        assertEquals(Color.RED, tip.getCurrentTextColor());
        assertTrue(Rider.text(ride, R.id.tx_TripDist).endsWith(ride.getString(R.string.km_text)));
        assertEquals(106, shadowOf(ride).getResultCode());
        assertEquals("0", Rider.serverRide());
        // This waits past the 5 s after which the beacon ride went back to the map, and here
        // nothing returns to the main screen.
        Waits.pass(5500);
        assertEquals(null, rider.asked(MainActivity.class));
    }

    @Test
    public void bluetoothOffAndOnDuringTheRideReconnectsToTheLock() throws Exception {
        MainActivity main = rider.main();
        RidingInActivity ride = rider.ride(main, "e3b9a4d70", 0);
        // Turning the adapter off drops the lock link, and turning it on must bring the link back
        // without a new unlock.
        BluetoothAdapter.getDefaultAdapter().disable();
        Waits.until(() -> !BleConfig.isConnected);
        BluetoothAdapter.getDefaultAdapter().enable();
        Waits.until(() -> BleConfig.isConnected);
        Waits.pass(500); // the lock answers it is still open: the ride goes on
        assertEquals("e3b9a4d70", AppUtil.getDeviceNo());
        assertEquals("e3b9a4d70", Rider.serverRide());

        Rider.endRide(ride, "e3b9a4d70"); // closing is heard over the new link
        assertEquals("0", Rider.serverRide());
    }

    @Test
    public void aRideRunningWhenTheAppStartsOpensTheRidingScreen() throws Exception {
        MainActivity main = rider.main();
        rider.ride(main, "7f3a9c015", R.id.rb_mode_c);
        // the app goes away mid-ride, and its Bluetooth link with it
        Constants.bleService.disconnectLock();
        rider.leave();
        Constants.bikeType = 1;
        rider.main();
        // On start the main screen opens the riding screen by itself, and shows the bike and mode
        // that the server reports as still riding.
        RidingInActivity ride = rider.next(RidingInActivity.class);
        assertEquals(ride.getString(R.string.bike_no) + "7f3a9c015", Rider.text(ride, R.id.BicycleNumber_tx));
        assertEquals(ride.getString(R.string.riding_mode) + ride.getString(R.string.charging_ride_mode),
                Rider.text(ride, R.id.RidingMode_tx));
        Rider.endRide(ride, "7f3a9c015"); // the shut lock is found by the scan the start began
        assertEquals("0", Rider.serverRide());
    }

    @Test
    public void theTripListOpensTheTrackOfTheRide() throws Exception {
        MainActivity main = rider.main();
        RidingInActivity ride = rider.ride(main, "c41d7e902", 0);
        moveTo(new LatLng(30.27500, 120.15700));
        // At least four track points are awaited so the track's ends lie far apart; the last
        // assert needs over 100 m between them.
        Waits.until(() -> Constants.trackLatLngs.size() >= 4);
        Rider.endRide(ride, "c41d7e902");
        // The shared list is copied so that later changes to it do not alter the expected track.
        List<LatLng> track = new ArrayList<>(Constants.trackLatLngs);

        MyTripActivity trips = rider.start(MyTripActivity.class, null);
        RecyclerView list = trips.findViewById(R.id.triprecyclerView);
        Waits.until(() -> list.findViewById(R.id.item_trip_recylerview) != null);
        list.findViewById(R.id.item_trip_recylerview).performClick();
        RidingTrackActivity screen = rider.next(RidingTrackActivity.class);

        BaiduMap map = Rider.map(screen);
        Polyline line = null;
        // The loop keeps the last polyline among all the overlays.
        for (Overlay overlay : map.getOverlays()) {
            line = overlay instanceof Polyline ? (Polyline) overlay : line;
        }
        // List equality compares the drawn line with the recorded track point by point and in
        // order.
        assertEquals(track, line.getPoints());
        assertEquals(track.get(0), markers(map, 1).get(0).getPosition());
        assertEquals(track.get(track.size() - 1), markers(map, 2).get(0).getPosition());
        assertTrue(DistanceUtil.getDistance(track.get(0), track.get(track.size() - 1)) > 100);
    }

    private static void moveTo(LatLng point) {
        // String.valueOf stores the coordinate as text, for example 30.276 becomes "30.276".
        System.setProperty("mintbike.lat", String.valueOf(point.latitude));
        System.setProperty("mintbike.lng", String.valueOf(point.longitude));
    }

    private static LatLng last() {
        // The shared track list must be non-empty here, otherwise the index is -1 and get throws.
        return Constants.trackLatLngs.get(Constants.trackLatLngs.size() - 1);
    }

    /** The markers drawn at this z-index (0: none set). */
    private static List<Marker> markers(BaiduMap map, int zIndex) {
        List<Marker> found = new ArrayList<>();
        for (Overlay overlay : map.getOverlays()) {
            // Only markers match, so polylines and other overlays at the same z-index are ignored.
            if (overlay instanceof Marker && overlay.getZIndex() == zIndex) {
                found.add((Marker) overlay);
            }
        }
        return found;
    }
}
