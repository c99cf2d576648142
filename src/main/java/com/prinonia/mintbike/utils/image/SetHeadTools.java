/*
 * Reports whether external storage is mounted; only the MEDIA_MOUNTED state counts, so a read-only
 * mount returns false.
 */
package com.prinonia.mintbike.utils.image;

import android.os.Environment;

/**
 * SD卡处理
 */
public class SetHeadTools {
    /**
     * 检查是否存在SDCard
     */
    public static boolean hasSdcard() {
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }
}
