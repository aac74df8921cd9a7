/*
 * Records an account's action on a video as an ActiveAndroid row in XKAccountVideos and as a
 * Parcelable. It defines no update() of its own; because _id is unique with REPLACE, saving a row
 * whose _id already exists replaces the stored one. writeToParcel and the Parcel constructor must
 * keep the same six-field order.
 */
package com.lorvotor.elementary.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "XKAccountVideos")
public class XKAccountVideo extends Model  implements Parcelable {
	@Column(name = "_id", unique = true, onUniqueConflict = Column.ConflictAction.REPLACE)
	public int id;
	/**
	 * The Java field is accountId but the column is account_id, so queries must use the column
	 * name.
	 */
	@Column(name = "account_id")
	public int accountId;
	@Column(name = "video_id")
	public int video_id;
	@Column(name = "action_type")
	public int action_type;
	@Column(name = "created_at")
	public String created_at;
	@Column(name = "updated_at")
	public String updated_at;

	@Override
	public int describeContents() {
		return 0;
	}


	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.id);
		dest.writeInt(this.accountId);
		dest.writeInt(this.video_id);
		dest.writeInt(this.action_type);
		dest.writeString(this.created_at);
		dest.writeString(this.updated_at);
	}

	public XKAccountVideo() {
	}

	XKAccountVideo(Parcel in) {
		this.id = in.readInt();
		this.accountId = in.readInt();
		this.video_id = in.readInt();
		this.action_type = in.readInt();
		this.created_at = in.readString();
		this.updated_at = in.readString();
	}

	public static final Creator<XKAccountVideo> CREATOR = new XKAccountVideoCreator();

}
