/*
 * Parcelable.Creator for JsonSearchSerie: createFromParcel calls the package-private Parcel
 * constructor, and newArray returns a null-filled array of the requested size.
 */
package com.lorvotor.elementary.dataAdapter;

import android.os.Parcel;
import android.os.Parcelable;

final class JsonSearchSerieCreator implements Parcelable.Creator<JsonSearchSerie> {
    @Override
    public JsonSearchSerie createFromParcel(Parcel source) {
        return new JsonSearchSerie(source);
    }

    @Override
    public JsonSearchSerie[] newArray(int size) {
        return new JsonSearchSerie[size];
    }
}
