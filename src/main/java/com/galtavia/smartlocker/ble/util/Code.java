/*
 * Negative scan result codes, which stay apart from ScanCallback's positive failure codes and
 * share one switch with them in StringUtils.parseScanCode.
 */
package com.galtavia.smartlocker.ble.util;

public class Code {

    public static final int ERROR_SCAN = -1;
    public static final int RESTART_SCAN = -2;

}
