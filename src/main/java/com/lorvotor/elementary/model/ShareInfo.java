/*
 * Bundles a series and a video into one Parcelable, writing serie and then video and reading them
 * back in that order. Each is read with its own class's loader so the nested type can be
 * recreated, and both types must be Parcelable for these calls to compile.
 */
package com.lorvotor.elementary.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ShareInfo implements Parcelable {
	public XKSerie serie;
	public Video video;
	
	public ShareInfo(XKSerie serie, Video video) {
		super();
		this.serie = serie;
		this.video = video;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(this.serie, 0);
		dest.writeParcelable(this.video, 0);
	}
	
	ShareInfo(Parcel in) {
		this.serie = in.readParcelable(XKSerie.class.getClassLoader());
		this.video = in.readParcelable(Video.class.getClassLoader());
	}
	
	public static final Creator<ShareInfo> CREATOR = new ShareInfoCreator();	
}
