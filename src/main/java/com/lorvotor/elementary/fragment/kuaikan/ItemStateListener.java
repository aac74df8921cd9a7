package com.lorvotor.elementary.fragment.kuaikan;

/**
 * Told by PositionTracker when the tracked row changes.
 */
public interface ItemStateListener<ViewHolder> {

    /**
     * The row at position became the current one.
     */
    void onItemSelected(int position, ViewHolder holder);

    /**
     * The row at position stopped being the current one.
     */
    void onItemDeselected(int position, ViewHolder holder);

    /**
     * The current row is asked to load again (its video is fetched and played).
     */
    void onItemRefresh(int position, ViewHolder holder);

    /**
     * The current row has just left the visible range.
     */
    void onNearby();
}
