/*
 * A ProgressDialog subclass whose two constructors just pass the context, and an optional theme,
 * to the parent.
 */
package com.prinonia.mintbike.view;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 自定义 ProgressDialog
 */
public class CommonLoadingDialog extends ProgressDialog {

    public CommonLoadingDialog(Context context) {
        super(context);
    }

    public CommonLoadingDialog(Context context, int theme) {
        super(context, theme);
    }
}
