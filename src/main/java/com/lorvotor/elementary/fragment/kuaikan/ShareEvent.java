package com.lorvotor.elementary.fragment.kuaikan;

import android.support.annotation.NonNull;

import com.lorvotor.elementary.modelAdapter.share.DetailShareInfo;

/**
 * Posted by a list adapter when a row's share button is tapped. Subscribers match the two tags.
 */
public class ShareEvent {

    public String fromTag;
    public String toTag;
    public DetailShareInfo shareInfo;

    public ShareEvent(@NonNull final String fromTag, @NonNull final String toTag, final DetailShareInfo shareInfo) {
        this.fromTag = fromTag;
        this.toTag = toTag;
        this.shareInfo = shareInfo;
    }
}
