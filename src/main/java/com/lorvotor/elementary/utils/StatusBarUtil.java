/*
 * Static helpers for an activity's window and the status bar: two toggles each add or clear one
 * window flag, and a third reads the status bar's height from the platform's resources.
 */
package com.lorvotor.elementary.utils;

import android.app.Activity;
import android.content.Context;
import android.view.WindowManager;

/**
 * 状态栏工具类
 */
public class StatusBarUtil {

    public static void setTranslucent(Activity activity, boolean translucent) {
        if (translucent) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    public static void setFullscreen(Activity activity, boolean fullscreen) {
        if (fullscreen) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    public static int getStatusBarHeight(Context context) {
        // Looks up the framework dimen by name; getIdentifier returns 0 when no such resource
        // exists, and the height is then reported as 0.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
