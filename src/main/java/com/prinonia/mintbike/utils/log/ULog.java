/*
 * Lower-case e and d forward to LogUtil's E and D; other LogUtil statics are inherited unchanged.
 */
package com.prinonia.mintbike.utils.log;

import com.galtavia.smartlocker.ble.util.LogUtil;

/**
 * 日志工具：应用里用小写方法名，实际输出交给蓝牙库的LogUtil
 */
public class ULog extends LogUtil {

    public static void e(String tag, String msg) {
        E(tag, msg);
    }

    public static void d(String tag, String msg) {
        D(tag, msg);
    }
}
