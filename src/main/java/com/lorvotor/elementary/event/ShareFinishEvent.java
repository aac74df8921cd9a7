/*
 * Holds the source tag, destination tag and an extra string for a finished share, all stored as
 * passed to the constructor.
 */
package com.lorvotor.elementary.event;

import android.support.annotation.NonNull;

@SuppressWarnings("unused")
public class ShareFinishEvent {

    public String fromTag;
    public String toTag;
    public String extra;

    public ShareFinishEvent(@NonNull final String fromTag, @NonNull final String toTag, @NonNull final String extra) {
        this.fromTag = fromTag;
        this.toTag = toTag;
        this.extra = extra;
    }

}
