/*
 * Checks three ways the main screen's unlock-by-number button starts a ride, and that each
 * unlocked bike appears on the riding screen and in the server's ride record. Each test uses the
 * shared Rider: it opens the main screen, takes each newly started activity in turn with next, and
 * finishes with Rider.endRide. The number-less unlock is reached through unlockWithoutNumber. That
 * helper needs the manufacturer and overlay-permission shadows set before the click, and the grant
 * switched on before the settings result is handed back.
 */
package com.prinonia.mintbike.model.home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.baidu.mapapi.map.BaiduMap;
import com.prinonia.mintbike.R;
import com.prinonia.mintbike.testing.Rider;
import com.prinonia.mintbike.testing.Waits;
import com.prinonia.mintbike.utils.basics.AppUtil;
import com.prinonia.mintbike.utils.constants.Constants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

/** Unlocking by a typed number, the nearest free lock with no number, and the booked bike (job 8). */
@RunWith(RobolectricTestRunner.class)
public class ManualUnlockTest {
    /**
     * JUnit builds a new instance for each test method, so this Rider never carries state from one
     * test into the next.
     */
    private final Rider rider = new Rider();

    @Before
    public void setUp() throws Exception {
        rider.setUp();
    }

    @After
    public void tearDown() throws Exception {
        rider.tearDown();
    }

    /**
     * A typed e-bike number leads to a ride-mode dialog before the unlock goes ahead, so the test
     * has to answer that dialog.
     */
    @Test
    public void typingAnEbikeNumberAsksTheRideModeAndUnlocksIt() throws Exception {
        MainActivity main = rider.main();
        main.findViewById(R.id.Bluetooth_btn).performClick();
        // The button opens the number-entry screen, which is taken here as the next activity
        // started.
        ManualUnlockingActivity typing = rider.next(ManualUnlockingActivity.class);
        ((EditText) typing.findViewById(R.id.et_manual_bike_no)).setText("2e8b4d6a1");
        typing.findViewById(R.id.btn_manual_unlock).performClick();

        // The mode dialog appears only after the unlock request is answered, so the test polls for
        // it instead of looking once.
        Waits.until(() -> Rider.dialogWith(R.id.rb_mode_a) != null);
        Rider.dialogWith(R.id.rb_mode_a).findViewById(R.id.rb_mode_a).performClick(); // 15 %: no assisted riding
        // Mode a is refused with a toast rather than starting a ride, so the dialog stays open and
        // mode b can still be clicked.
        assertTrue(ShadowToast.showedToast(main.getString(R.string.lower_electricity_can_not_choose_zhuli)));
        Rider.dialogWith(R.id.rb_mode_b).findViewById(R.id.rb_mode_b).performClick();
        RidingInActivity ride = rider.next(RidingInActivity.class);

        assertEquals(main.getString(R.string.bike_no) + "2e8b4d6a1", Rider.text(ride, R.id.BicycleNumber_tx));
        // Mode b is shown on the riding screen under the common-mode label.
        assertEquals(main.getString(R.string.riding_mode) + main.getString(R.string.common_mode), Rider.text(ride, R.id.RidingMode_tx));
        assertEquals("2e8b4d6a1", Rider.serverRide());
        // The entry screen is finishing by now, so going back from the ride does not land on it.
        assertTrue(typing.isFinishing());
        Rider.endRide(ride, "2e8b4d6a1");
    }

    @Test
    public void withNoNumberTheFirstFreeLockHeardIsUnlocked() throws Exception {
        MainActivity main = rider.main();
        // a scan unlock of another bike, given up in its dialog, leaves no bike chosen
        main.findViewById(R.id.scanning_btn).performClick();
        rider.next(ScanQRCodeActivityNew.class).onScanQRCodeSuccess("c41d7e902");
        // Waiting until the scanned number is the lock being sought makes sure the unlock dialog
        // exists before it is cancelled.
        Waits.until(() -> "c41d7e902".equals(Constants.specifyLockName));
        Rider.dialogWith(R.id.Blueth_unlock_tip_tx).cancel();
        Waits.pass(500); // its dismissal ends the unlock
        // With no bike chosen, the first free lock heard is taken: the ride below is on ba0eb38b6,
        // not on the scanned c41d7e902.
        unlockWithoutNumber(main);
        RidingInActivity ride = rider.next(RidingInActivity.class);
        assertEquals(main.getString(R.string.bike_no) + "ba0eb38b6", Rider.text(ride, R.id.BicycleNumber_tx));
        assertEquals("ba0eb38b6", Rider.serverRide());
        Rider.endRide(ride, "ba0eb38b6");
    }

    @Test
    public void theBookedBikeIsUnlockedAndTheBookingEnds() throws Exception {
        MainActivity main = rider.main();
        BaiduMap map = Rider.map(main);
        // Selecting the bike's marker on the map comes before the booking button and the confirm
        // click.
        map.performMarkerClick(Rider.marker(map, "BicycleListBean", "e3b9a4d70"));
        main.findViewById(R.id.booking_btn).performClick();
        Rider.dialogWith(R.id.AssignVehicle_sureBtn).findViewById(R.id.AssignVehicle_sureBtn).performClick();
        // The booking panel appears only once the booking has gone through, so the unlock below
        // starts with a bike already booked.
        Waits.until(() -> main.findViewById(R.id.BookingIn_RelativeLayout).isShown());

        // every free lock around is heard, the booked one is chosen
        unlockWithoutNumber(main);
        RidingInActivity ride = rider.next(RidingInActivity.class);
        assertEquals(main.getString(R.string.bike_no) + "e3b9a4d70", Rider.text(ride, R.id.BicycleNumber_tx));
        assertEquals("e3b9a4d70", Rider.serverRide());
        // Unlocking the booked bike hides the booking panel and clears the booking flag.
        assertEquals(View.GONE, main.findViewById(R.id.BookingIn_RelativeLayout).getVisibility());
        assertFalse(AppUtil.getIsBookingBikeSuccess());
        Rider.endRide(ride, "e3b9a4d70");
    }

    /**
     * On a Xiaomi phone "unlock by number" first asks for the overlay permission; back from its
     * settings with it granted, the unlock starts with no number.
     */
    private static void unlockWithoutNumber(MainActivity main) {
        ShadowBuild.setManufacturer("Xiaomi");
        ShadowSettings.setCanDrawOverlays(false);
        main.findViewById(R.id.Bluetooth_btn).performClick();
        // With the permission denied, the click opens the settings screen for a result instead of
        // unlocking, and this intent is kept so it can be answered.
        Intent settings = shadowOf(main).getNextStartedActivityForResult().intent;
        // The grant is in place before the result arrives, so the returning activity finds the
        // permission allowed.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(main).receiveResult(settings, Activity.RESULT_OK, null);
    }
}
