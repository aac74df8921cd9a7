/*
 * Recreates XKConfig objects from a parcel through the package-private constructor, and builds
 * XKConfig arrays of a given size.
 */
package com.lorvotor.elementary.model;

import android.os.Parcel;
import android.os.Parcelable;

final class XKConfigCreator implements Parcelable.Creator<XKConfig> {
    @Override
    public XKConfig createFromParcel(Parcel source) {
        return new XKConfig(source);
    }

    @Override
    public XKConfig[] newArray(int size) {
        return new XKConfig[size];
    }
}
