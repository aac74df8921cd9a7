package com.lorvotor.elementary;

import android.content.ContentResolver;
import android.content.SyncStatusObserver;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentResolver;

/**
 * The host's part: Android's sync status service, which Robolectric lacks. Listeners are
 * accepted; no sync ever runs here, so none is called.
 */
@Implements(ContentResolver.class)
public class SyncStatusShadow extends ShadowContentResolver {

    @Implementation
    protected static Object addStatusChangeListener(int mask, SyncStatusObserver callback) {
        return new Object();
    }

    @Implementation
    protected static void removeStatusChangeListener(Object handle) {
    }
}
