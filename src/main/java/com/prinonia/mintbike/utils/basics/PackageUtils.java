/*
 * Returns the app's own versionName from PackageManager, or an empty string when the package
 * lookup fails.
 */
package com.prinonia.mintbike.utils.basics;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 应用包信息
 */
public class PackageUtils {

    /**
     * 版本名，取不到时为空字符串
     */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
