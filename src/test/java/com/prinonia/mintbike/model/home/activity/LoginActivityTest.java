/*
 * Covers SMS login on LoginActivity: the phone number check, the four-digit picture code typed on
 * a keypad dialog, and the SMS request with its resend countdown. It also covers the login itself,
 * for a certified rider and for a new user. requestCode is the shared path that gets a real SMS
 * code from the test server, and the tests then type that code or a wrong one. Code.getInstance()
 * holds the picture code the keypad checks against, which is how the test can type it.
 */
package com.prinonia.mintbike.model.home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;

import com.prinonia.mintbike.R;
import com.prinonia.mintbike.testing.Host;
import com.prinonia.mintbike.testing.Rider;
import com.prinonia.mintbike.testing.TestServer;
import com.prinonia.mintbike.testing.Waits;
import com.prinonia.mintbike.utils.basics.AppUtil;
import com.prinonia.mintbike.utils.basics.Code;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Login by SMS code: phone check, picture-code keypad, SMS request with countdown, login. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    /**
     * The key views are listed in digit order, so KEYS[d] is the key for digit d.
     */
    private static final int[] KEYS = {R.id.layout_num_0, R.id.layout_num_1, R.id.layout_num_2, R.id.layout_num_3,
            R.id.layout_num_4, R.id.layout_num_5, R.id.layout_num_6, R.id.layout_num_7, R.id.layout_num_8, R.id.layout_num_9};

    /** Types the phone, asks for a code through the picture-code keypad and waits for the SMS. */
    static String requestCode(LoginActivity login, String phone) throws Exception {
        ((TextView) login.findViewById(R.id.phoneNumber_et)).setText(phone);
        Thread.sleep(1000); // the code button ignores taps within a second of the last one
        login.findViewById(R.id.get_codeBtn).performClick();
        Dialog keypad = ShadowDialog.getLatestDialog();
        for (char digit : Code.getInstance().getCode().toCharArray()) {
            // digit - '0' turns a character into its index, for example '7' into 7.
            keypad.findViewById(KEYS[digit - '0']).performClick();
        }
        TextView button = login.findViewById(R.id.get_codeBtn);
        // The code button is disabled while the resend countdown runs, which marks that the SMS
        // request has gone out.
        Waits.until(() -> !button.isEnabled());
        // The test server keeps the last code it sent to each phone.
        return TestServer.ensure().lastSmsCode(phone);
    }

    @Test
    public void smsCodeLogsInAndSavesTheUser() throws Exception {
        Host.setUp();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        String sms = requestCode(login, Rider.PHONE);
        TextView button = login.findViewById(R.id.get_codeBtn);
        // The countdown starts at 59, and one second of idling on the main looper moves it to 58.
        assertEquals("59s to resend", button.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("58s to resend", button.getText().toString());

        ((TextView) login.findViewById(R.id.VerificationCode_et)).setText(sms);
        login.findViewById(R.id.login_Btn).performClick();
        Waits.until(login::isFinishing);
        assertTrue(AppUtil.getLogin());
        assertEquals("3f9a6c2e-0d1b-4c8a-a7e5-5b6d7c8e9f01", AppUtil.getAccessCode());
        assertEquals(32, AppUtil.getLoginToken().length());
        assertEquals("已认证", AppUtil.getStatusStr());
        assertEquals("0", AppUtil.getDeviceNo());
        assertEquals(Rider.PHONE, AppUtil.getUserPhoneNum());
        assertTrue(Host.next() instanceof MainActivity);
    }

    @Test
    public void wrongInputIsRefusedAndANewUserIsSentToPayTheDeposit() throws Exception {
        Host.setUp();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.phoneNumber_et)).setText("1390013900");
        Thread.sleep(1000);
        login.findViewById(R.id.get_codeBtn).performClick();
        // Ten digits fail the phone check, so no keypad dialog is opened.
        assertEquals("Please enter a valid phone number", ShadowToast.getTextOfLatestToast());
        assertEquals(null, ShadowDialog.getLatestDialog());

        ((TextView) login.findViewById(R.id.phoneNumber_et)).setText("13900139000");
        Thread.sleep(1000);
        login.findViewById(R.id.get_codeBtn).performClick();
        Dialog keypad = ShadowDialog.getLatestDialog();
        // Adds one to the real code and wraps it within four digits. A code of 0041 becomes 42,
        // which the format below pads to "0042"; 9999 becomes "0000".
        String wrong = String.valueOf((Integer.parseInt(Code.getInstance().getCode()) + 1) % 10000);
        for (char digit : String.format("%4s", wrong).replace(' ', '0').toCharArray()) {
            keypad.findViewById(KEYS[digit - '0']).performClick();
        }
        assertEquals("Wrong code, please enter it again", ShadowToast.getTextOfLatestToast());
        // A wrong picture code sends no SMS, so the server holds no code for this phone.
        assertEquals(null, TestServer.ensure().lastSmsCode("13900139000"));

        // Four deletes clear the typed digits before the keypad is dismissed.
        for (int i = 0; i < 4; i++) {
            keypad.findViewById(R.id.layout_num_delete).performClick();
        }
        keypad.dismiss();
        String sms = requestCode(login, "13900139000");
        TextView code = login.findViewById(R.id.VerificationCode_et);
        // One more than the SMS code, wrapped to six digits, so it can never equal the real code.
        code.setText(String.valueOf((Integer.parseInt(sms) + 1) % 1000000));
        login.findViewById(R.id.login_Btn).performClick();
        Waits.until(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // After the server refuses the code, the field stays editable for another try.
        assertTrue(code.isEnabled());
        assertFalse(AppUtil.getLogin());

        code.setText(sms);
        ((CheckBox) login.findViewById(R.id.cb_Agreement)).setChecked(false);
        login.findViewById(R.id.login_Btn).performClick();
        // The toast is read without waiting, because the agreement check comes before any request.
        assertEquals("Please accept the user agreement first", ShadowToast.getTextOfLatestToast());
        ((CheckBox) login.findViewById(R.id.cb_Agreement)).setChecked(true);
        login.findViewById(R.id.login_Btn).performClick();
        Waits.until(login::isFinishing);
        assertEquals("未认证", AppUtil.getStatusStr());
        // A user who is not certified is sent to the deposit screen instead of the map.
        assertTrue(Host.next() instanceof DepositRechargeActivity);
    }
}
