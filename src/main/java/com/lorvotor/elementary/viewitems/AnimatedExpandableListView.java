/*
 * An ExpandableListView that accepts only adapters extending its nested
 * AnimatedExpandableListAdapter, and links each such adapter back to the view it is set on.
 */
package com.lorvotor.elementary.viewitems;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

public class AnimatedExpandableListView extends ExpandableListView {

    private static final String TAG = AnimatedExpandableListAdapter.class.getSimpleName();
    private AnimatedExpandableListAdapter animatedAdapter;

    /**
     * Base class that setAdapter requires; listView receives the view this adapter is attached to.
     */
    public static abstract class AnimatedExpandableListAdapter extends BaseExpandableListAdapter {

        private AnimatedExpandableListView listView;
        private SparseArray<Object> itemStates = new SparseArray<Object>();

        private void attachListView(AnimatedExpandableListView listView) {
            this.listView = listView;
        }

    }

    public AnimatedExpandableListView(Context context) {
        super(context);
    }

    public AnimatedExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimatedExpandableListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setAdapter(ExpandableListAdapter adapter) {
        // The adapter reaches the base class before the type check, so it is already set when the
        // ClassCastException is thrown.
        super.setAdapter(adapter);

        if (!(adapter instanceof AnimatedExpandableListAdapter)) {
            throw new ClassCastException(adapter.toString() + " must implement AnimatedExpandableListAdapter");
        }

        animatedAdapter = (AnimatedExpandableListAdapter) adapter;
        // Gives the adapter a back reference to this list view.
        animatedAdapter.attachListView(this);
    }

    private int getAnimationDuration() {
        return 300;
    }

}
