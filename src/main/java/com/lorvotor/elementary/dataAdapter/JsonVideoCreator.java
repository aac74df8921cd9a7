/*
 * Unparcels JsonVideo for Android's Parcelable machinery by calling its package-private Parcel
 * constructor, and allocates typed arrays of the requested size.
 */
package com.lorvotor.elementary.dataAdapter;

import android.os.Parcel;
import android.os.Parcelable;

final class JsonVideoCreator implements Parcelable.Creator<JsonVideo> {
    @Override
    public JsonVideo createFromParcel(Parcel source) {
        return new JsonVideo(source);
    }

    @Override
    public JsonVideo[] newArray(int size) {
        return new JsonVideo[size];
    }
}
