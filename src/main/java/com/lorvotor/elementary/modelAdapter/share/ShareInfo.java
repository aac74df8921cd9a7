/*
 * Bundles a Serie and a Video into one Parcelable so both can travel together through an Intent or
 * Bundle.
 */
package com.lorvotor.elementary.modelAdapter.share;

import android.os.Parcel;
import android.os.Parcelable;

import com.lorvotor.elementary.model.Serie;
import com.lorvotor.elementary.model.Video;

public class ShareInfo implements Parcelable {
    public Serie serie;
    public Video video;

    public ShareInfo(Serie s, Video v){
        this.serie = s;
        this.video = v;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The private constructor reads serie and then video, so this write order must stay the
        // same, or the fields come back swapped or unreadable.
        dest.writeParcelable(this.serie, 0);
        dest.writeParcelable(this.video, 0);
    }

    /**
     * Android looks up this static CREATOR field by name to rebuild instances from a Parcel.
     */
    public static final Parcelable.Creator<ShareInfo> CREATOR = new Creator<ShareInfo>() {
        @Override
        public ShareInfo createFromParcel(Parcel parcel) {
            return new ShareInfo(parcel);
        }

        @Override
        public ShareInfo[] newArray(int size) {
            return new ShareInfo[size];
        }
    };

    private ShareInfo(Parcel parcel){
        this.serie = parcel.readParcelable(Serie.class.getClassLoader());
        this.video = parcel.readParcelable(Video.class.getClassLoader());
    }
}
