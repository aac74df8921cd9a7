/*
 * Parcelable.Creator for JsonSerie: rebuilds instances through the package-private Parcel
 * constructor and allocates null-filled arrays of the requested size.
 */
package com.lorvotor.elementary.dataAdapter;

import android.os.Parcel;
import android.os.Parcelable;

final class JsonSerieCreator implements Parcelable.Creator<JsonSerie> {
    @Override
    public JsonSerie createFromParcel(Parcel source) {
        return new JsonSerie(source);
    }

    @Override
    public JsonSerie[] newArray(int size) {
        return new JsonSerie[size];
    }
}
