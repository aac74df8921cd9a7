/*
 * A ListView that, unless given an exact height, sets its height to the sum of the heights of its
 * first 99 items at most plus dividers, so it can sit inside a scrolling parent. It registers
 * itself as its own scroll and touch listener. Those callbacks shift the list by one pixel only
 * when the adapter has more than 99 items and the stored scrollState equals SCROLL_STATE_FLING.
 */
package com.lorvotor.elementary.viewitems;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 按Item的总高度测量ListView（最多99项），使其嵌套显示时能显示所有Item
 */

public class NestedListView extends ListView implements View.OnTouchListener, AbsListView.OnScrollListener {

    private int scrollState = -1;

    public NestedListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setOnScrollListener(this);
        this.setOnTouchListener(this);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (getAdapter() != null && getAdapter().getCount() > 99) {
            if (scrollState == SCROLL_STATE_FLING) {
                scrollBy(0, -1);
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int expandHeight;
        // super.onMeasure runs first so getMeasuredWidth and getMeasuredHeight hold values used
        // below.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // An EXACTLY spec keeps the height super measured; otherwise the items are summed.
        if (heightMode != MeasureSpec.EXACTLY) {
            ListAdapter adapter = getAdapter();
            if (adapter == null || adapter.isEmpty()) {
                expandHeight = 0;
            } else {
                int measureHeight = 0;
                int i = 0;
                for (; i < adapter.getCount(); i++) {
                    if (i >= 99) {
                        break;
                    }
                    // Every measure pass builds each item afresh from the adapter, with no view to
                    // reuse.
                    View item = adapter.getView(i, null, this);
                    if (item instanceof ViewGroup) {
                        item.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    }
                    // Items are measured with the list's own specs, so an AT_MOST limit also
                    // applies to each item.
                    item.measure(widthMeasureSpec, heightMeasureSpec);
                    measureHeight += item.getMeasuredHeight();
                }
                // i is the number of items measured, at most 99, with one divider counted per
                // item. For example, 3 items of 40px with 2px dividers give 120 + 6 = 126.
                expandHeight = measureHeight + (i * getDividerHeight());
            }
            if (heightMode == MeasureSpec.AT_MOST && expandHeight > heightSize && expandHeight > heightSize) {
                // AT_MOST caps the height at the parent's size, while UNSPECIFIED keeps the full
                // sum.
                expandHeight = heightSize;
            }
        } else {
            expandHeight = getMeasuredHeight();
        }
        setMeasuredDimension(getMeasuredWidth(), expandHeight);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (getAdapter() != null && getAdapter().getCount() > 99) {
            if (scrollState == SCROLL_STATE_FLING) {
                scrollBy(0, 1);
            }
        }
        // Returning false lets the list handle the touch as usual.
        return false;
    }
}
