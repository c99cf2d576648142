/*
 * Keeps login, unlock, booking and riding state in a key-value store through static save/get pairs
 * that call XPrefrence with private key constants, so no value is held in fields of this class.
 * Login results (token, access code, phone number, status) and booking results (address, bike
 * number, time, guid) sit under separate keys. removeReservationData and removeDataAfterLoginout
 * delete or reset groups of them. Besides storage it offers Context-based checks: whether an
 * active network is available and whether a named service is running. It also offers a pattern
 * check for mobile numbers.
 */
package com.prinonia.mintbike.utils.basics;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.prinonia.mintbike.utils.prefrence.XParseException;
import com.prinonia.mintbike.utils.prefrence.XPrefrence;
import com.prinonia.mintbike.utils.string.StringUtil;

import java.util.List;

/**
 * AppUtil
 * <p/>
 * 平台的工具类管理
 */
public class AppUtil {
    /**
     * Keys under which values go into XPrefrence; each getter and setter pair must use the same
     * key, and the cleanup methods at the end refer to several of them directly.
     */
    private static final String KEY_PLAYERGUID = "KEY_PLAYERGUID";// guid
    private static final String KEY_AVATARURL = "KEY_AVATARURL";// 头像
    private static final String KEY_SAVE_STATUSFORREOPENLOCK = "KEY_SAVE_STATUSFORREOPENLOCK";// 用于在登录时判断是否在骑行状态

    private static final String KEY_SAVE_BICYCLETYPENAME = "KEY_SAVE_BICYCLETYPENAME";// 车型类别
    private static final String KEY_USER_PHONE_NUM = "KEY_USER_PHONE_NUM";// 手机号 登录获得
    private static final String KEY_USER_NAME = "KEY_USER_NAME";

    private static final String KEY_ELECTRICQUANTITYDESC = "KEY_ELECTRICQUANTITYDESC";// 是否显示电量

    private static final String KEY_LOGIN = "KEY_LOGIN";// 是否登录过
    private static final String KEY_LOGIN_TOKEN = "KEY_LOGIN_TOKEN";// 登录获得的token

    private static final String KEY_LOGIN_ACCESSCODE = "KEY_LOGIN_ACCESSCODE";// 登录获得后台授权
    private static final String KEY_DEVICENO = "KEY_DEVICENO";// 获取设备编号
    private static final String KEY_DEVICENO_FOR_ACCOUNTS = "KEY_DEVICENO_FOR_ACCOUNTS";// 获取设备编号,给骑行记录使用

    /**
     * removeDataAfterLoginout writes false to both this flag and KEY_IS_SCAN_UNLOCK, which leaves
     * the both-false case selected rather than an unset state.
     */
    private static final String KEY_IS_MANUAL_UNLOCK = "KEY_IS_MANUAL_UNLOCK";// 是否是手动开锁,如果不是则用二维码开锁
    private static final String KEY_IS_SCAN_UNLOCK = "KEY_IS_SCAN_UNLOCK";// 是否是扫码开锁,如果是两者都false,则用线上预定开锁

    private static final String KEY_SUCCESS_BOOKING_BIKE = "KEY_SUCCESS_BOOKING_BIKE";// 是否预定成功
    private static final String KEY_SUCCESS_BOOKING_BIKE_ADDRESS = "KEY_SUCCESS_BOOKING_BIKE_ADDRESS";// 预定成功-地址
    private static final String KEY_SUCCESS_BOOKING_BIKE_BIKE_NO = "KEY_SUCCESS_BOOKING_BIKE_BIKE_NO";// 预定成功-单车申请编号
    private static final String KEY_SUCCESS_BOOKING_BIKE_TIME = "KEY_SUCCESS_BOOKING_BIKE_TIME";// 预定成功-预约时间
    private static final String KEY_RESERVATIONGUID = "KEY_RESERVATIONGUID";  // 预约的guid
    private static final String KEY_STATUSSTR = "KEY_STATUSSTR";  // 用户的状态

    private static final String KEY_LATITUDE = "KEY_LATITUDE";
    private static final String KEY_LONGITUDE = "KEY_LONGITUDE";

    private static final String KEY_SAVE_STARTTIMEFORREOPENLOCK = "KEY_SAVE_STARTTIMEFORREOPENLOCK";

    /**
     * 判断手机号
     */
    public static boolean isMobileNO(String mobiles) {
        // matches() requires the whole string to fit, so only exactly 11 digits pass:
        // "13812345678" matches, "12812345678" fails on the second digit, and a number with a
        // "+86" prefix or spaces fails.
        String telRegex = "[1][34578]\\d{9}";// "[1]"代表第1位为数字1，"[34578]"代表第二位可以为3、4、5、7、8，"\\d{9}"代表后面是可以是0～9的数字，有9位。
        // Empty input returns false before the pattern is applied.
        if (StringUtil.isEmpty(mobiles))
            return false;
        else
            return mobiles.matches(telRegex);
    }


    /**
     * 保存登录改动获得的登录后台授权
     */
    public static void saveAccessCode(String AccessCode) {
        XPrefrence.putString(KEY_LOGIN_ACCESSCODE, AccessCode);
    }

    /**
     * 获得登录后台授权
     */
    public static String getAccessCode() {
        return XPrefrence.getString(KEY_LOGIN_ACCESSCODE);
    }


    /**
     * 保存登录改动获得的用户状态
     */
    public static void saveStatusStr(String StatusStr) {
        XPrefrence.putString(KEY_STATUSSTR, StatusStr);
    }

    /**
     * 获得登录用户状态
     */
    public static String getStatusStr() {
        return XPrefrence.getString(KEY_STATUSSTR);
    }

    /**
     * 保存登录改动设备编号(单车编号)
     */
    public static void saveDeviceNo(String DeviceNo) {
        XPrefrence.putString(KEY_DEVICENO, DeviceNo);
    }

    /**
     * 获得登录改动设备编号(单车编号)
     */
    public static String getDeviceNo() {
        // After logout this returns "0", because removeDataAfterLoginout writes that value rather
        // than deleting the key.
        return XPrefrence.getString(KEY_DEVICENO);
    }
    /**
     * 保存登录改动设备编号(单车编号)-骑行记录使用
     */
    public static void saveDeviceNoForAccounts(String DeviceNo) {
        // Stored under its own key, so resetting KEY_DEVICENO on logout leaves this value in
        // place.
        XPrefrence.putString(KEY_DEVICENO_FOR_ACCOUNTS, DeviceNo);
    }

    /**
     * 获得登录改动设备编号(单车编号)-骑行记录使用
     */
    public static String getDeviceNoForAccounts() {
        return XPrefrence.getString(KEY_DEVICENO_FOR_ACCOUNTS);
    }

    /**
     * 保存登录改动是否是手动开锁
     */
    public static void saveIsManualUnlock(boolean isManualUnlock) {
        XPrefrence.putBoolean(KEY_IS_MANUAL_UNLOCK, isManualUnlock);
    }

    /**
     * 获得登录改动是否是手动开锁/扫码开锁/预定开锁 中的手动开锁
     */
    public static boolean getIsManualUnlock() {
        return XPrefrence.getBoolean(KEY_IS_MANUAL_UNLOCK);
    }

    /**
     * 保存登录改动是否是扫码开锁
     */
    public static void saveIsScanUnlock(boolean isScanUnlock) {
        XPrefrence.putBoolean(KEY_IS_SCAN_UNLOCK, isScanUnlock);
    }

    /**
     * 获得登录改动是否是手动开锁/扫码开锁/预定开锁 中是否是扫码开锁
     */
    public static boolean getIsScanUnlock() {
        return XPrefrence.getBoolean(KEY_IS_SCAN_UNLOCK);
    }

    /**
     * 保存预约对象
     */
    public static void saveReservationBean(Object o) {
        // No key is given here; the object is stored by XPrefrence.putObject and read back through
        // getObject with its class in getReservationBean.
        XPrefrence.putObject(o);
    }

    /**
     * 获得预约对象,解析失败时返回空字符串
     */
    public static Object getReservationBean(Class t) {

        // Starting from an empty String means a parse failure yields a String instead of an
        // instance of t. Callers must therefore check the type before casting the result.
        Object o = "";

        try {

            o = XPrefrence.getObject(t);


        } catch (XParseException e) {
            // The exception is only printed; the caller gets no other sign of the failure than the
            // String result.
            e.printStackTrace();

        }

        return o;

    }

    /**
     * 保存 是否预定成功
     */
    public static void saveIsBookingBikeSuccess(boolean isSuccess4Booking) {
        XPrefrence.putBoolean(KEY_SUCCESS_BOOKING_BIKE, isSuccess4Booking);
    }

    /**
     * 获得   是否预定成功
     */
    public static boolean getIsBookingBikeSuccess() {
        // removeReservationData does not touch this flag; only removeDataAfterLoginout writes
        // false to it.
        return XPrefrence.getBoolean(KEY_SUCCESS_BOOKING_BIKE);
    }

    /**
     * 保存 预定成功-地址
     */
    public static void saveAddress4BookingSuccess(String address) {
        XPrefrence.putString(KEY_SUCCESS_BOOKING_BIKE_ADDRESS, address);
    }

    /**
     * 获得   预定成功-地址
     */
    public static String getAddress4BookingSuccess() {
        return XPrefrence.getString(KEY_SUCCESS_BOOKING_BIKE_ADDRESS);
    }

    /**
     * 保存 预定成功-申请编号(单车编号)
     */
    public static void saveBikeNo4BookingSuccess(String bikeNo) {
        XPrefrence.putString(KEY_SUCCESS_BOOKING_BIKE_BIKE_NO, bikeNo);
    }

    /**
     * 获得   预定成功-申请编号(单车编号)
     */
    public static String getBikeNo4BookingSuccess() {
        return XPrefrence.getString(KEY_SUCCESS_BOOKING_BIKE_BIKE_NO);
    }

    /**
     * 保存 预定成功-预约时间
     */
    public static void saveBookingTime4BookingSuccess(String bookingTime) {
        XPrefrence.putString(KEY_SUCCESS_BOOKING_BIKE_TIME, bookingTime);
    }

    /**
     * 获得   预定成功-预约时间
     */
    public static String getBookingTime4BookingSuccess() {
        return XPrefrence.getString(KEY_SUCCESS_BOOKING_BIKE_TIME);
    }

    /**
     * 保存 预定guid  预约后获得的guid
     */
    public static void saveReservationGuid(String reservationGuid) {
        XPrefrence.putString(KEY_RESERVATIONGUID, reservationGuid);
    }

    /**
     * 获得 预定guid   预约后获得的guid
     */
    public static String getReservationGuid() {
        return XPrefrence.getString(KEY_RESERVATIONGUID);
    }

    /**
     * 保存 车型类别
     */
    public static void saveBicycleTypeName(String BicycleTypeName) {
        XPrefrence.putString(KEY_SAVE_BICYCLETYPENAME, BicycleTypeName);
    }

    /**
     * 获得 车型类别
     */
    public static String getBicycleTypeName() {
        return XPrefrence.getString(KEY_SAVE_BICYCLETYPENAME);
    }

    /**
     * 保存 是否显示电量
     */
    public static void saveElectricQuantityDesc(String ElectricQuantityDesc) {
        // Stored as text although it describes whether to show the charge level, so callers work
        // with the string, not a boolean.
        XPrefrence.putString(KEY_ELECTRICQUANTITYDESC, ElectricQuantityDesc);
    }

    /**
     * 获得 是否显示电量
     */
    public static String getElectricQuantityDesc() {
        return XPrefrence.getString(KEY_ELECTRICQUANTITYDESC);
    }

    /**
     * 获得是否登录过
     */
    public static boolean getLogin() {
        return XPrefrence.getBoolean(KEY_LOGIN);
    }

    /**
     * 保存是否登录过
     */
    public static void saveLogin(boolean login) {
        XPrefrence.putBoolean(KEY_LOGIN, login);
    }

    /**
     * 保存 用户名
     */
    public static void saveUserName(String UserName) {
        XPrefrence.putString(KEY_USER_NAME, UserName);
    }

    /**
     * 获得  用户名
     */
    public static String getUserName() {
        return XPrefrence.getString(KEY_USER_NAME);
    }

    /**
     * 保存 登录手机号
     */
    public static void saveUserPhoneNum(String UserPhoneNum) {
        XPrefrence.putString(KEY_USER_PHONE_NUM, UserPhoneNum);
    }

    /**
     * 获得 登录手机号
     */
    public static String getUserPhoneNum() {
        return XPrefrence.getString(KEY_USER_PHONE_NUM);
    }



    /**
     * 保存  骑行开始时间
     */
    public static void saveStartTimeForReopenLock(String dateTime) {
        // The start time is kept as a string exactly as passed in; no parsing or format check
        // happens here.
        XPrefrence.putString(KEY_SAVE_STARTTIMEFORREOPENLOCK, dateTime);
    }


    /**
     * 获得 骑行开始时间
     */
    public static String getStartTimeForReopenLock() {
        return XPrefrence.getString(KEY_SAVE_STARTTIMEFORREOPENLOCK);
    }

    /**
     * 保存 是否在骑行状态 用于在登录时判断是否在骑行状态
     */
    public static void saveStatusForReopenLock(boolean isOut) {
        XPrefrence.putBoolean(KEY_SAVE_STATUSFORREOPENLOCK, isOut);
    }


    /**
     *获得 是否在骑行状态
     */
    public static Boolean getStatusForReopenLock() {
        return XPrefrence.getBoolean(KEY_SAVE_STATUSFORREOPENLOCK);
    }



    /**
     * 保存 头像
     */
    public static void saveAvatarUrl(String AvatarUrl) {
        XPrefrence.putString(KEY_AVATARURL, AvatarUrl);
    }

    /**
     *获得 头像地址
     */
    public static String getAvatarUrl() {
        return XPrefrence.getString(KEY_AVATARURL);
    }


    /**
     * 保存 guid
     */
    public static void savePlayerGuid(String PlayerGuid) {
        XPrefrence.putString(KEY_PLAYERGUID, PlayerGuid);
    }

    /**
     * 获得 guid
     */
    public static String getPlayerGuid() {
        return XPrefrence.getString(KEY_PLAYERGUID);
    }


    /**
     * 获得 经度
     *
     * @return the Longitude
     */
    public static  String getLongitude() {

        return XPrefrence.getString(KEY_LONGITUDE);
    }

    /**
     * 保存经度
     * @param Longitude the Longitude to set
     */
    public static void setLongitude(String Longitude) {
        // Coordinates are kept as strings under KEY_LONGITUDE and KEY_LATITUDE, so any numeric
        // parsing is left to callers; logout does not remove them.
        XPrefrence.putString(KEY_LONGITUDE, Longitude);
    }

    /**
     * 获得 纬度
     *
     * @return the Latitude
     */
    public static  String getLatitude() {
        return XPrefrence.getString(KEY_LATITUDE);
    }

    /**
     * 登录之后获得后台给的验证Token，然后保存到本地
     * @param loginToken
     *            the loginToken to set
     */
    public static void saveLoginToken(String loginToken) {
        XPrefrence.putString(KEY_LOGIN_TOKEN, loginToken);
    }
    /**
     * 登录之后通过保存到本地的Token进验证
     *
     * @return the loginToken
     */
    public static String getLoginToken() {
        return XPrefrence.getString(KEY_LOGIN_TOKEN);
    }
    /**
     * 保存纬度
     * @param Latitude the Latitude to set
     */
    public static void setLatitude(String Latitude) {
        XPrefrence.putString(KEY_LATITUDE, Latitude);
    }

    /**
     * 判断网络
     */
    public static boolean hasNetwork(Context context) {
        // getActiveNetworkInfo returns null when no network is active, which the first check
        // covers; isAvailable then tells whether a connection is possible on that network.
        ConnectivityManager con = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo workinfo = con.getActiveNetworkInfo();
        if (workinfo == null || !workinfo.isAvailable()) {
            return false;
        }
        return true;
    }



    // 判断service是否已经开启
    public static boolean isServiceWork(Context mContext, String serviceName) {
        boolean isWork = false;
        ActivityManager myManager = (ActivityManager) mContext
                .getSystemService(Context.ACTIVITY_SERVICE);
        // At most 40 running services are returned, so a matching service beyond that count is
        // reported as not running.
        List<ActivityManager.RunningServiceInfo> myList = myManager.getRunningServices(40);
        // An empty list returns false at once; the loop below would give the same result.
        if (myList.size() <= 0) {
            return false;
        }
        for (int i = 0; i < myList.size(); i++) {
            // The full class name is compared, so serviceName must include the package, e.g.
            // "a.b.MyService" rather than "MyService".
            String mName = myList.get(i).service.getClassName().toString();
            if (mName.equals(serviceName)) {
                isWork = true;
                break;
            }
        }
        return isWork;
    }

    /**
     * 删除对应key的value
     */
    public static void removeDataInSP(String key) {
        // Deletes the stored value for any key, letting the cleanup methods below drop entries
        // instead of overwriting them.
        XPrefrence.removeData(key);
    }


    /**
     * 移除预定成功数据
     */
    public static void removeReservationData() {
        // Drops the address, bike number, time and reservation guid but leaves
        // KEY_SUCCESS_BOOKING_BIKE as it was, so getIsBookingBikeSuccess keeps its last saved
        // value after this call.
        removeDataInSP(KEY_SUCCESS_BOOKING_BIKE_ADDRESS);
        removeDataInSP(KEY_SUCCESS_BOOKING_BIKE_BIKE_NO);
        removeDataInSP(KEY_SUCCESS_BOOKING_BIKE_TIME);
        removeDataInSP(KEY_RESERVATIONGUID);
    }


    /**
     * 退出登录后,应注销所有的登录记录
     */
    public static void removeDataAfterLoginout() {
        // The login flag, device number and the three unlock and booking flags are overwritten
        // with false and "0" instead of removed, so later reads see these explicit values.
        saveLogin(false);
        saveDeviceNo("0");
        saveIsManualUnlock(false);
        saveIsScanUnlock(false);
        saveIsBookingBikeSuccess(false);
        // The access code, status, booking details, phone number and token are deleted outright.
        // User name, avatar, player guid, coordinates, the ride-record device number, and the
        // reopen-lock status and start time are not touched here.
        removeDataInSP(KEY_LOGIN_ACCESSCODE);
        removeDataInSP(KEY_STATUSSTR);
        removeDataInSP(KEY_SUCCESS_BOOKING_BIKE_ADDRESS);
        removeDataInSP(KEY_SUCCESS_BOOKING_BIKE_BIKE_NO);
        removeDataInSP(KEY_SUCCESS_BOOKING_BIKE_TIME);
        removeDataInSP(KEY_RESERVATIONGUID);
        removeDataInSP(KEY_USER_PHONE_NUM);
        removeDataInSP(KEY_LOGIN_TOKEN);
    }


}
