// Stand-in for AndPermission 1.0.x (the dialog AndPermission.rationaleDialog returns): explains a request before asking again.
package com.yanzhenjie.permission;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.Locale;

public class RationaleDialog {

    private final AlertDialog.Builder builder;

    /**
     * Title, message and buttons are fixed here, picked by locale; the library's dialog also lets
     * the caller set them.
     */
    RationaleDialog(Context context, final Rationale rationale) {
        boolean zh = Locale.getDefault().getLanguage().equals("zh");
        builder = new AlertDialog.Builder(context)
                .setCancelable(false)
                .setTitle(zh ? "权限申请" : "Permission needed")
                .setMessage(zh ? "没有此权限无法继续，请允许。" : "The app cannot go on without this permission. Please allow it.")
                .setPositiveButton(zh ? "继续" : "Continue", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        rationale.resume();
                    }
                })
                .setNegativeButton(zh ? "取消" : "Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        rationale.cancel();
                    }
                });
    }

    public void show() {
        builder.show();
    }
}
