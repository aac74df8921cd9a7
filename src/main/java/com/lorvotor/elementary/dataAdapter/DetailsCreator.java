/*
 * Parcelable.Creator for Details: rebuilds an instance through the package-private Parcel
 * constructor and allocates null-filled arrays of the requested size.
 */
package com.lorvotor.elementary.dataAdapter;

import android.os.Parcel;
import android.os.Parcelable;

final class DetailsCreator implements Parcelable.Creator<Details> {
    @Override
    public Details createFromParcel(Parcel source) {
        return new Details(source);
    }

    @Override
    public Details[] newArray(int size) {
        return new Details[size];
    }
}
