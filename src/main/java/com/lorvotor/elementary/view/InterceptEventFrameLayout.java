/*
 * FrameLayout that reports every touch event reaching it as handled. Touches its children do not
 * consume therefore stop here instead of going back to the parent.
 */
package com.lorvotor.elementary.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class InterceptEventFrameLayout extends FrameLayout{
	public InterceptEventFrameLayout(Context context) {
		super(context);
	}

	public InterceptEventFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public InterceptEventFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		//拦截触摸事件
		return true;
	}
}
