/*
 * Exercises the deposit payment screen with Alipay and WeChat. PayTask.paidForTests decides
 * whether an Alipay payment succeeds, so the first test only pays after switching it on. The
 * @After method switches it off again. After every failed or refused attempt, the pay button must
 * be clickable again.
 */
package com.prinonia.mintbike.model.home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;

import com.alipay.sdk.app.PayTask;
import com.prinonia.mintbike.R;
import com.prinonia.mintbike.model.personal.activity.DepositProtocolActivity;
import com.prinonia.mintbike.testing.Host;
import com.prinonia.mintbike.testing.Rider;
import com.prinonia.mintbike.testing.Waits;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The deposit payment a new user lands on after login. */
@RunWith(RobolectricTestRunner.class)
public class DepositRechargeActivityTest {

    @After
    public void unpaid() {
        // The flag is static, so without this reset a paid state would carry over into the next
        // test.
        PayTask.paidForTests = false;
    }

    @Test
    public void newUserPaysTheDepositAfterLogin() throws Exception {
        Host.setUp();
        Host.logIn("13900000003"); // a new user, as the login screen leaves them
        DepositRechargeActivity pay = Robolectric.buildActivity(DepositRechargeActivity.class).setup().get();
        Button payButton = pay.findViewById(R.id.Recharge_btn);

        pay.findViewById(R.id.children_rb).performClick(); // Alipay
        Thread.sleep(1000); // the pay button ignores a tap within a second of the last
        payButton.performClick();
        // With paidForTests false, the Alipay attempt fails and the button becomes usable again.
        Waits.until(() -> pay.getString(R.string.pay_fail).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(payButton.isClickable());

        pay.findViewById(R.id.lady_rb).performClick(); // WeChat
        Thread.sleep(1000);
        payButton.performClick();
        // The WeChat branch shows its toast without any request, so no wait is needed before
        // reading it.
        assertEquals(pay.getString(R.string.wechat_not_installed), ShadowToast.getTextOfLatestToast());
        assertTrue(payButton.isClickable());

        pay.findViewById(R.id.btn_ChargeAgreement).performClick();
        Intent agreement = shadowOf(pay).getNextStartedActivity();
        assertEquals(DepositProtocolActivity.class.getName(), agreement.getComponent().getClassName());
        // The agreement screen is opened with typeName "3", and the test pins that value.
        assertEquals("3", agreement.getStringExtra("typeName"));

        PayTask.paidForTests = true;
        pay.findViewById(R.id.children_rb).performClick();
        Thread.sleep(1000);
        payButton.performClick();
        Waits.until(pay::isFinishing);
        assertEquals(pay.getString(R.string.pay_success), ShadowToast.getTextOfLatestToast());
        // A successful payment finishes this screen and starts certification next.
        assertEquals(CertificationActivity.class.getName(), shadowOf(pay).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aRefusedOrderIsShownAndThePayButtonWorksAgain() throws Exception {
        Host.setUp();
        Host.logIn(Rider.PHONE); // the deposit is paid, so the server refuses another
        DepositRechargeActivity pay = Robolectric.buildActivity(DepositRechargeActivity.class).setup().get();
        pay.findViewById(R.id.children_rb).performClick();
        Thread.sleep(1000);
        pay.findViewById(R.id.Recharge_btn).performClick();
        Waits.until(() -> "您已缴纳押金".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(pay.findViewById(R.id.Recharge_btn).isClickable());
        // Once the refusal has been handled, the loading dialog reference is cleared.
        assertNull(pay.loadingDialog);
    }
}
