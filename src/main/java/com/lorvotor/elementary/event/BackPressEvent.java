/*
 * Carries the source and destination tags of a back press as public fields set once by the
 * constructor.
 */
package com.lorvotor.elementary.event;

import android.support.annotation.NonNull;

@SuppressWarnings("unused")
public class BackPressEvent {

    public String fromTag;
    public String toTag;

    public BackPressEvent(@NonNull final String fromTag, @NonNull final String toTag) {
        this.fromTag = fromTag;
        this.toTag = toTag;
    }

}
