/*
 * Rebuilds XKFollow from a parcel via its package-private constructor, and creates XKFollow arrays
 * of the requested size.
 */
package com.lorvotor.elementary.model;

import android.os.Parcel;
import android.os.Parcelable;

final class XKFollowCreator implements Parcelable.Creator<XKFollow> {
	@Override
	public XKFollow createFromParcel(Parcel source) {
		return new XKFollow(source);
	}

	@Override
	public XKFollow[] newArray(int size) {
		return new XKFollow[size];
	}
}
