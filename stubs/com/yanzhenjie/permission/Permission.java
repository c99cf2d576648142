// Stand-in for AndPermission 1.0.x (the request builder returned by AndPermission.with): sends a runtime permission request.
package com.yanzhenjie.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * {@link #send()} answers at once through the activity's onRequestPermissionsResult when every
 * permission is held; offers the rationale listener a {@link Rationale} when the platform says
 * one should be shown; else asks the platform.
 */
public class Permission {

    private final Activity activity;
    private int requestCode;
    private String[] permissions = new String[0];
    private RationaleListener rationaleListener;

    Permission(Activity activity) {
        this.activity = activity;
    }

    public Permission requestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public Permission permission(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    public Permission rationale(RationaleListener listener) {
        this.rationaleListener = listener;
        return this;
    }

    public void send() {
        if (AndPermission.hasPermission(activity, permissions)) {
            answerNow();
            return;
        }
        if (rationaleListener != null) {
            for (String permission : permissions) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                    rationaleListener.showRequestPermissionRationale(requestCode, new Rationale() {
                        @Override
                        public void cancel() {
                            answerNow();
                        }

                        @Override
                        public void resume() {
                            ActivityCompat.requestPermissions(activity, permissions, requestCode);
                        }
                    });
                    return;
                }
            }
        }
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    /** Reports the permissions' current state without asking the user. */
    private void answerNow() {
        final String[] asked = permissions.clone();
        final int[] results = new int[asked.length];
        for (int i = 0; i < asked.length; i++) {
            results[i] = ContextCompat.checkSelfPermission(activity, asked[i]) == PackageManager.PERMISSION_GRANTED
                    ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        activity.onRequestPermissionsResult(requestCode, asked, results);
    }
}
