/*
 * ScrollView that passes each scroll position change to one optional listener after the superclass
 * has handled it. The listener gets the view itself plus the new and old horizontal and vertical
 * offsets.
 */
package com.lorvotor.elementary.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * Description: 带滚动监听的scrollview
 */
public class ObservableScrollView extends ScrollView {
	private OnScrollChangedListener scrollViewListener = null;

	public ObservableScrollView(Context context) {
		super(context);
	}

	public ObservableScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ObservableScrollView(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/**
	 * Replaces any earlier listener; passing null stops notifications.
	 */
	public void setScrollViewListener(OnScrollChangedListener scrollViewListener) {
		this.scrollViewListener = scrollViewListener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (scrollViewListener != null) {
			scrollViewListener.onScrollChanged2(this, l, t, oldl, oldt);
		}
	}

	public interface OnScrollChangedListener {
		void onScrollChanged2(ObservableScrollView scrollView, int l, int t,
				int oldl, int oldt);
	}
}
