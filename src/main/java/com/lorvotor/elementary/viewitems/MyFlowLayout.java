/*
 * A flow layout that calls one optional listener after a child is added or removed through the
 * one-argument addView or removeView. Only these two overloads are overridden here.
 */
package com.lorvotor.elementary.viewitems;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import org.apmem.tools.layouts.FlowLayout;

/**
 * 添加或删除子View后通知监听器
 */

public class MyFlowLayout extends FlowLayout{
    public MyFlowLayout(Context context) {
        super(context);
    }

    public MyFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyFlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void addView(View child) {
        // The listener is called after super, so it sees the updated set of children.
        super.addView(child);
        if (listener != null) {
            listener.onChildChanged();
        }
    }

    @Override
    public void removeView(View view) {
        super.removeView(view);
        if (listener != null) {
            listener.onChildChanged();
        }
    }

    private OnChildChangedListener listener;

    public void setOnChildChangedListener(OnChildChangedListener listener) {
        // Holds a single listener: a new call replaces the old one, and null turns notification
        // off.
        this.listener = listener;
    }

    public interface OnChildChangedListener{
        void onChildChanged();
    }
}
