/*
 * Checks how three pay screens react to a WeChat pay response. Each check builds the screen and
 * sends a PayResp through the SDK's message channel, addressed to WXPayEntryActivity. It then
 * starts that entry screen with Host.next, waits for the expected toast, and records whether the
 * pay screen finished before destroying it. The deposit screens consult the server even on ERR_OK,
 * so with no paid order they show the server's message and stay open. In these tests only the
 * wallet recharge screen closes, and only on ERR_OK. Each test logs in its own seeded rider.
 */
package com.prinonia.mintbike.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;

import com.prinonia.mintbike.R;
import com.prinonia.mintbike.model.home.activity.DepositRechargeActivity;
import com.prinonia.mintbike.model.personal.activity.ChargeDepositActivity;
import com.prinonia.mintbike.model.personal.activity.WalletRechargeActivity;
import com.prinonia.mintbike.testing.Host;
import com.prinonia.mintbike.testing.Waits;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** WeChat's pay result comes to WXPayEntryActivity, which hands it to the pay screen that asked. */
@RunWith(RobolectricTestRunner.class)
public class WXPayEntryActivityTest {

    @Test
    public void payResultReachesTheScreenThatAsked() throws Exception {
        Host.setUp();
        Host.logIn("13900000004");
        // the deposit screens ask the server, which has no paid WeChat order
        assertFalse(answer(DepositRechargeActivity.class, BaseResp.ErrCode.ERR_OK, "没有支付订单"));
        // Even an error code brings the same server message on this screen, so the server is
        // consulted whatever errCode says.
        assertFalse(answer(ChargeDepositActivity.class, BaseResp.ErrCode.ERR_COMM, "没有支付订单"));
        // The recharge screen, by contrast, toasts its own failure string for ERR_COMM.
        assertFalse(answer(WalletRechargeActivity.class, BaseResp.ErrCode.ERR_COMM, text(R.string.payment_failure)));
    }

    @Test
    public void cancelledOrPaidAsEachScreenSays() throws Exception {
        Host.setUp();
        Host.logIn("13900000005");
        // A cancel gets a local string on every screen, and the recharge screen uses a different
        // one from the deposit screens.
        assertFalse(answer(DepositRechargeActivity.class, BaseResp.ErrCode.ERR_USER_CANCEL, text(R.string.user_cancel_pay)));
        assertFalse(answer(ChargeDepositActivity.class, BaseResp.ErrCode.ERR_USER_CANCEL, text(R.string.user_cancel_pay)));
        assertFalse(answer(WalletRechargeActivity.class, BaseResp.ErrCode.ERR_USER_CANCEL, text(R.string.cancel_the_payment)));
        // the recharge screen takes WeChat's word for a payment
        assertTrue(answer(WalletRechargeActivity.class, BaseResp.ErrCode.ERR_OK, text(R.string.payment_success)));
    }

    /**
     * The string is resolved from the application so it matches the text the screens toast.
     */
    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /**
     * Opens the pay screen, plays WeChat answering the payment through its SDK's channel, waits for
     * the screen's toast, and leaves the screen; returns whether the screen closed itself.
     */
    private static boolean answer(Class<? extends Activity> screen, int errCode, String toast) {
        // setup() brings the pay screen to the resumed state before any response is sent.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen).setup();
        Activity pay = controller.get();
        // The reset stops an earlier toast, from this screen's start or a previous call, from
        // satisfying the wait below.
        ShadowToast.reset();
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        Bundle bundle = new Bundle();
        // The response fields go into the bundle through PayResp's own toBundle, the form the
        // entry screen receives.
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        // The message is addressed to the app's own package and WXPayEntryActivity, so send leaves
        // a start of that screen for Host.next to pick up.
        args.targetPkgName = pay.getPackageName();
        args.targetClassName = WXPayEntryActivity.class.getName();
        args.content = "weixin://pay";
        args.bundle = bundle;
        assertTrue(MMessageActV2.send(pay, args));
        Activity entry = Host.next();
        // The entry screen only passes the result on: it must already be finishing once setup
        // returns.
        assertTrue(entry instanceof WXPayEntryActivity && entry.isFinishing());
        // The toast comes from the pay screen, possibly after a server reply, hence the wait.
        Waits.until(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
        // Read before the controller tears the screen down, so the value reflects only the
        // screen's own finish.
        boolean finished = pay.isFinishing();
        controller.pause().stop().destroy();
        return finished;
    }
}
