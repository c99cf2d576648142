/*
 * Reads the MIUI version name from a system property and checks whether the app may draw overlay
 * windows, choosing the check by API level. Both methods reach hidden platform APIs by reflection
 * and turn any failure into a fixed default instead of throwing.
 */
package com.prinonia.mintbike.utils.basics;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Binder;
import android.os.Build;
import android.provider.Settings;

import java.lang.reflect.Method;

/**
 * 厂商相关判断（小米的MIUI版本、悬浮窗权限）
 */
public class JudgeManufacturerUtils {

    private static final int OP_SYSTEM_ALERT_WINDOW = 24; // AppOpsManager.OP_SYSTEM_ALERT_WINDOW

    /**
     * MIUI版本名，如"V5"；非MIUI或读不到时为空字符串
     */
    public static String getProperty() {
        try {
            // SystemProperties is a hidden class, so it is looked up by name; the second argument
            // to get is the default returned when the property is unset.
            Class<?> properties = Class.forName("android.os.SystemProperties");
            Method get = properties.getMethod("get", String.class, String.class);
            return (String) get.invoke(null, "ro.miui.ui.version.name", "");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 是否允许显示悬浮窗
     */
    public static boolean isFloatWindowOpAllowed(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.canDrawOverlays(context);
        }
        // From API 19 to 22 checkOp is hidden, so it is invoked by reflection with code 24, and
        // any reflection or cast failure counts as not allowed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
                Method checkOp = AppOpsManager.class.getMethod("checkOp", int.class, int.class, String.class);
                int mode = (Integer) checkOp.invoke(manager, OP_SYSTEM_ALERT_WINDOW, Binder.getCallingUid(),
                        context.getPackageName());
                return mode == AppOpsManager.MODE_ALLOWED;
            } catch (Exception e) {
                return false;
            }
        }
        // Before API 19 no check is made and overlays are treated as allowed.
        return true;
    }
}
