package com.galtavia.smartlocker.ble.util;

/**
 * BleScan's logger: LogUtil under the name BleScan imports.
 */
public class LOG extends LogUtil {
}
