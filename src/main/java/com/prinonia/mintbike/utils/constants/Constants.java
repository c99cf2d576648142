/*
 * Holds application-wide string keys, request codes, BLE command bytes and mutable static state in
 * one class with no methods, so all readers and writers share the same values. The final String
 * fields are identifiers passed between components, and the final int fields are request codes for
 * activity results and permissions. The non-final fields (connection flags, selected lock names,
 * upload coordinates, track points) are read and written directly by other code, so what they hold
 * depends on the order in which that code runs.
 */
package com.prinonia.mintbike.utils.constants;

import com.baidu.mapapi.model.LatLng;
import com.galtavia.smartlocker.ble.interfaces.IRemoteService;

import java.util.ArrayList;

/**
 * 常量集合
 */

public class Constants {
    /**
     * Shared remote BLE service handle; it has no initializer, so it stays null until other code
     * assigns it, and callers must check it before use.
     */
    public static IRemoteService bleService;

    public static final String SEARCH_BY_RADIUS = "SEARCH_BY_RADIUS";
    public static final String QUERYBIKESTATUS = "QUERY_BIKE_STATUS";
    public static final String QUERY_BIKE_TYPE="QUERY_BIKE_TYPE";
    public static final String SHOW_CLOSE_DIALOG="SHOW_CLOSE_DIALOG";
    public static final String SHOW_CLOSE_LOCK_DIALOG="SHOW_CLOSE_LOCK_DIALOG";
    public static final String CLOSE_SHOW_CLOSE_DIALOG="CLOSE_SHOW_CLOSE_DIALOG";
    public static final String CANCEL_SCAN_UNLOCK="CANCEL_SCAN_UNLOCK";
    public static final String SCAN_UNLOCK_SEND_DEVICE_NO = "SCAN_UNLOCK_SEND_DEVICE_NO";
    public static final String UPDATELOCKSTATUS="updateLockStatus";
    public static final String CLOSE_LIGHT="CLOSE_LIGHT";
    public static final String DISCONNECT_BLE_WHEN_PUSH = "DISCONNECT_BLE_WHEN_PUSH"; // 通过推送断开当前蓝牙连接
    public static final String RECEIVED_PUSH_LOCKED_SUCCESS = "关锁成功"; // 已收到关锁成功的推送
    public static final String RECEIVED_PUSH_OPENED_SUCCESS = "开锁成功"; // 已收到开锁成功的推送
    public static final String AFTER_SELECT_GOON_UNLOCK = "AFTER_SELECT_GOON_UNLOCK";//已选择继续开锁
    public static final String BACK_WEIXINPAY = "BACK_WEIXINPAY";
    public static final String BACK_WEIXINPAY_BALANCE = "BACK_WEIXINPAY_BALANCE";
    public static final String BACK_WEIXINPAY_REGISTE = "BACK_WEIXINPAY_REGISTE";//从微信支付充值押金回到开锁界面
    public static final String RESUME_SCAN_FUNCTION = "RESUME_SCAN_FUNCTION";
    public static final String CLOSE_RIDING_INTENTFILTER = "CLOSE_RIDING_INTENTFILTER";
    public static final String CLOSE_RIDING_TO_BALANCE = "CLOSE_RIDING_TO_BALANCE";
    public static final String SHOW_SCAN_UNLOCK_DIALOG = "SHOW_SCAN_UNLOCK_DIALOG";
    public static final String CANCEL_LOCKING="CANCEL_LOCKING";
    public static final String normalBike="非助力车";
    public static final String moped="助力车";
    public static final String cancelUnlockDismissDialog = "dismissDialog";

    public static boolean isSupportFeature = false;

    /**
     * Deposit amounts are kept as strings and are not final, so they can be replaced at runtime;
     * the Alipay and WeChat values are separate and are not the same string.
     */
    public static String ALI_DEPOSIT_AMOUNT = "99";
    public static String WECHAT_DEPOSIT_AMOUNT = "9900";

    /**
     * BLE_INIT starts true while the other connection fields start false or empty, and nothing in
     * this class resets them, so code that reuses them must clear them itself.
     */
    public static boolean  BLE_INIT = true;
    public static boolean isBleConnected = false;
    public static boolean isBleOpened = false;
    public static String BLE_ADDRESS="";
    public static String BLE_NAME = "";
    public static boolean isLockOpened = false;

    /**
     * Each command is kept as a single byte through the explicit (byte) cast, so it can be placed
     * directly into a byte payload.
     */
    public static final byte CMD_GET_BIKE = (byte)0x41;		 //'A'=0x41
    public static final byte CMD_OPEN_BIKE = (byte)0x42;//开锁命令
    public static final byte CMD_GET_RECORD = (byte)0x46;	 //'F'=0x46
    public static final byte CMD_DEL_RECORD = (byte)0x47;	 //'G'=0x47
    public static final byte CMD_RECORD_DEAD = (byte)0x48;	 //'H'=0x48

    public static boolean clickOpenLock = false;  // 是否点击了开锁按钮

    public static String specifyLockName = ""; // 约车成功的车名
    public static String bookLockName = ""; // 约车成功的自行车名称
    /**
     * The request codes 300, 103 and 104 must stay distinct from the other codes here (105, 107,
     * 108, 109) so result and permission callbacks can tell them apart.
     */
    public static final int REQUEST_CODE_SETTING = 300; // 打开设置，要求权限
    public static final int REQUEST_CODE_BLUETOOTH_PERMISSION_LOCATION = 103;//请求蓝牙打开，位置权限的rq
    public static final int REQUEST_CODE_CALL_PHONE = 104;
    public static boolean isSuccessUpdateLockRecord = false;// 标记开锁首页下发持久化的开锁信息是否成功

    public static final int MAIN_2_RIDING_REQUEST_CODE = 105;// 首页跳转行程界面请求码
    public static int weixinDepositFromWhere = 1; //充押金跳转微信支付所携带的标记

    /**
     * Both coordinates start at 0.0, so a reader cannot tell an unset position from a real one at
     * zero latitude and longitude.
     */
    public static double lontitudeForUpload = 0.0d; // 上传到服务端的经度
    public static double latitudeForUpload = 0.0d; // 上传到服务端的纬度

    public static int REQUESTCODE_BROKEN_UPLOAD_SCAN_DEVICENO = 107; // 上传故障扫描条形码rq
    public static int RESULTCODE_BROKEN_UPLOAD_SCAN_DEVICENO = 108; // 上传故障扫描条形码rs


    /**
     * The flags are two-character strings, "01" and "00", so they must be compared with equals and
     * not parsed or compared as numbers.
     */
    public static final String TRANSTYPE_OPEN = "01"; // 开锁标志
    public static final String TRANSTYPE_CLOSE = "00"; // 关锁标志

    public static final String APP_ID = "YOUR_WECHAT_APP_ID"; // 微信appid
    public static final int OPEN_OVERLAY_DIALOG = 109;//去申请Overlay权限

    public static boolean cantCancelUnlocking = false; // 标记此刻不能取消开锁

    /**
     * One list shared by every caller; points stay in it until some code clears it, and ArrayList
     * does no synchronization of its own.
     */
    public static ArrayList<LatLng> trackLatLngs = new ArrayList<>(); // 轨迹
    public static int bikeType = 1;

    public static final String GETENCRYPT="getEncrypt";
}
