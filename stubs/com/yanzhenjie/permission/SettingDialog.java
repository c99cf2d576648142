// Stand-in for AndPermission 1.0.x (the dialog AndPermission.defaultSettingDialog returns): sends the user to the app's settings.
package com.yanzhenjie.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import java.util.Locale;

/** The positive button opens the app's system settings page for result with the given request code. */
public class SettingDialog {

    private final AlertDialog.Builder builder;

    /**
     * The positive button's text cannot be changed here; the library's dialog also offers
     * setPositiveButton.
     */
    SettingDialog(final Activity activity, final int requestCode) {
        boolean zh = Locale.getDefault().getLanguage().equals("zh");
        builder = new AlertDialog.Builder(activity)
                .setCancelable(false)
                .setTitle(zh ? "权限申请失败" : "Permission refused")
                .setMessage(zh ? "请在设置中允许所需权限。" : "Please allow the permission in Settings.")
                .setPositiveButton(zh ? "去设置" : "Settings", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null));
                        activity.startActivityForResult(intent, requestCode);
                    }
                })
                .setNegativeButton(zh ? "取消" : "Cancel", null);
    }

    public SettingDialog setTitle(String title) {
        builder.setTitle(title);
        return this;
    }

    public SettingDialog setMessage(String message) {
        builder.setMessage(message);
        return this;
    }

    public SettingDialog setNegativeButton(String text, DialogInterface.OnClickListener listener) {
        builder.setNegativeButton(text, listener);
        return this;
    }

    public void show() {
        builder.show();
    }
}
