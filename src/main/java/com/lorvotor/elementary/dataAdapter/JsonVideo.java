/*
 * Extends XKVideo with the owning account and a persistent id, adds URL and episode-label helpers,
 * and makes the video Parcelable so it can pass between Android components. writeToParcel and the
 * Parcel constructor walk the same field list in the same order, base-class fields included.
 * CREATOR routes unparceling through JsonVideoCreator to that constructor, so a field added on one
 * side must be added at the same position on the other.
 */
package com.lorvotor.elementary.dataAdapter;

import android.os.Parcel;
import android.os.Parcelable;

import com.lorvotor.elementary.PictureSizes;
import com.lorvotor.elementary.model.VideoCover;
import com.lorvotor.elementary.model.XKUser;
import com.lorvotor.elementary.model.XKVideo;

public class JsonVideo extends XKVideo implements Parcelable {
	public XKUser account;
	public String qiniu_persistentId;

	/**
	 * True when at least one rendition, f540p or f360p, is non-null and non-empty; the URL scheme
	 * is not looked at here.
	 */
	@Override
	public boolean hasVideoUrl() {
		if ((f540p != null && !f540p.equals(""))
				|| (f360p != null && !f360p.equals("")))
			return true;
		else
			return false;
	}

	@Override
	public String getVideoUrl() {
		if (f360p != null && !f360p.equals("")
				&& f360p.substring(0, 7).equals("http://"))
			return f360p;
		else if (f540p != null && !f540p.equals("")
				&& f540p.substring(0, 7).equals("http://"))
			return f540p;
		else
			return null;
	}

	/**
	 * Copies the XKVideo fields through the base copy, then the account reference, which is shared
	 * rather than cloned.
	 */
	protected void copy(JsonVideo json_video) {
		super.copy(json_video);
		account = json_video.account;
	}

	/**
	 * Builds the label from video_type and episode: the type stored under "预告" gives "预告片", the
	 * type under "正片" gives "第3集" for episode 3, and any other type gives just "3".
	 */
	public String getEpisodeStr() {
		String episodeStr = "";
		if (video_type == PictureSizes.videoTypes.get("预告"))
			episodeStr = "预告片";
		else if (video_type == PictureSizes.videoTypes.get("正片"))
			episodeStr = "第" + episode + "集";
		else
			episodeStr = String.valueOf(episode);
		return episodeStr;
	}
	
	public JsonVideo() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Booleans go out as one byte, 1 or 0, and nested parcelables are written with flags 0
	 * whatever flags are passed in.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.qiniu_persistentId);
		dest.writeParcelable(this.account, 0);
		dest.writeInt(this.id);
		dest.writeInt(this.serie_id);
		dest.writeInt(this.account_id);
		dest.writeString(this.title);
		dest.writeString(this.description);
		dest.writeInt(this.episode);
		dest.writeInt(this.duration);
		dest.writeString(this.on_air_at);
		dest.writeString(this.status);
		dest.writeString(this.cover);
		dest.writeInt(this.likes_count);
		dest.writeInt(this.shares_count);
		dest.writeInt(this.play_count);
		dest.writeInt(this.cached_count);
		dest.writeString(this.f540p);
		dest.writeString(this.url540p_token_created_at);
		dest.writeString(this.f360p);
		dest.writeString(this.url360p_token_created_at);
		dest.writeString(this.created_at);
		dest.writeString(this.updated_at);
		dest.writeInt(this.f540p_filesize);
		dest.writeInt(this.f360p_filesize);
		dest.writeInt(this.operator_id);
		dest.writeInt(this.replies_count);
		dest.writeInt(this.series_status);
		dest.writeParcelable(this.covers, 0);
		dest.writeByte(can_play_video ? (byte) 1 : (byte) 0);
		dest.writeInt(this.video_type);
		dest.writeInt(this.video_share_count);
	}

	/**
	 * Reached through JsonVideoCreator; reads must keep writeToParcel's exact order, since a
	 * Parcel carries no field names and one slip shifts every later field.
	 */
	JsonVideo(Parcel in) {
		this.qiniu_persistentId = in.readString();
		this.account = in.readParcelable(XKUser.class.getClassLoader());
		this.id = in.readInt();
		this.serie_id = in.readInt();
		this.account_id = in.readInt();
		this.title = in.readString();
		this.description = in.readString();
		this.episode = in.readInt();
		this.duration = in.readInt();
		this.on_air_at = in.readString();
		this.status = in.readString();
		this.cover = in.readString();
		this.likes_count = in.readInt();
		this.shares_count = in.readInt();
		this.play_count = in.readInt();
		this.cached_count = in.readInt();
		this.f540p = in.readString();
		this.url540p_token_created_at = in.readString();
		this.f360p = in.readString();
		this.url360p_token_created_at = in.readString();
		this.created_at = in.readString();
		this.updated_at = in.readString();
		this.f540p_filesize = in.readInt();
		this.f360p_filesize = in.readInt();
		this.operator_id = in.readInt();
		this.replies_count = in.readInt();
		this.series_status = in.readInt();
		this.covers = in.readParcelable(VideoCover.class.getClassLoader());
		this.can_play_video = in.readByte() != 0;
		this.video_type = in.readInt();
		this.video_share_count = in.readInt();
	}

	/**
	 * Android finds this field by name when unparceling, so it must stay public, static and named
	 * CREATOR.
	 */
	public static final Creator<JsonVideo> CREATOR = new JsonVideoCreator();
}
