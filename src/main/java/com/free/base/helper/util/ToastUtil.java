/*
 * Shows a short toast through the application context, so no activity is needed.
 */
package com.free.base.helper.util;

import android.widget.Toast;

public class ToastUtil {

    public static void show(int resId) {
        Toast.makeText(Utils.getApp(), resId, Toast.LENGTH_SHORT).show();
    }
}
