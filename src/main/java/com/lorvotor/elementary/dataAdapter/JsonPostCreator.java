/*
 * Parcelable.Creator for JsonPost: delegates to the package-private Parcel constructor and
 * allocates null-filled arrays of the requested size.
 */
package com.lorvotor.elementary.dataAdapter;

import android.os.Parcel;
import android.os.Parcelable;

final class JsonPostCreator implements Parcelable.Creator<JsonPost> {
    @Override
    public JsonPost createFromParcel(Parcel source) {
        return new JsonPost(source);
    }

    @Override
    public JsonPost[] newArray(int size) {
        return new JsonPost[size];
    }
}
