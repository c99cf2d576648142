/*
 * String helpers for the Bluetooth layer: emptiness and length checks, readable messages for scan
 * failure codes, and extracting a nine-character bike name from an advertised device name. It also
 * compares firmware versions and formats numbers to two decimals. The methods are independent of
 * each other; only formatVolDouble uses shared state, a single DecimalFormat instance.
 */
package com.galtavia.smartlocker.ble.util;

import android.bluetooth.le.ScanCallback;

import java.text.DecimalFormat;

public class StringUtils {


    private static final String EMPTY = "";


    private static DecimalFormat decimalFormat= new DecimalFormat("0.00");


    public static boolean isEmpty(String code) {


        // Strings made only of whitespace are not treated as empty.
        return (code == null || code.equalsIgnoreCase(EMPTY));
    }


    public static boolean checkLen(String str, int len) {
        return (str != null && str.length() == len);
    }


    public static String parseScanCode(int errorCode) {

        String msg = "";
        // Codes not listed here fall to the default message, which has the same text as the
        // ERROR_SCAN case.
        switch (errorCode) {
            case ScanCallback.SCAN_FAILED_ALREADY_STARTED:
                msg = "扫描已经开启";
                break;

            case ScanCallback.SCAN_FAILED_APPLICATION_REGISTRATION_FAILED:
                msg = "应用注册蓝牙异常";
                break;

            case ScanCallback.SCAN_FAILED_INTERNAL_ERROR:
                msg = "蓝牙内部异常";
                break;

            case ScanCallback.SCAN_FAILED_FEATURE_UNSUPPORTED:
                msg = "蓝牙功能不支持";
                break;
            case Code.ERROR_SCAN:

                msg = "开启扫描失败";
                break;
            case Code.RESTART_SCAN:
                msg = "重启扫描";

                break;

            default:
                msg = "开启扫描失败";
                break;

        }
        return msg;

    }


    private static final String REG = "bike:";


    /**
     * Takes the nine characters after the first "bike:". For example, "x bike:123456789AB" gives
     * "123456789"; fewer than nine characters after the marker gives an empty string.
     */
    public static String getBikeName(String name) {

        String bikeName = "";

        if (!isEmpty(name) && name.contains(REG)) {
            int index = name.indexOf(REG);
            String tmp = name.substring(index + REG.length());

            if (tmp.length() >= 9) {
                bikeName = tmp.substring(0, 9);
            }


        }
        return bikeName;
    }




    /**
     * A longer version string counts as newer. Strings of equal length are compared
     * lexicographically against "1154", so "1160" and "10000" pass while "1153" and "999" fail.
     * firmware must be non-null.
     */
    public static boolean supportLongConnected(String firmware) {
        String  version="1154";
       return firmware.length() != version.length() ? firmware.length() > version.length() : version.compareTo(firmware)<=0;
    }




    public static  String formatVolDouble(double value){

        // Rounds to two decimals using DecimalFormat's default half-even mode. For example,
        // 3.14159 gives "3.14" and 2 gives "2.00".
        return  decimalFormat.format(value);
    }




}
