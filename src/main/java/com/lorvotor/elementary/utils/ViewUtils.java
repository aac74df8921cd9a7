/*
 * Helpers that change how views respond to touch: one widens a child's hit area through its
 * parent's touch delegate, the other turns off overscroll via reflection.
 */
package com.lorvotor.elementary.utils;

import android.graphics.Rect;
import android.view.TouchDelegate;
import android.view.View;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ViewUtils {
    /**
     * Expand the touchable area of target view.
     *
     * @param parentView 父控件
     * @param childView 子控件
     * @param extraSpacing 额外扩展的空间
     */
    public static void expandTouchArea(final View parentView, final View childView, final int extraSpacing) {
        // Posting runs the work later on the UI thread, after the pending layout pass, so
        // getHitRect sees laid-out bounds.
        parentView.post(new Runnable() {
            @Override
            public void run() {
                Rect bounds = new Rect();
                childView.getHitRect(bounds);

                // expand touchable area
                bounds.top -= extraSpacing;
                bounds.left -= extraSpacing;
                bounds.right += extraSpacing;
                bounds.bottom += extraSpacing;

                // set touch bounds to parent
                parentView.setTouchDelegate(new TouchDelegate(bounds, childView));
            }
        });
    }

    public static void disableOverScroll(Object webViewOrAbsListView) {
        try {
            // Lookups go by reflection, so any object with a public setOverScrollMode(int) method
            // and a public OVER_SCROLL_NEVER field works; if either is missing, getMethod or
            // getField throws and the catch just prints it.
            Method setOverScrollMode = webViewOrAbsListView.getClass().getMethod("setOverScrollMode", int.class);
            Field overscrollNever = webViewOrAbsListView.getClass().getField("OVER_SCROLL_NEVER");

            if (setOverScrollMode != null && overscrollNever != null) {
                setOverScrollMode.invoke(webViewOrAbsListView, overscrollNever.getInt(View.class));
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}
