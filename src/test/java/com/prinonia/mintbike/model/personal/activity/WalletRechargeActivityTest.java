/*
 * Exercises the recharge screen reached from the wallet, with the payment outcome set by the
 * static flag PayTask.paidForTests. The @After method resets that flag. The first test pays a
 * fixed 50 through Alipay, which ends unpaid and gives a failure toast. It then tries WeChat,
 * which is not installed, opens the agreement page, and finally pays a typed 35 that succeeds and
 * closes the screen. The second test checks the amount rules enforced by the pay button. Pay taps
 * are spaced by one-second sleeps, because the screen ignores a repeat tap within a second.
 */
package com.prinonia.mintbike.model.personal.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import com.alipay.sdk.app.PayTask;
import com.prinonia.mintbike.R;
import com.prinonia.mintbike.testing.Host;
import com.prinonia.mintbike.testing.Rider;
import com.prinonia.mintbike.testing.Waits;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Recharging the wallet: an amount, an order from the server, a payment that ends unpaid. */
@RunWith(RobolectricTestRunner.class)
public class WalletRechargeActivityTest {

    @After
    public void unpaid() {
        // The flag is static, so without this reset a paid state would carry into the next test.
        PayTask.paidForTests = false;
    }

    @Test
    public void rechargesAFixedOrTypedAmount() throws Exception {
        WalletRechargeActivity recharge = open();
        Button pay = recharge.findViewById(R.id.btn_BalanceRecharge);
        recharge.findViewById(R.id.rb_Fifty).performClick();
        recharge.findViewById(R.id.rb_zhifubao).performClick();
        pay.performClick();
        // The payment result arrives after the click, so the failure toast is awaited rather than
        // read at once.
        Waits.until(() -> recharge.getString(R.string.payment_failure).equals(ShadowToast.getTextOfLatestToast()));
        // A failed payment must leave the button clickable so the user can try again.
        assertTrue(pay.isClickable());

        recharge.findViewById(R.id.rb_weixin).performClick();
        Thread.sleep(1000); // the pay button ignores a second tap within a second
        pay.performClick();
        // Read straight after the click: the WeChat refusal is immediate because no WeChat app is
        // installed on this phone.
        assertEquals(recharge.getString(R.string.wechat_not_installed), ShadowToast.getTextOfLatestToast());
        assertTrue(pay.isClickable());

        recharge.findViewById(R.id.btn_Charge_Agreement).performClick();
        Intent agreement = shadowOf(recharge).getNextStartedActivity();
        assertEquals(DepositProtocolActivity.class.getName(), agreement.getComponent().getClassName());
        // The agreement opens as DepositProtocolActivity and receives typeName "2".
        assertEquals("2", agreement.getStringExtra("typeName"));

        // With the flag set, the next Alipay payment succeeds, and the screen then finishes
        // itself.
        PayTask.paidForTests = true;
        EditText amount = recharge.findViewById(R.id.et_RechargeAmount);
        // Tapping the field drops the fixed 50 choice, so the typed 35 is the amount paid.
        amount.performClick();
        amount.setText("35");
        recharge.findViewById(R.id.rb_zhifubao).performClick();
        Thread.sleep(1000);
        pay.performClick();
        Waits.until(recharge::isFinishing);
        assertEquals(recharge.getString(R.string.payment_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void amountMustBeChosenAndBetween10And500() throws Exception {
        WalletRechargeActivity recharge = open();
        EditText amount = recharge.findViewById(R.id.et_RechargeAmount);
        amount.performClick(); // clears the fixed amounts
        // With no fixed amount chosen and an empty field, the screen asks for an amount first.
        tap(recharge, R.string.please_select_the_sum_value);
        amount.setText("9");
        tap(recharge, R.string.min_10);
        // An amount under 10 is refused and the field is emptied, so 501 is typed into a blank
        // field.
        assertEquals("", amount.getText().toString());
        amount.setText("501");
        tap(recharge, R.string.max_500);
        // An 11-digit value, far beyond int's 2147483647, still yields max_500 rather than some
        // other failure.
        amount.setText("99999999999");
        tap(recharge, R.string.max_500);
        // None of the refusals leaves the pay button disabled.
        assertTrue(recharge.findViewById(R.id.btn_BalanceRecharge).isClickable());
    }

    /** The seeded user (deposit paid) opens the wallet and taps recharge. */
    private static WalletRechargeActivity open() throws Exception {
        Host.setUp();
        Host.logIn(Rider.PHONE);
        MyWalletActivity wallet = Robolectric.buildActivity(MyWalletActivity.class).setup().get();
        // The deposit text "99" shows that the wallet knows the deposit is paid before recharge is
        // tapped, since an unpaid deposit is refused.
        Waits.until(() -> ((android.widget.TextView) wallet.findViewById(R.id.tx_yj)).getText().toString().equals("99"));
        wallet.findViewById(R.id.btn_WalletRecharge).performClick();
        // The cast fails if the recharge tap started a screen other than WalletRechargeActivity.
        return (WalletRechargeActivity) Host.next();
    }

    private static void tap(WalletRechargeActivity recharge, int toast) throws InterruptedException {
        // The sleep comes before the click, so successive calls to this helper are each more than
        // a second apart.
        Thread.sleep(1000);
        recharge.findViewById(R.id.btn_BalanceRecharge).performClick();
        assertEquals(recharge.getString(toast), ShadowToast.getTextOfLatestToast());
    }
}
