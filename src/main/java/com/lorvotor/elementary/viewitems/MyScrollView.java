package com.lorvotor.elementary.viewitems;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;

import com.lorvotor.elementary.viewitems.pulltorefresh.XScrollView;

/**
 * The pull-to-refresh scroll view that also tells its OnMyScrollListener the scroll position on
 * every change, when scrolling stops, and each scroll state change.
 */
public class MyScrollView extends XScrollView {

    public interface OnMyScrollListener {
        /**
         * y: the vertical scroll position in pixels.
         */
        void onScrollChanged(int y);

        void onScrollStopped();

        /**
         * There is no list, so view is null.
         */
        void onScrollStateChanged(AbsListView view, int scrollState);

        void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
    }

    private OnMyScrollListener onMyScrollListener;

    public MyScrollView(Context context) {
        super(context);
    }

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnMyScrollListener(OnMyScrollListener listener) {
        this.onMyScrollListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (onMyScrollListener != null) {
            onMyScrollListener.onScrollChanged(t);
        }
    }

    @Override
    protected void onScrollStopped() {
        if (onMyScrollListener != null) {
            onMyScrollListener.onScrollStopped();
        }
    }

    @Override
    protected void onScrollStateChanged(int state) {
        if (onMyScrollListener != null) {
            onMyScrollListener.onScrollStateChanged(null, state);
        }
    }
}
