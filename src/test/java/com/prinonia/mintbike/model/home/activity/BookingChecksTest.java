/*
 * Walks the book button through three users in turn. A guest is sent to login, a new user without
 * a deposit is sent to pay one, and the regular rider is told that a beacon has no bikes. After
 * the rider's deposit is refunded, booking offers the deposit screen. The helper started filters
 * the activity's queue of started intents. tapUntilDialog retries taps because the balance the
 * checks depend on arrives by a request.
 */
package com.prinonia.mintbike.model.home.activity;

import static com.prinonia.mintbike.model.home.activity.BookingTest.tapAndBook;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.prinonia.mintbike.R;
import com.prinonia.mintbike.bean.basemodel.BaseModel;
import com.prinonia.mintbike.callback.JsonCallback;
import com.prinonia.mintbike.finals.Url;
import com.prinonia.mintbike.model.personal.activity.ChargeDepositActivity;
import com.prinonia.mintbike.testing.Host;
import com.prinonia.mintbike.testing.Rider;
import com.prinonia.mintbike.testing.Waits;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Response;

/** The book button's checks, in its order: login, certification, deposit, bikes left. */
@RunWith(RobolectricTestRunner.class)
public class BookingChecksTest {

    /** The next screen this activity asked for that is of this class (other requests skipped), or null. */
    private static Intent started(Activity a, Class<?> cls) {
        // Each getNextStartedActivity call removes the intent it returns, so intents of other
        // classes are used up here and lost to later calls.
        for (Intent i = shadowOf(a).getNextStartedActivity(); i != null; i = shadowOf(a).getNextStartedActivity()) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
                return i;
            }
        }
        return null;
    }

    /** Taps the button until the screen holds the balance it asks for, then returns the dialog shown. */
    private static Dialog tapUntilDialog(Activity a, int button, int inDialog) {
        // The click is repeated inside the wait because taps made before the balance arrives do
        // not open the wanted dialog.
        Waits.until(() -> {
            a.findViewById(button).performClick();
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(inDialog) != null;
        });
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void bookButtonChecksLoginCertificationDepositAndBikesLeft() throws Exception {
        Host.setUp();
        MainActivity guest = Robolectric.buildActivity(MainActivity.class).setup().get();
        tapAndBook(guest, "BicycleListBean", "ba0eb38b6");
        assertEquals(LoginActivity.class.getName(), started(guest, LoginActivity.class).getComponent().getClassName());

        Host.logIn("13700137000"); // a new user: not certified, no deposit
        MainActivity newcomer = Robolectric.buildActivity(MainActivity.class).setup().get();
        tapAndBook(newcomer, "BicycleListBean", "ba0eb38b6");
        Dialog notSigned = ShadowDialog.getLatestDialog();
        // The confirm tap is retried until a DepositRechargeActivity request appears, so an early
        // tap that starts nothing does not fail the test.
        Waits.until(() -> {
            notSigned.findViewById(R.id.sure_notSign).performClick(); // no deposit yet: pay it first
            return started(newcomer, DepositRechargeActivity.class) != null;
        });

        Host.logIn(Rider.PHONE);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity rider = controller.get();
        tapAndBook(rider, "EnclosureListBean", "环城北路东段停车点"); // the beacon XB003 holds no bikes
        // The tap is retried until the toast shows, for the same reason as in tapUntilDialog.
        Waits.until(() -> {
            rider.findViewById(R.id.booking_btn).performClick();
            return "No bikes here".equals(ShadowToast.getTextOfLatestToast());
        });

        boolean[] refunded = {false};
        // The refund is sent straight through the activity's post, so the server no longer holds a
        // deposit for the rider.
        rider.post(Url.BaseUrlAlipay + "DepositAlipayTradeRefund", rider, new HashMap<String, String>(),
                new JsonCallback<BaseModel<String>>(rider) {
                    @Override
                    public void onSuccess(BaseModel<String> o, Call call, Response response) {
                        refunded[0] = o.IsSuccess;
                    }
                });
        Waits.until(() -> refunded[0]);
        // Without this, the booking checks would still use the balance read before the refund.
        controller.pause().resume(); // back on the map, the balance is read again
        tapAndBook(rider, "BicycleListBean", "ba0eb38b6");
        tapUntilDialog(rider, R.id.booking_btn, R.id.charge_deposit_sureBtn).findViewById(R.id.charge_deposit_sureBtn).performClick();
        assertEquals(ChargeDepositActivity.class.getName(), started(rider, ChargeDepositActivity.class).getComponent().getClassName());
    }
}
