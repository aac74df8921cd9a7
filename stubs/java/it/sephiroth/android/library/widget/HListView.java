// Stand-in for HListView (it.sephiroth.android.library.widget, not served; obfuscated k(int) as
// the app calls it): a horizontal list that lays out one view per adapter item in a row, scrolls
// sideways, keeps a selected position and reports item clicks.
package it.sephiroth.android.library.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * The list scrolls as a HorizontalScrollView around one LinearLayout row, unlike the library's
 * HListView, which lays out and scrolls its child views itself as ListView does.
 */
public class HListView extends AdapterView<ListAdapter> {

    private LinearLayout row;
    private ListAdapter adapter;
    private int selectedPosition = -1;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            rebuild();
        }

        @Override
        public void onInvalidated() {
            rebuild();
        }
    };

    public HListView(Context context) {
        super(context);
        init(context);
    }

    public HListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        setHorizontalScrollBarEnabled(false);
        row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        addView(row, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter newAdapter) {
        if (adapter != null) {
            adapter.unregisterDataSetObserver(observer);
        }
        adapter = newAdapter;
        row.removeAllViews();
        selectedPosition = -1;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        rebuild();
    }

    /**
     * Every adapter item gets a view in the row, and the child already at the same index is passed
     * as convertView; the library's HListView, like ListView, only makes views for the items on
     * screen and recycles the rest.
     */
    private void rebuild() {
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            View old = i < row.getChildCount() ? row.getChildAt(i) : null;
            View item = adapter.getView(i, old, row);
            if (item != old) {
                if (old != null) {
                    row.removeViewAt(i);
                }
                row.addView(item, i);
            }
            final int position = i;
            final View clicked = item;
            if (adapter.isEnabled(i)) {
                item.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        performItemClick(clicked, position, adapter.getItemId(position));
                    }
                });
            } else {
                item.setOnClickListener(null);
            }
            item.setSelected(i == selectedPosition);
        }
        while (row.getChildCount() > count) {
            row.removeViewAt(row.getChildCount() - 1);
        }
        if (selectedPosition >= count) {
            selectedPosition = -1;
        }
    }

    /** The item view at an adapter position (every item has its view in the row), or null. */
    public View k(int position) {
        if (position < 0 || position >= row.getChildCount()) {
            return null;
        }
        return row.getChildAt(position);
    }

    public int getSelectedItemPosition() {
        return selectedPosition;
    }

    /** Selects position and scrolls it into view. */
    public void setSelectionInt(int position) {
        if (position < 0 || position >= getCount()) {
            return;
        }
        selectedPosition = position;
        for (int i = 0; i < row.getChildCount(); i++) {
            row.getChildAt(i).setSelected(i == position);
        }
        scrollToItem(position, 0, false);
    }

    /** Scrolls so that the item at position starts x pixels from the left edge. */
    public void setSelectionFromLeft(int position, int x) {
        if (position < 0 || position >= getCount()) {
            return;
        }
        scrollToItem(position, x, true);
    }

    private void scrollToItem(final int position, final int x, final boolean exact) {
        post(new Runnable() {
            @Override
            public void run() {
                View item = k(position);
                if (item == null) {
                    return;
                }
                if (exact) {
                    scrollTo(Math.max(0, item.getLeft() - x), 0);
                    return;
                }
                // Only scroll as far as needed to show the whole item.
                int left = item.getLeft();
                int right = item.getRight();
                int visibleLeft = getScrollX();
                int visibleRight = visibleLeft + getWidth() - getPaddingLeft() - getPaddingRight();
                if (left < visibleLeft) {
                    scrollTo(left, 0);
                } else if (right > visibleRight) {
                    scrollTo(right - (visibleRight - visibleLeft), 0);
                }
            }
        });
    }
}
