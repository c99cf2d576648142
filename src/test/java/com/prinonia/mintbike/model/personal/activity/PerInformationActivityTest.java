/*
 * Exercises the profile screen and the certification screen. The profile starts read-only. The
 * title's right button first enables editing; pressed again, it validates and saves, after which
 * its label goes back to Edit. The avatar flow runs as two results fed back by hand: a pick from
 * the album, then a crop whose output path the app chooses. Rider.picture writes a real image to
 * each path so the app has something to decode. Saved values are checked by asking the host's user
 * service directly rather than by reading the screen.
 */
package com.prinonia.mintbike.model.personal.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.prinonia.mintbike.R;
import com.prinonia.mintbike.finals.Url;
import com.prinonia.mintbike.model.home.activity.CertificationActivity;
import com.prinonia.mintbike.model.home.activity.DepositRechargeActivity;
import com.prinonia.mintbike.testing.Host;
import com.prinonia.mintbike.testing.Rider;
import com.prinonia.mintbike.testing.Waits;
import com.prinonia.mintbike.utils.basics.AppUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** The profile: details, editing nickname, phone and avatar; the status leading to the deposit; certification. */
@RunWith(RobolectricTestRunner.class)
public class PerInformationActivityTest {

    @Test
    public void profileIsEditedWithAnAlbumAvatarAndTheStatusLeadsToTheDeposit() throws Exception {
        Host.setUp();
        Host.logIn("13900000002");
        PerInformationActivity profile = Robolectric.buildActivity(PerInformationActivity.class).setup().get();
        EditText nick = profile.findViewById(R.id.tx_UserNickName), phone = profile.findViewById(R.id.tx_Phone);
        // The profile is fetched asynchronously; a non-empty nickname shows the details have been
        // filled in.
        Waits.until(() -> nick.length() > 0);
        Host.show(profile);
        assertEquals("用户0002", nick.getText().toString());
        assertEquals("13900000002", phone.getText().toString());
        TextView status = profile.findViewById(R.id.tx_StatusStr);
        // An uncertified rider's status reads "not certified" in Chinese and is drawn in the red
        // text colour.
        assertEquals("未认证", status.getText().toString());
        assertEquals(profile.getResources().getColor(R.color.color_text_red), status.getCurrentTextColor());

        // First press of the title button switches the fields into edit mode.
        profile.findViewById(R.id.title_right_tv).performClick();
        assertTrue(nick.isEnabled());
        profile.findViewById(R.id.img_HeadPhoto).performClick();
        // The popup's btn_camera starts a pick from the album, as the next assertion checks.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_camera).performClick();
        ShadowActivity.IntentForResult album = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, album.intent.getAction());
        File picked = new File(profile.getCacheDir(), "album.jpg");
        Rider.picture(new FileOutputStream(picked));
        // Robolectric runs no picker, so the result is delivered by hand with a file URI to a real
        // JPEG in the cache.
        shadowOf(profile).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // The app answers the pick by starting a crop that writes to the path in EXTRA_OUTPUT; the
        // picture is written there before RESULT_OK is returned with no data.
        ShadowActivity.IntentForResult crop = shadowOf(profile).getNextStartedActivityForResult();
        Rider.picture(new FileOutputStream(((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadowOf(profile).receiveResult(crop.intent, Activity.RESULT_OK, null);

        nick.setText("小王");
        phone.setText("13900000012");
        profile.findViewById(R.id.title_right_tv).performClick();
        // Saving runs asynchronously; the wait ends when the title label is back to Edit, after
        // which the stored record is fetched.
        Waits.until(() -> "Edit".contentEquals(((TextView) profile.findViewById(R.id.title_right_tv)).getText()));
        // Reads the record straight from the user service by the access code, so the assertions
        // check what was stored, not what the screen shows.
        JsonObject saved = Host.call(Url.BaseUrlCenter + "GetUserInfoDetailByUserGuid?UserGuid=" + AppUtil.getAccessCode(), null)
                .getAsJsonObject("ResObject");
        assertEquals("小王", saved.get("UserNickName").getAsString());
        assertEquals("13900000012", saved.get("Phone").getAsString());
        // Only the extension is checked; the rest of the photo URL is not fixed here.
        assertTrue(saved.get("PhotoUrl").getAsString().endsWith(".jpg"));

        // Without certification the status row opens the deposit recharge screen and closes the
        // profile.
        status.performClick();
        assertTrue(profile.isFinishing());
        assertEquals(DepositRechargeActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void takingAPhotoAsksForTheStorageItWritesTo() throws Exception {
        Host.setUp();
        Host.logIn("13900000004");
        // Storage writes are denied so that taking a photo has to ask for them.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PerInformationActivity profile = Robolectric.buildActivity(PerInformationActivity.class).setup().get();
        profile.findViewById(R.id.title_right_tv).performClick();
        profile.findViewById(R.id.img_HeadPhoto).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_Photograph).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(profile).getLastRequestedPermission();
        // The storage permission sits at index 1 of the request, so the request holds at least two
        // permissions; only this one is checked.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked.requestedPermissions[1]);
    }

    @Test
    public void savingChecksThePhoneAndHintsAtTheNicknameLength() throws Exception {
        Host.setUp();
        Host.logIn("13900000003");
        PerInformationActivity profile = Robolectric.buildActivity(PerInformationActivity.class).setup().get();
        EditText nick = profile.findViewById(R.id.tx_UserNickName), phone = profile.findViewById(R.id.tx_Phone);
        Waits.until(() -> nick.length() > 0);
        // Before edit mode, filling in a 20-character nickname raises no hint.
        nick.setText("12345678901234567890");
        assertFalse(ShadowToast.showedToast("A nickname has at most 20 characters")); // not while only shown

        profile.findViewById(R.id.title_right_tv).performClick();
        // In edit mode the same 20 characters raise the length hint, so the hint appears on
        // reaching 20, not only above it.
        nick.setText("12345678901234567890");
        assertEquals("A nickname has at most 20 characters", ShadowToast.getTextOfLatestToast());
        // Ten digits, one short of the eleven in the numbers used elsewhere, fail the phone check;
        // the save is refused and the title stays on Save, still in edit mode.
        phone.setText("1390000000");
        profile.findViewById(R.id.title_right_tv).performClick();
        assertEquals("Please enter a valid phone number", ShadowToast.getTextOfLatestToast());
        assertEquals("Save", ((TextView) profile.findViewById(R.id.title_right_tv)).getText().toString());
    }

    @Test
    public void certificationChecksTheIdNumberAndCertifies() throws Exception {
        Host.setUp();
        Host.logIn("13900000009");
        CertificationActivity certification = Robolectric.buildActivity(CertificationActivity.class).setup().get();
        ((TextView) certification.findViewById(R.id.et_certification_name)).setText("李雷");
        ((TextView) certification.findViewById(R.id.et_certification_id_number)).setText("33010619900101123");
        // A 17-character ID number is rejected.
        certification.findViewById(R.id.btn_certification_submit).performClick();
        // The toast is asserted straight after the click with no wait, so the check and its
        // message happen within the click.
        assertEquals("Please enter a valid ID card number", ShadowToast.getTextOfLatestToast());
        ((TextView) certification.findViewById(R.id.et_certification_id_number)).setText("33010619900101123X");
        // Eighteen characters ending in X pass, and the rider is certified within the same click.
        certification.findViewById(R.id.btn_certification_submit).performClick();
        assertEquals("Verified", ShadowToast.getTextOfLatestToast());
        // The certified status is stored through AppUtil, where the profile's status row reads it.
        assertEquals("已认证", AppUtil.getStatusStr());
        assertTrue(certification.isFinishing());
    }
}
