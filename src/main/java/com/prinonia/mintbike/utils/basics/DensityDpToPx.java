package com.prinonia.mintbike.utils.basics;

import android.content.Context;

import com.prinonia.mintbike.density.DpUtil;

/**
 * DpUtil under the name the wallet screen imports.
 */
public class DensityDpToPx extends DpUtil {

    public static int dpToPx(Context context, int dp) {
        return dip2px(context, dp);
    }
}
