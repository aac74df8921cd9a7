package com.lorvotor.elementary.callback;

/**
 * Told when a list is pulled to refresh, so the host can reload its own data too.
 */
public interface RefreshCallback {
    void onRefresh();
}
