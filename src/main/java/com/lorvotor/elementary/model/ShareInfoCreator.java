/*
 * Rebuilds ShareInfo from a parcel through its package-private constructor, and creates ShareInfo
 * arrays of a given size for Android.
 */
package com.lorvotor.elementary.model;

import android.os.Parcel;
import android.os.Parcelable;

final class ShareInfoCreator implements Parcelable.Creator<ShareInfo> {
    @Override
    public ShareInfo createFromParcel(Parcel source) {
        return new ShareInfo(source);
    }

    @Override
    public ShareInfo[] newArray(int size) {
        return new ShareInfo[size];
    }
}
