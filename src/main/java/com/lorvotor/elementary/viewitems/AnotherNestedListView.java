/*
 * Sizes a ListView from its items so it can sit inside another scrolling container. With an exact
 * height it keeps the normal measurement. Otherwise it measures item views one by one, sums their
 * heights plus dividers, and under AT_MOST caps the result at the offered size.
 */
package com.lorvotor.elementary.viewitems;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView that measures its full content height (up to 99 items) when
 * its height is not fixed.
 */
public class AnotherNestedListView extends ListView {

    private int heightLimit = -1;

    public AnotherNestedListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The base measurement supplies the width in every mode, and also the height in EXACTLY
        // mode.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int height = MeasureSpec.getSize(heightMeasureSpec);
        int h = 0;

        int modeHeight = MeasureSpec.getMode(heightMeasureSpec);

        if (modeHeight == MeasureSpec.EXACTLY) {
            h = getMeasuredHeight();

        } else {

            ListAdapter adapter = this.getAdapter();

            // A null or empty adapter leaves the height at 0.
            if (adapter != null && !adapter.isEmpty()) {
                int adapCount = adapter.getCount();
                for (int i = 0; i < adapCount && i < 99; i++) {
                    // Each item view is created fresh and measured outside any layout, only to
                    // read its height.
                    View listItem = adapter.getView(i, null, this);

                    if (listItem instanceof ViewGroup) {

                        // ViewGroup items get wrap-content list params before they are measured.
                        listItem.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
                    }
                    // Items are measured with this view's own specs, so under UNSPECIFIED each
                    // item reports the height it wants.
                    listItem.measure(widthMeasureSpec, heightMeasureSpec);

                    h += listItem.getMeasuredHeight();
                }
                // Adds one divider between each pair of measured items. For example, 5 items with a
                // 2 px divider add 8 px.
                h += (Math.min(adapCount, 99) - 1) * getDividerHeight();
            }

            // Under AT_MOST the sum is capped at the offered size; under UNSPECIFIED it is kept
            // whole. For example, 900 px of items in a 600 px AT_MOST spec gives 600.
            if (modeHeight == MeasureSpec.AT_MOST) {
                if (h > height && h > height) {
                    h = height;
                }
            }
        }
        setMeasuredDimension(getMeasuredWidth(), h);
    }
}
