package com.lorvotor.elementary.fragment.kuaikan;

/**
 * A list that hands out the view holder of the row at a position (MyZrcListView).
 */
public interface ItemSource<ViewHolder> {

    ViewHolder getViewHolder(int position);
}
