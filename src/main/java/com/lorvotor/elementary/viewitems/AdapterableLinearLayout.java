/*
 * Lays out every item of a ListAdapter as children of a vertical LinearLayout, with no scrolling
 * and no view recycling. setAdapter moves the data-set observer to the new adapter and rebuilds
 * the children. Any later onChanged or onInvalidated from the adapter rebuilds all of them again.
 * Enabled items get a click listener that forwards to the item click listener, and an optional
 * divider layout is inflated between items.
 */
package com.lorvotor.elementary.viewitems;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

public class AdapterableLinearLayout extends LinearLayout {

    private ListAdapter adapter;
    private final DataSetObserver adapterObserver;
    private final LayoutInflater inflater;
    /**
     * -1 means no divider; any other value is a layout resource inflated between items. It is read
     * only during a rebuild, so set it before setAdapter.
     */
    private int verticalDividerRes = -1;
    private AdapterView.OnItemClickListener itemClickListener;

    public AdapterableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        setOrientation(LinearLayout.VERTICAL);

        inflater = LayoutInflater.from(getContext());

        this.adapterObserver = new DataSetObserver() {
            @Override
            public void onChanged() {
                rebuildChildViews();
                super.onChanged();
            }

            @Override
            public void onInvalidated() {
                rebuildChildViews();
                super.onInvalidated();
            }
        };
    }

    protected void unregisterAdapterObserver() {
        if (this.adapter != null)
            this.adapter.unregisterDataSetObserver(this.adapterObserver);
    }

    public void setSelection(int position) {
        // position is a child index, and dividers are children too: with dividers set, item k is
        // child 2k.
        this.getChildAt(position).setSelected(true);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public ListAdapter getAdapter() {
        return this.adapter;
    }

    public void setAdapter(ListAdapter adapter) {
        // The old adapter stops notifying this layout before the new one is registered, so only
        // one adapter triggers rebuilds.
        unregisterAdapterObserver();
        this.adapter = adapter;
        if (this.adapter != null)
            this.adapter.registerDataSetObserver(this.adapterObserver);
        rebuildChildViews();
    }

    public int getCount() {
        // Counts adapter items, not child views, so dividers are left out.
        return this.adapter != null ? this.adapter.getCount() : 0;
    }

    private void rebuildChildViews() {

        this.removeAllViews();

        if (this.adapter != null) {
            final int itemCount = this.adapter.getCount();
            for (int i = 0; i < itemCount; i++) {
                // Passing null as convertView makes the adapter build a fresh view, since every
                // old child was removed above.
                View convertView = this.adapter.getView(i, null, this);
                if (this.adapter.isEnabled(i)) {
                    final int position = i;
                    // position and id are captured for each item because the listener runs later;
                    // there is no AdapterView, so null is passed for it.
                    final long id = this.adapter.getItemId(i);

                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (itemClickListener != null)
                                itemClickListener.onItemClick(null, v, position, id);
                        }
                    });
                }
                this.addView(convertView);

                // A divider follows every item except the last, so 3 items give 5 children.
                if (verticalDividerRes != -1 && i != this.adapter.getCount()-1)
                    this.addView(this.inflater.inflate(verticalDividerRes, this, false));
            }
        }
    }

    public void setVerticalDividerViewRes(int verticalDividerRes){
        this.verticalDividerRes = verticalDividerRes;
    }
}
