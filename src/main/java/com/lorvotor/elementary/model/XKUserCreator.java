/*
 * Android's Parcelable factory for XKUser: createFromParcel calls the package-private parcel
 * constructor, and newArray allocates typed arrays.
 */
package com.lorvotor.elementary.model;

import android.os.Parcel;
import android.os.Parcelable;

final class XKUserCreator implements Parcelable.Creator<XKUser> {
    public XKUser createFromParcel(Parcel source) {
        return new XKUser(source);
    }

    public XKUser[] newArray(int size) {
        return new XKUser[size];
    }
}
