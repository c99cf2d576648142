/*
 * Null and blank checks plus a prefix match between a scanned Bluetooth name and a bike number.
 */
package com.prinonia.mintbike.utils.string;

/**
 * 字符串工具
 */
public class StringUtil {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNullOrEmpty(String str) {
        return str == null || str.trim().length() == 0;
    }

    /**
     * 扫描到的蓝牙名（9位车号+标志位）是否为指定车号
     */
    public static boolean isSameNo(String scanName, String deviceNo) {
        // Example: ba0eb38b60 matches deviceNo ba0eb38b6; blank input on either side gives false.
        return !isNullOrEmpty(scanName) && !isNullOrEmpty(deviceNo) && scanName.startsWith(deviceNo);
    }
}
