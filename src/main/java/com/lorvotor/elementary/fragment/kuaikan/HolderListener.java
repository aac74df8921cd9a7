package com.lorvotor.elementary.fragment.kuaikan;

/**
 * Told by PositionTracker what to do with the current row's views.
 */
public interface HolderListener<ViewHolder> {

    /**
     * The current row was tapped again.
     */
    void onHolderRefresh(ViewHolder holder);

    void onHolderShow(ViewHolder holder);

    void onHolderHide(ViewHolder holder);

    /**
     * Progress of the current row's playback.
     */
    void onPlayStart(ViewHolder holder, long when);

    /**
     * Sent in landscape with the playback position.
     */
    void onPlayStop(ViewHolder holder, long when);

    /**
     * Sent in portrait with the playback position.
     */
    void onPlaySeek(ViewHolder holder, long current);
}
