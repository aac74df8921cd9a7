/*
 * Shows the given text as a short-duration toast in the given context.
 */
package com.lorvotor.elementary.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast工具类，弹出吐司提示
 */

public class ToastUtils {

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

}
