package com.prinonia.mintbike.model.home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.alipay.sdk.app.PayTask;
import com.prinonia.mintbike.R;
import com.prinonia.mintbike.model.personal.activity.DepositProtocolActivity;
import com.prinonia.mintbike.testing.Host;
import com.prinonia.mintbike.testing.TestServer;
import com.prinonia.mintbike.testing.Waits;
import com.prinonia.mintbike.utils.basics.Code;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A new user logs in and lands on the deposit payment. */
@RunWith(RobolectricTestRunner.class)
public class DepositRechargeActivityTest {
    private static final int[] KEYS = {R.id.layout_num_0, R.id.layout_num_1, R.id.layout_num_2, R.id.layout_num_3,
            R.id.layout_num_4, R.id.layout_num_5, R.id.layout_num_6, R.id.layout_num_7, R.id.layout_num_8, R.id.layout_num_9};

    @After
    public void unpaid() {
        PayTask.paidForTests = false;
    }

    @Test
    public void newUserPaysTheDepositAfterLogin() throws Exception {
        Host.setUp();
        String phone = "13900000003";
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.phoneNumber_et)).setText(phone);
        login.findViewById(R.id.get_codeBtn).performClick();
        Dialog picture = ShadowDialog.getLatestDialog();
        for (char digit : Code.getInstance().getCode().toCharArray()) { // the digits the picture shows
            picture.findViewById(KEYS[digit - '0']).performClick();
        }
        Waits.until(() -> TestServer.ensure().lastSmsCode(phone) != null);
        ((EditText) login.findViewById(R.id.VerificationCode_et)).setText(TestServer.ensure().lastSmsCode(phone));
        ((CheckBox) login.findViewById(R.id.cb_Agreement)).setChecked(true);
        login.findViewById(R.id.login_Btn).performClick();
        Waits.until(() -> shadowOf(login).peekNextStartedActivity() != null);
        DepositRechargeActivity pay = (DepositRechargeActivity) Host.next();
        Button payButton = pay.findViewById(R.id.Recharge_btn);

        pay.findViewById(R.id.children_rb).performClick(); // Alipay
        Thread.sleep(1000); // the pay button ignores a tap within a second of the last
        payButton.performClick();
        Waits.until(() -> pay.getString(R.string.pay_fail).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(payButton.isClickable());

        pay.findViewById(R.id.lady_rb).performClick(); // WeChat
        Thread.sleep(1000);
        payButton.performClick();
        assertEquals(pay.getString(R.string.wechat_not_installed), ShadowToast.getTextOfLatestToast());
        assertTrue(payButton.isClickable());

        pay.findViewById(R.id.btn_ChargeAgreement).performClick();
        Intent agreement = shadowOf(pay).getNextStartedActivity();
        assertEquals(DepositProtocolActivity.class.getName(), agreement.getComponent().getClassName());
        assertEquals("3", agreement.getStringExtra("typeName"));

        PayTask.paidForTests = true;
        pay.findViewById(R.id.children_rb).performClick();
        Thread.sleep(1000);
        payButton.performClick();
        Waits.until(pay::isFinishing);
        assertEquals(pay.getString(R.string.pay_success), ShadowToast.getTextOfLatestToast());
        assertEquals(CertificationActivity.class.getName(), shadowOf(pay).getNextStartedActivity().getComponent().getClassName());
    }
}
