/*
 * Drives the wallet screen and the deposit payment screen under Robolectric against the test host.
 * One test logs in the standard rider and waits for the balance the server sends. It then confirms
 * the refund dialog and checks that the deposit drops to zero and the button switches to the
 * pay-deposit label. The other test logs in a rider with no deposit and follows the button to the
 * payment screen. There it tries Alipay failing, WeChat absent, the agreement link and Alipay
 * succeeding. PayTask.paidForTests is static state shared across tests, which is why the @After
 * resets it.
 */
package com.prinonia.mintbike.model.personal.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The wallet: balance and deposit from the server, refunding the deposit, paying it. */
@RunWith(RobolectricTestRunner.class)
public class MyWalletActivityTest {

    /**
     * Runs after every test, so a test that set paidForTests to true cannot make a later Alipay
     * attempt succeed.
     */
    @After
    public void unpaid() {
        PayTask.paidForTests = false;
    }

    @Test
    public void showsBalanceAndRefundsTheDeposit() throws Exception {
        Host.setUp();
        Host.logIn(Rider.PHONE);
        MyWalletActivity wallet = Robolectric.buildActivity(MyWalletActivity.class).setup().get();
        TextView balance = wallet.findViewById(R.id.tx_WalletBalance), deposit = wallet.findViewById(R.id.tx_yj);
        TextView depositButton = wallet.findViewById(R.id.btn_DepositRefund);
        // The balance arrives asynchronously, so the screen is only shown and asserted once the
        // server's figure has been filled in.
        Waits.until(() -> balance.getText().toString().equals("20.00"));
        Host.show(wallet);
        assertEquals("99", deposit.getText().toString());
        assertEquals(wallet.getString(R.string.text_refund_the_deposit), depositButton.getText().toString());

        // While a deposit is held, the tap opens a confirmation dialog instead of refunding at
        // once; the refund goes out only from the dialog's confirm button.
        depositButton.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btn_sureReturnDeposit).performClick();
        Waits.until(() -> deposit.getText().toString().equals("0"));
        assertEquals(wallet.getString(R.string.deposit_return_success), ShadowToast.getTextOfLatestToast());
        assertEquals(wallet.getString(R.string.security_deposit), depositButton.getText().toString());
        Host.show(wallet);
    }

    @Test
    public void newUserPaysTheDepositFromTheWallet() throws Exception {
        Host.setUp();
        Host.logIn("13900000001");
        MyWalletActivity wallet = Robolectric.buildActivity(MyWalletActivity.class).setup().get();
        TextView depositButton = wallet.findViewById(R.id.btn_DepositRefund);
        // This rider has paid no deposit, so the button must show the pay label; tapping it opens
        // the payment screen, which Host.next hands back.
        Waits.until(() -> depositButton.getText().toString().equals(wallet.getString(R.string.security_deposit)));
        depositButton.performClick();
        ChargeDepositActivity pay = (ChargeDepositActivity) Host.next();
        Button payButton = pay.findViewById(R.id.btn_ChargeDeposit);

        // With paidForTests false the Alipay attempt ends in the pay_fail toast, and the pay
        // button stays clickable so the rider can try again.
        pay.findViewById(R.id.btn_ChargeDeposit_zfb).performClick();
        payButton.performClick();
        Waits.until(() -> pay.getString(R.string.pay_fail).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(payButton.isClickable());

        pay.findViewById(R.id.btn_ChargeDeposit_wx).performClick();
        Thread.sleep(1000); // the pay buttons ignore a second tap within a second
        payButton.performClick();
        assertEquals(pay.getString(R.string.wechat_not_installed), ShadowToast.getTextOfLatestToast());
        assertTrue(payButton.isClickable());

        pay.findViewById(R.id.btn_ChargeAgreement).performClick();
        Intent agreement = shadowOf(pay).getNextStartedActivity();
        assertEquals(DepositProtocolActivity.class.getName(), agreement.getComponent().getClassName());
        // The agreement screen is told which text to show by the typeName extra; the deposit
        // screen sends "3".
        assertEquals("3", agreement.getStringExtra("typeName"));

        // From here the Alipay task reports success, so the payment screen finishes and toasts
        // pay_success.
        PayTask.paidForTests = true;
        pay.findViewById(R.id.btn_ChargeDeposit_zfb).performClick();
        Thread.sleep(1000);
        payButton.performClick();
        Waits.until(pay::isFinishing);
        assertEquals(pay.getString(R.string.pay_success), ShadowToast.getTextOfLatestToast());
    }
}
