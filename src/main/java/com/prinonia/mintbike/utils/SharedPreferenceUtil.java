/*
 * Wraps Android SharedPreferences in static helpers over three app-private preference files: a
 * default file for typed string, boolean and int values, a city file that holds only strings, and
 * a user-info file that this class only clears. Each call looks the file up by name through the
 * passed Context, so no state is kept here. Writes use apply(), which updates the in-memory copy
 * at once and saves to disk in the background.
 */
package com.prinonia.mintbike.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferenceUtil {

    private static final String DEFAULT_SHARED = "default_app";
    /**
     * Every file here is opened private to the app; getCityInfo and setCityInfo pass the same mode
     * directly instead of through this constant.
     */
    private static final int SHARED_MODE = Context.MODE_PRIVATE;

    /**
     * Nothing in this class writes to this file; clearUserInfo only empties it.
     */
    private static final String USER_INFO_SHARED = "user_info_shared";

    public static final String LAST_VERSION_CODE = "last_version_code";

    public static  final String FIRST_LOAD_APP = "first_load_app";

    public static final String CITY_INFO_SHARED = "city_info_shared";// 城市信息
    public static final String LOCATION_CITY_NAME = "location_city_name";
    public static final String LOCATION_CITY_ID = "location_city_id";
    public static final String LOCATION_CITY_LAT = "location_city_latitude";
    public static final String LOCATION_CITY_LNG = "location_city_longitude";

    public static final String APP_LAUNCH_IMG = "app_launch_img";//app 启动页面

    /**
     * 获取城市相关信息
     */
    public static String getCityInfo(Context context, String key, String defValue) {
        SharedPreferences sp = context.getSharedPreferences(CITY_INFO_SHARED, Context.MODE_PRIVATE);
        return sp.getString(key, defValue);
    }

    public static void setCityInfo(Context context, String key, String value) {
        SharedPreferences sp = context.getSharedPreferences(CITY_INFO_SHARED, Context.MODE_PRIVATE);
        sp.edit().putString(key, value).apply();
    }

    /**
     * The set and get overloads are picked by the type of the value or default, and all share the
     * default file. Reading a key with another type than it was written with (for example set as
     * int, then get with a boolean default) makes SharedPreferences throw ClassCastException.
     */
    public static void set(Context ctx, String key, String s) {
        SharedPreferences sp = ctx.getSharedPreferences(DEFAULT_SHARED, SHARED_MODE);
        sp.edit().putString(key, s).apply();
    }

    public static void set(Context ctx, String key, boolean b) {
        SharedPreferences sp = ctx.getSharedPreferences(DEFAULT_SHARED, SHARED_MODE);
        sp.edit().putBoolean(key, b).apply();
    }

    public static void set(Context ctx, String key, int i) {
        SharedPreferences sp = ctx.getSharedPreferences(DEFAULT_SHARED, SHARED_MODE);
        sp.edit().putInt(key, i).apply();
    }

    public static boolean get(Context ctx, String key, boolean b) {
        SharedPreferences sp = ctx.getSharedPreferences(DEFAULT_SHARED, SHARED_MODE);
        return sp.getBoolean(key, b);
    }

    public static String get(Context ctx, String key, String s) {
        SharedPreferences sp = ctx.getSharedPreferences(DEFAULT_SHARED, SHARED_MODE);
        return sp.getString(key, s);
    }

    public static int get(Context ctx, String key, int i) {
        SharedPreferences sp = ctx.getSharedPreferences(DEFAULT_SHARED, SHARED_MODE);
        return sp.getInt(key, i);
    }

    public static void clearUserInfo(Context ctx) {
        SharedPreferences sp = ctx.getSharedPreferences(USER_INFO_SHARED, SHARED_MODE);
        sp.edit().clear().apply();
    }

    /**
     * Removes every key in the city file, including the LOCATION_CITY_* entries, and leaves the
     * default file untouched.
     */
    public static void clearCityInfo(Context ctx) {
        SharedPreferences sp = ctx.getSharedPreferences(CITY_INFO_SHARED, SHARED_MODE);
        sp.edit().clear().apply();
    }
}
