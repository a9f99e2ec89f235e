/*
 * Shows a plain alert with one button that only closes it; the context must be able to display a
 * dialog.
 */
package com.weldatra.paysdk.dialog;

import android.app.AlertDialog;
import android.content.Context;

public class DialogUtil {

    /** 绑定/解绑失败的提示 */
    public static void showBindResultMessage(Context context, String msg, String okText) {
        new AlertDialog.Builder(context)
                .setMessage(msg)
                .setPositiveButton(okText, null)
                .show();
    }
}
