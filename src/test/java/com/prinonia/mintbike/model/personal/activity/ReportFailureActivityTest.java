/*
 * Covers the fault report screen. The first test starts from the main map, where the position used
 * for uploads is written into static fields on Constants. It opens the report through the
 * call-customer dialog's cancel button and fills it in: two fault types from the grid, the bike
 * number from a scanned code, a remark, and a camera photo the app then crops. Finally it submits.
 * The second test builds the screen on its own and checks when submit becomes clickable and that
 * the remark stops at 140 characters.
 */
package com.prinonia.mintbike.model.personal.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.prinonia.mintbike.R;
import com.prinonia.mintbike.model.home.activity.MainActivity;
import com.prinonia.mintbike.model.home.activity.ScanQRCodeActivityNew;
import com.prinonia.mintbike.testing.Host;
import com.prinonia.mintbike.testing.Rider;
import com.prinonia.mintbike.testing.Waits;
import com.prinonia.mintbike.utils.constants.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** Reporting a fault: types, the bike's number, a remark, a photo, and the rider's position from the map. */
@RunWith(RobolectricTestRunner.class)
public class ReportFailureActivityTest {

    @Test
    public void faultWithTypesScannedNumberRemarkAndPhotoIsReportedFromTheMap() throws Exception {
        Host.setUp();
        Host.logIn(Rider.PHONE);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Waits until bike markers appear, showing the map has loaded before the position is
        // checked.
        Waits.until(() -> !Rider.markers(Rider.map(main.get()), "BicycleListBean").isEmpty());
        main.get().findViewById(R.id.MainCallCustomerBtn).performClick();
        // Cancelling the call dialog opens the report screen, which Host.next returns below.
        ShadowDialog.getLatestDialog().findViewById(R.id.call_cancelBtn).performClick();
        main.pause().stop(); // the report screen covers the map
        // The report's position is read from static fields on Constants set by the main screen;
        // these are the coordinates expected there, to within 1e-6.
        assertEquals(30.2741, Constants.latitudeForUpload, 1e-6);
        assertEquals(120.1551, Constants.lontitudeForUpload, 1e-6);
        ReportFailureActivity report = (ReportFailureActivity) Host.next();

        GridView types = report.findViewById(R.id.single_choice_view);
        // Two types are ticked; the grid keeps more than one selection.
        types.getChildAt(0).performClick();
        types.getChildAt(2).performClick();
        report.findViewById(R.id.iv_scanning).performClick();
        Intent scan = shadowOf(report).getNextStartedActivityForResult().intent;
        ScanQRCodeActivityNew scanner = Robolectric.buildActivity(ScanQRCodeActivityNew.class, scan).setup().get();
        scanner.onScanQRCodeSuccess("ba0eb38b6"); // the camera reads the bike's code
        shadowOf(report).receiveResult(scan, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        // With types ticked and the scanned nine-character number filled in, submit is enabled.
        assertTrue(report.findViewById(R.id.btn_submit).isClickable());
        ((EditText) report.findViewById(R.id.ed_suggestion)).setText("车铃坏了");
        // The counter shows the remark's four characters out of 140.
        assertEquals("4/140", ((TextView) report.findViewById(R.id.tv_sugestion_count)).getText().toString());

        report.findViewById(R.id.img_btn_picture).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_Photograph).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(report).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri shot = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT); // the app's file provider: its cache
        // The shot is written under the external cache with the URI's last path segment, so the
        // app finds a real image where it told the camera to write.
        Rider.picture(new FileOutputStream(new File(report.getExternalCacheDir(), shot.getLastPathSegment())));
        shadowOf(report).receiveResult(camera.intent, Activity.RESULT_OK, null);
        ShadowActivity.IntentForResult crop = shadowOf(report).getNextStartedActivityForResult();
        // After the shot the app asks for a crop with the camera's crop action.
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        Rider.picture(new FileOutputStream(((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadowOf(report).receiveResult(crop.intent, Activity.RESULT_OK, null);

        report.findViewById(R.id.btn_submit).performClick();
        Waits.until(report::isFinishing);
        assertEquals("故障已提交，感谢您的反馈", ShadowToast.getTextOfLatestToast());
        // The photo upload went through as well: its failure toast was never shown.
        assertFalse(ShadowToast.showedToast("Could not upload the fault photo"));
    }

    @Test
    public void submitNeedsATypeAndNineCharactersAndTheRemarkStopsAt140() throws Exception {
        Host.setUp();
        ReportFailureActivity report = Robolectric.buildActivity(ReportFailureActivity.class).setup().get();
        GridView types = report.findViewById(R.id.single_choice_view);
        EditText number = report.findViewById(R.id.ed_coding);
        TextView submit = report.findViewById(R.id.btn_submit);
        number.setText("ba0eb38b6");
        // A nine-character number alone does not enable submit; a type is also needed.
        assertFalse(submit.isClickable());
        types.getChildAt(4).performClick();
        assertTrue(submit.isClickable());
        // Eight characters disable it again.
        number.setText("ba0eb38b");
        assertFalse(submit.isClickable());
        // Spaces around nine characters still enable it, so the length check ignores surrounding
        // spaces.
        number.setText(" ba0eb38b6 ");
        assertTrue(submit.isClickable());
        types.getChildAt(4).performClick(); // unchecked again: no type left
        assertFalse(submit.isClickable());

        EditText remark = report.findViewById(R.id.ed_suggestion);
        // Builds 140 copies of one character by replacing the NUL characters of a new char array.
        remark.setText(new String(new char[140]).replace('\0', '好'));
        remark.setSelection(140);
        // Inserting a 141st character is dropped, so the length stays 140 and the counter reads
        // 140/140.
        remark.getText().insert(140, "!");
        assertEquals(140, remark.length());
        assertEquals("140/140", ((TextView) report.findViewById(R.id.tv_sugestion_count)).getText().toString());
    }
}
