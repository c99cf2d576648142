/*
 * Drives the personal centre and the screens reached from it: profile, wallet, trips, invitation,
 * user guide, settings and the power-bank screens. Most tests log in through the host, build a
 * screen with Robolectric and tap its views. They then check the next started activity through the
 * next helper or Host.next, and use Waits.until wherever the screen talks to the server. The
 * power-bank row decides by the rider's binding. With no bank bound it asks through a dialog
 * before opening the binding screen; with one bound it opens the power-bank screen. WeChat's
 * answers are replayed through fromWeChat, which builds the intent the SDK accepts.
 */
package com.prinonia.mintbike.model.personal.activity;

import static com.prinonia.mintbike.testing.Rider.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.prinonia.mintbike.R;
import com.prinonia.mintbike.finals.Url;
import com.prinonia.mintbike.model.home.activity.LoginActivity;
import com.prinonia.mintbike.model.home.activity.MainActivity;
import com.prinonia.mintbike.model.home.activity.ScanQRCodeActivityNew;
import com.prinonia.mintbike.testing.Host;
import com.prinonia.mintbike.testing.Rider;
import com.prinonia.mintbike.testing.Waits;
import com.prinonia.mintbike.utils.basics.AppUtil;
import com.prinonia.mintbike.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The personal centre and the screens it leads to: power bank, settings, user guide, invitation. */
@RunWith(RobolectricTestRunner.class)
public class PersonalCenterActivityTest {

    @Test
    public void centreShowsTheRidersFiguresAndEachRowOpensItsScreen() throws Exception {
        Host.setUp();
        Host.logIn(Rider.PHONE);
        Rider.reportRide("5a7c2e8f4", "4", 30.28250, 120.15700); // charging ride of about 1 km on the e-bike
        // The centre is shown only after openCentre sees the cycling figure, so all four figures
        // below are read after the server answered.
        PersonalCenterActivity centre = Host.show(openCentre());
        assertEquals("1.0km", text(centre, R.id.tx_cu_cycling));
        assertEquals("0.20kg", text(centre, R.id.tx_ar_saving));
        assertEquals("30.02cal", text(centre, R.id.tx_sp_achievement));
        assertEquals("10.01", text(centre, R.id.tv_power_value));

        // Rows and screens are paired by index; each click's started activity is consumed by next,
        // so the loop checks them strictly in order.
        int[] rows = {R.id.btn_head_portrait, R.id.rl_me_wallet, R.id.rl_my_trip, R.id.rl_invite_friends, R.id.rl_user_guide, R.id.rl_settings};
        Class<?>[] screens = {PerInformationActivity.class, MyWalletActivity.class, MyTripActivity.class,
                InviteFriendsActivity.class, UserGuideActivity.class, SettingActivity.class};
        for (int i = 0; i < rows.length; i++) {
            centre.findViewById(rows[i]).performClick();
            assertEquals(screens[i].getName(), next(centre));
        }
        // With no bank bound, the row opens a dialog first; its btn_sureExit leads to the binding
        // screen.
        centre.findViewById(R.id.rl_battery_charging).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_sureExit).performClick();
        assertEquals(BindingChargingTreasureActivity.class.getName(), next(centre));
    }

    @Test
    public void powerBankIsBoundByScanShownAndUnbound() throws Exception {
        Host.setUp();
        Host.logIn(Rider.PHONE);
        PersonalCenterActivity centre = openCentre();
        centre.findViewById(R.id.rl_battery_charging).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_sureExit).performClick();
        Activity binding = Host.next();

        binding.findViewById(R.id.title_right_iv).performClick();
        // The binding screen starts the scanner for a result; the scanner is built from that same
        // intent so its result can be handed back below.
        Intent scan = shadowOf(binding).getNextStartedActivityForResult().intent;
        ScanQRCodeActivityNew scanner = Robolectric.buildActivity(ScanQRCodeActivityNew.class, scan).setup().get();
        scanner.onScanQRCodeSuccess("pb0000002"); // the camera reads the power bank's code
        assertTrue(scanner.isFinishing());
        // Returns the scanner's result code and intent to the binding screen, as the system does
        // when the scanner finishes.
        shadowOf(binding).receiveResult(scan, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        assertEquals("pb0000002", text(binding, R.id.ed_power_bank));
        // Binding is sent to the server; on success the screen closes and opens the power-bank
        // screen, which Host.next returns.
        binding.findViewById(R.id.btn_power_bank).performClick();
        Waits.until(binding::isFinishing);
        assertEquals("Power bank bound", ShadowToast.getTextOfLatestToast());
        Activity bank = Host.next();
        // The power-bank screen fetches its number asynchronously, hence the wait.
        Waits.until(() -> text(bank, R.id.tv_charging_treasure_number).equals("pb0000002"));
        // A fresh centre picks up the new binding, so the row now opens the power-bank screen
        // directly with no dialog.
        centre = openCentre();
        centre.findViewById(R.id.rl_battery_charging).performClick();
        assertEquals(PowerBankActivity.class.getName(), next(centre));

        bank.findViewById(R.id.title_right_tv).performClick();
        // Unbinding also asks through a dialog before anything is sent.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_sureExit).performClick();
        Waits.until(bank::isFinishing);
        // The toast says, in Chinese, that the unbinding succeeded.
        assertEquals("解除成功", ShadowToast.getTextOfLatestToast());
        centre = openCentre();
        centre.findViewById(R.id.rl_battery_charging).performClick();
        // After unbinding, the row opens the dialog again, this time offering Bind.
        assertEquals("Bind", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.btn_sureExit)).getText().toString());
    }

    @Test
    public void bindRefusesAnEmptyNumberAndOneBoundToAnotherRider() throws Exception {
        Host.setUp();
        Host.logIn("13900000005");
        // Binds pb0000003 to another rider first, so the later attempt collides with an existing
        // binding.
        Host.call(Url.BaseUrlCenter + "BindPowerBank", "{\"PowerBank\":\"pb0000003\"}");
        Host.logIn(Rider.PHONE);
        BindingChargingTreasureActivity binding = Robolectric.buildActivity(BindingChargingTreasureActivity.class).setup().get();
        // An empty field is refused with a toast straight away, before any request.
        binding.findViewById(R.id.btn_power_bank).performClick();
        assertEquals("Please enter the power bank number", ShadowToast.getTextOfLatestToast());

        ((TextView) binding.findViewById(R.id.ed_power_bank)).setText(" pb0000003 ");
        binding.findViewById(R.id.btn_power_bank).performClick();
        // Two toasts means the empty-field one plus the server's answer, so waiting on the count
        // is waiting for that answer.
        Waits.until(() -> ShadowToast.shownToastCount() == 2);
        // The server reports, in Chinese, that this power bank is already bound.
        assertEquals("此充电宝已绑定", ShadowToast.getTextOfLatestToast());
        binding.findViewById(R.id.btn_power_bank).performClick(); // the same number again: asked of the server again
        // A third toast shows the refused number is asked again each time rather than remembered.
        Waits.until(() -> ShadowToast.shownToastCount() == 3);
        assertFalse(binding.isFinishing());
    }

    @Test
    public void aRefusedUnbindKeepsTheScreenAndThePowerBankRowWaitsForTheFigures() throws Exception {
        Host.setUp();
        Host.logIn("13900000006"); // no power bank bound
        PowerBankActivity bank = Robolectric.buildActivity(PowerBankActivity.class).setup().get();
        bank.findViewById(R.id.title_right_tv).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_sureExit).performClick();
        // The server answers, in Chinese, that no power bank is bound, and the screen stays open.
        Waits.until(() -> "您没有绑定充电宝".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(bank.isFinishing());

        AppUtil.saveLoginToken("lapsed"); // the rider's login runs out: the centre's figures fail
        // The centre is built after the token is replaced, so its request for the figures is the
        // one that fails.
        PersonalCenterActivity centre = Robolectric.buildActivity(PersonalCenterActivity.class).setup().get();
        Waits.until(() -> shadowOf(centre).peekNextStartedActivity() != null); // the app goes back to log in
        centre.findViewById(R.id.rl_battery_charging).performClick(); // without the figures the row waits, and the screen stays
        assertFalse(centre.isFinishing());
    }

    @Test
    public void settingsSwitchTheLanguageBothWaysAndLogOut() throws Exception {
        Host.setUp();
        Host.logIn(Rider.PHONE);
        // Each pair holds the language row's label and the settings title expected in that
        // language; English comes last so the logout toast below is in English.
        for (String[] language : new String[][]{{"简体中文", "设置"}, {"English", "Settings"}}) {
            SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
            settings.findViewById(R.id.rl_choose_language).performClick();
            Activity choose = Host.next();
            // rl_englist picks English and rl_chinese picks Chinese.
            choose.findViewById(language[0].equals("English") ? R.id.rl_englist : R.id.rl_chinese).performClick();
            assertEquals(language[0], text(settings, R.id.tv_setting_language));
            assertTrue(choose.isFinishing());
            Intent main = shadowOf(choose).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
            // The main screen is started with a cleared task, so the screens already open are
            // dropped and rebuilt in the chosen language.
            assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK, main.getFlags());
            // A new settings screen is needed because the first one was built before the switch.
            SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
            assertEquals(language[1], text(again, R.id.title_tv));
        }

        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.tv_out_log).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_sureExit).performClick();
        // Logging out clears both the login flag and the access code.
        assertFalse(AppUtil.getLogin());
        assertEquals("", AppUtil.getAccessCode());
        assertEquals("Logged out", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), next(settings));
    }

    @Test
    public void userGuideShowsTheVersionHelpPagesFaultReportAndCallsService() throws Exception {
        Host.setUp();
        UserGuideActivity guide = Robolectric.buildActivity(UserGuideActivity.class).setup().get();
        assertEquals("Version: V1.0", text(guide, R.id.id_app_version));
        int[] rows = {R.id.rl_user_guide_no_lock, R.id.rl_user_guide_deposit_instructions, R.id.rl_btn_user_guide_top_up_instructions};
        String[] titles = {"Cannot unlock", "About the deposit", "About recharging"};
        // Rows and titles are paired by index; each row opens a help page whose title is read from
        // the activity Host.next returns.
        for (int i = 0; i < rows.length; i++) {
            guide.findViewById(rows[i]).performClick();
            assertEquals(titles[i], text(Host.next(), R.id.title_tv));
        }
        guide.findViewById(R.id.rl_failure_report).performClick();
        assertEquals(ReportFailureActivity.class.getName(), next(guide));
        guide.findViewById(R.id.btn_user_guide_call).performClick();
        // Confirming the call dialog first asks for CALL_PHONE instead of dialling.
        ShadowDialog.getLatestDialog().findViewById(R.id.call_sureBtn).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(guide).getLastRequestedPermission();
        assertEquals(Manifest.permission.CALL_PHONE, asked.requestedPermissions[0]);
        // The callback is then invoked by hand with result 0, PackageManager.PERMISSION_GRANTED;
        // the shadow grant keeps any later permission check in line with it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE); // the rider allows it
        guide.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{0});
        Intent call = shadowOf(guide).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:4000000000", call.getDataString());
    }

    @Test
    public void invitationNeedsWeChatAndWeChatsAnswerIsToldToTheUser() throws Exception {
        Host.setUp();
        InviteFriendsActivity invite = Robolectric.buildActivity(InviteFriendsActivity.class).setup().get();
        for (int row : new int[]{R.id.id_ll_share_toFriends, R.id.id_ll_share_toFriendsLine}) {
            // Toasts are cleared before each row so the assertion reads that row's own toast.
            ShadowToast.reset();
            invite.findViewById(row).performClick();
            assertEquals("Please install WeChat first", ShadowToast.getTextOfLatestToast());
        }
        // Neither share row started an activity without WeChat.
        assertNull(shadowOf(invite).getNextStartedActivity());

        // Codes and messages are paired by index; each builds the WeChat entry screen from a reply
        // carrying that code, and it toasts and finishes.
        int[] codes = {BaseResp.ErrCode.ERR_OK, BaseResp.ErrCode.ERR_USER_CANCEL, BaseResp.ErrCode.ERR_SENT_FAILED};
        String[] told = {"Shared", "Sharing cancelled", "Sharing failed"};
        for (int i = 0; i < codes.length; i++) {
            WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, fromWeChat(codes[i])).setup().get();
            assertEquals(told[i], ShadowToast.getTextOfLatestToast());
            assertTrue(entry.isFinishing());
        }
    }

    /** The intent WeChat sends back after a share, signed as the SDK checks it. */
    private static Intent fromWeChat(int errCode) {
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = errCode;
        Bundle extras = new Bundle();
        // Writes the response's fields, errCode among them, into the extras the entry screen
        // decodes.
        resp.toBundle(extras);
        // The same content, SDK version and package go into both the extras and the checksum; if
        // one changed without the other, the SDK's check of the intent would not match.
        String content = "weixin://sendresp", wechat = "com.tencent.mm";
        return new Intent().putExtras(extras).putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content).putExtra("_mmessage_sdkVersion", 0x27000d00)
                .putExtra("_mmessage_appPackage", wechat)
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, 0x27000d00, wechat));
    }

    /**
     * Waits until the cycling figure ends in km, which shows the centre's figures have arrived;
     * tests that need those figures open the centre through here.
     */
    private static PersonalCenterActivity openCentre() {
        PersonalCenterActivity centre = Robolectric.buildActivity(PersonalCenterActivity.class).setup().get();
        Waits.until(() -> text(centre, R.id.tx_cu_cycling).endsWith("km"));
        return centre;
    }

    /**
     * Consumes the next started activity, so consecutive calls read successive starts; it throws
     * NullPointerException if nothing was started.
     */
    private static String next(Activity from) {
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }
}
