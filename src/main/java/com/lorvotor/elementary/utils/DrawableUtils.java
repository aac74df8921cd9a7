/*
 * Wraps a color int in a ColorDrawable for places that need a Drawable.
 */
package com.lorvotor.elementary.utils;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

public class DrawableUtils {

    public static Drawable createColorDrawable(int color) {
        return new ColorDrawable(color);
    }
}
