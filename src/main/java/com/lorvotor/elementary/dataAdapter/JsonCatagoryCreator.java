/*
 * Parcelable.Creator for JsonCatagory: builds instances through the package-private Parcel
 * constructor and allocates null-filled arrays of the requested size.
 */
package com.lorvotor.elementary.dataAdapter;

import android.os.Parcel;
import android.os.Parcelable;

final class JsonCatagoryCreator implements Parcelable.Creator<JsonCatagory> {
    @Override
    public JsonCatagory createFromParcel(Parcel source) {
        return new JsonCatagory(source);
    }

    @Override
    public JsonCatagory[] newArray(int size) {
        return new JsonCatagory[size];
    }
}
