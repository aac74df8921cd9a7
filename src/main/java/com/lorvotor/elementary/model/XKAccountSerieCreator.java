/*
 * Lets Android recreate XKAccountSerie from a parcel through its package-private constructor, and
 * supplies arrays of the requested length.
 */
package com.lorvotor.elementary.model;

import android.os.Parcel;
import android.os.Parcelable;

final class XKAccountSerieCreator implements Parcelable.Creator<XKAccountSerie> {
	    @Override
	    public XKAccountSerie createFromParcel(Parcel source) {
	        return new XKAccountSerie(source);
	    }

	    @Override
	    public XKAccountSerie[] newArray(int size) {
	        return new XKAccountSerie[size];
	    }
}
