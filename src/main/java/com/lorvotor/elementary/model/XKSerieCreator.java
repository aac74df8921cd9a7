/*
 * Android's Parcelable factory for XKSerie: createFromParcel calls the package-private parcel
 * constructor, and newArray allocates typed arrays.
 */
package com.lorvotor.elementary.model;

import android.os.Parcel;
import android.os.Parcelable;

final class XKSerieCreator implements Parcelable.Creator<XKSerie> {
    public XKSerie createFromParcel(Parcel source) {
        return new XKSerie(source);
    }

    public XKSerie[] newArray(int size) {
        return new XKSerie[size];
    }
}
