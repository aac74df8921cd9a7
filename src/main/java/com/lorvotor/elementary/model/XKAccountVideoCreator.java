/*
 * Lets Android recreate XKAccountVideo from a parcel by calling its package-private constructor,
 * and supplies arrays of the requested length.
 */
package com.lorvotor.elementary.model;

import android.os.Parcel;
import android.os.Parcelable;

final class XKAccountVideoCreator implements Parcelable.Creator<XKAccountVideo> {
	    @Override
	    public XKAccountVideo createFromParcel(Parcel source) {
	        return new XKAccountVideo(source);
	    }

	    @Override
	    public XKAccountVideo[] newArray(int size) {
	        return new XKAccountVideo[size];
	    }
}
