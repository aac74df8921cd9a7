package com.lorvotor.elementary.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.ViewConfiguration;

/**
 * 设备与屏幕工具类
 */
public class DeviceUtils {

    public static DisplayMetrics getDisplayMetrics() {
        return Resources.getSystem().getDisplayMetrics();
    }

    public static int dpToPx(float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getDisplayMetrics()));
    }

    /**
     * Height of the system navigation bar for the given orientation, 0 when the device has none.
     */
    public static int getNavigationBarHeight(int orientation) {
        Resources res = Resources.getSystem();
        String name = orientation == Configuration.ORIENTATION_PORTRAIT ? "navigation_bar_height" : "navigation_bar_height_landscape";
        int id = res.getIdentifier(name, "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    /**
     * Immersive system UI flags exist from KitKat on.
     */
    public static boolean isSystemUiSupported(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    /**
     * True on a device whose navigation bar is drawn on screen (no hardware menu key).
     */
    public static boolean needsNavigationBarFix(Context context) {
        return !ViewConfiguration.get(context).hasPermanentMenuKey();
    }
}
