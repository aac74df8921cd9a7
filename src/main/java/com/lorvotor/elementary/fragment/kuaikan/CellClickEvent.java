package com.lorvotor.elementary.fragment.kuaikan;

import android.support.annotation.NonNull;

/**
 * Posted by a list adapter when the video area of a row is tapped. Subscribers match the two tags.
 */
public class CellClickEvent {

    public String fromTag;
    public String toTag;
    public int position;

    /**
     * The last value is 0 at every sender and no subscriber reads it.
     */
    public CellClickEvent(@NonNull final String fromTag, @NonNull final String toTag, final int position, final int unused) {
        this.fromTag = fromTag;
        this.toTag = toTag;
        this.position = position;
    }
}
