/*
 * Holds app-wide configuration taken from a JsonConfig, stored as the only row of XKConfigs and
 * passed between components as a Parcelable. clonefromJson fills the fields, update() replaces
 * whatever row is stored with this one, and the parcel methods share one field order.
 */
package com.lorvotor.elementary.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.lorvotor.elementary.modelAdapter.JsonConfig;
import com.lorvotor.elementary.utils.StringUtil;

@Table(name = "XKConfigs")
public class XKConfig extends Model implements Parcelable {

	@Column(name = "android_version")
	public String android_version;
	@Column(name = "latest_video_updated_series")
	public String latest_video_updated_series;
	@Column(name = "phone_series")
	public String phone_series;
	@Column(name = "popular_series")
	public String popular_series;
	@Column(name = "time")
	public long time;
	@Column(name = "banner_pos_str")
	public String banner_pos_str;

	/**
	 * Does nothing unless whitelist is non-empty and all three series strings are non-null and
	 * non-empty; otherwise the fields keep their earlier values.
	 */
	public void clonefromJson(JsonConfig json_config) {
		if (json_config.whitelist != null
				&& json_config.whitelist.size() > 0
				&& json_config.latest_video_updated_series != null
				&& !json_config.latest_video_updated_series.equals("")
				&& json_config.popular_series != null
				&& !json_config.popular_series.equals("")
				&& json_config.phone_series != null
				&& !json_config.phone_series.equals("")) {
			// Every non-empty android entry overwrites android_version with its first element, so
			// the last one wins. For example, entries [["a"],[]] followed by [["b","c"]] leave
			// "b".
			for (int i = 0; i < json_config.whitelist.size(); i++)
				for (int j = 0; j < json_config.whitelist.get(i).android.size(); j++)
					if (json_config.whitelist.get(i).android.get(j).length > 0)
						this.android_version = json_config.whitelist.get(i).android
								.get(j)[0];
			this.latest_video_updated_series = StringUtil
					.cleanString(json_config.latest_video_updated_series);
			this.popular_series = StringUtil.cleanString(json_config.popular_series);
			this.phone_series = StringUtil.cleanString(json_config.phone_series);
			// banner_pos_str is not set from the JSON and keeps its previous value.
			this.time = json_config.time;

		}
	}

	/**
	 * Deleting every stored config before saving leaves at most one row in the table.
	 */
	public void update() {
		new Delete().from(XKConfig.class).execute();
		this.save();
	}

	public XKConfig() {
		super();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.android_version);
		dest.writeString(this.latest_video_updated_series);
		dest.writeString(this.phone_series);
		dest.writeString(this.popular_series);
		dest.writeLong(this.time);
		dest.writeString(this.banner_pos_str);
	}

	XKConfig(Parcel in) {
		this.android_version = in.readString();
		this.latest_video_updated_series = in.readString();
		this.phone_series = in.readString();
		this.popular_series = in.readString();
		this.time = in.readLong();
		this.banner_pos_str = in.readString();
	}

	public static final Creator<XKConfig> CREATOR = new XKConfigCreator();
}
