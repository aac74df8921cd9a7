package com.lorvotor.elementary.listener;

/**
 * Told by FollowReceiver when the follow state of the series on screen changes.
 */
public interface FollowListener {
    void onFollowStateChanged(boolean followed);
}
