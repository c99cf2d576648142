/*
 * A source-only annotation naming two int scan levels, LOW and HIGH.
 */
package com.galtavia.smartlocker.ble;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface ScanMode {
    int LOW = 1;
    int HIGH = 2;
}
