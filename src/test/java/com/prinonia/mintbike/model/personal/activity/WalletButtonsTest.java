package com.prinonia.mintbike.model.personal.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.prinonia.mintbike.R;
import com.prinonia.mintbike.finals.Url;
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

/** The wallet's deposit and recharge buttons: what each refuses, and why. */
@RunWith(RobolectricTestRunner.class)
public class WalletButtonsTest {

    @Test
    public void depositButtonRefusesWhileRidingBookedNotLoadedOrInDebt() throws Exception {
        // Host.setUp runs before the activity is built, and logIn stores the server-issued token
        // kept just below.
        Host.setUp();
        Host.logIn(Rider.PHONE);
        String token = AppUtil.getLoginToken();
        // This must happen before setup(), because the balance is requested while the screen
        // starts.
        AppUtil.saveLoginToken(""); // the balance query is refused
        ActivityController<MyWalletActivity> screen = Robolectric.buildActivity(MyWalletActivity.class).setup();
        MyWalletActivity wallet = screen.get();
        View deposit = wallet.findViewById(R.id.btn_DepositRefund);
        TextView balance = wallet.findViewById(R.id.tx_WalletBalance);
        tap(deposit, R.string.balance_no_search);
        // The recharge tap still toasts net_error from the failed start, but the query it repeats
        // now carries a valid token, so the balance arrives afterwards.
        AppUtil.saveLoginToken(token);
        tap(wallet.findViewById(R.id.btn_WalletRecharge), R.string.net_error);
        Waits.until(() -> balance.getText().toString().equals("20.00")); // the tap asked again

        AppUtil.saveDeviceNo("7f3a9c015"); // riding, as the map screen records an unlock
        tap(deposit, R.string.no_refunding);
        // Resetting to "0" ends the riding state, so the next refusal comes only from the booking
        // flag.
        AppUtil.saveDeviceNo("0");
        AppUtil.saveIsBookingBikeSuccess(true); // a bike booked
        tap(deposit, R.string.bike_book_refunding);
        // The flag is cleared so that only the balance can block the last deposit tap.
        AppUtil.saveIsBookingBikeSuccess(false);

        for (int i = 0; i < 11; i++) { // e-bike rides of 2.00 each: 20.00 -> -2.00
            for (String action : new String[]{"0", "1"}) {
                // Each open-then-close pair makes one ride. The body has no user field, so the
                // server can only tie the ride to the UToken header that Host.call adds.
                assertTrue(Host.call(Url.BaseUrl + "OpenOrClosekBicycleLock",
                        "{\"LockAction\":\"" + action + "\",\"DeviceNo\":\"7f3a9c015\"}").get("IsSuccess").getAsBoolean());
            }
        }
        // The resume makes the screen show the new balance, which the wait below sees.
        screen.pause().resume(); // back on the wallet
        Waits.until(() -> balance.getText().toString().equals("-2.00"));
        // A negative balance refuses the refund outright: the latest dialog is not showing and no
        // screen was started.
        tap(deposit, R.string.charge_first_as_your_account);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(wallet).getNextStartedActivity());
    }

    @Test
    public void rechargeNeedsAPaidDeposit() throws Exception {
        Host.setUp();
        // This seeded number has an unpaid deposit, which the wallet shows as "0".
        Host.logIn("13900000002");
        MyWalletActivity wallet = Robolectric.buildActivity(MyWalletActivity.class).setup().get();
        // Waiting for the deposit text ensures that the refusal below comes from the unpaid
        // deposit, not from data still loading.
        Waits.until(() -> ((TextView) wallet.findViewById(R.id.tx_yj)).getText().toString().equals("0"));
        tap(wallet.findViewById(R.id.btn_WalletRecharge), R.string.not_enough_deposit);
        assertNull(shadowOf(wallet).getNextStartedActivity());
    }

    /**
     * The comparison expects the toast to be raised during performClick itself; a toast posted
     * later would leave an older text and fail the check.
     */
    private static void tap(View button, int toast) {
        button.performClick();
        assertEquals(button.getContext().getString(toast), ShadowToast.getTextOfLatestToast());
    }
}
