/*
 * Configuration strings copied from a JsonConfig and kept as a database row that can also be
 * passed as a Parcelable. clonefromJson fills the fields after validating the source. update()
 * then deletes all stored Config rows and saves this one, so right after the call it is the only
 * row. banner_pos_str is persisted and parcelled but never set by clonefromJson.
 */
package com.lorvotor.elementary.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.lorvotor.elementary.modelAdapter.JsonConfig;
import com.lorvotor.elementary.utils.StringUtil;

import org.apache.commons.lang3.StringUtils;

@Table(name = "Configs")
public class Config extends Model implements Parcelable {

    @Column(name = "android_version")
    public String android_version;

    @Column(name = "latest_video_updated_series")
    public String latest_video_updated_series;

    @Column(name = "popular_series")
    public String popular_series;

    @Column(name = "phone_series")
    public String phone_series;

    @Column(name = "sports_series")
    public String sports_series;

    @Column(name = "time")
    public long time;

    @Column(name = "banner_pos_str")
    public String banner_pos_str;

    public void clonefromJson(@NonNull JsonConfig from) {
        // A null or empty whitelist, or a null or empty phone, popular or sports series, returns
        // early and leaves every field unchanged. latest_video_updated_series is not checked.
        if (from.whitelist == null || from.whitelist.size() < 1 || StringUtils.isEmpty(from.phone_series) || StringUtils.isEmpty(from.popular_series) || StringUtils.isEmpty(from.sports_series))
            return;

        // Each non-empty android array overwrites android_version with its first element, so the
        // last non-empty one wins. For example, the arrays [], ["a"] and ["b","c"] leave "b". A
        // null android list inside any entry throws.
        for (int i = 0; i < from.whitelist.size(); i++) {
            for (int j = 0; j < from.whitelist.get(i).android.size(); j++) {
                if (from.whitelist.get(i).android.get(j).length > 0) {
                    android_version = from.whitelist.get(i).android.get(j)[0];
                }
            }
        }

        latest_video_updated_series = StringUtil.cleanString(from.latest_video_updated_series);
        phone_series = StringUtil.cleanString(from.phone_series);
        popular_series = StringUtil.cleanString(from.popular_series);
        sports_series = StringUtil.cleanString(from.sports_series);
        // time is copied as-is, because none of the guard checks cover it.
        time = from.time;

    }

    public void update() {
        // All Config rows are deleted before save() so that the table keeps only this instance.
        // Reversing the two steps would delete this row as well.
        new Delete().from(Config.class).execute();
        save();
    }

    public Config() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.android_version);
        dest.writeString(this.latest_video_updated_series);
        dest.writeString(this.popular_series);
        dest.writeString(this.phone_series);
        dest.writeString(this.sports_series);
        dest.writeLong(this.time);
        dest.writeString(this.banner_pos_str);
    }

    /**
     * Reads fields in the order writeToParcel writes them, with time as a long between the
     * strings.
     */
    private Config(Parcel in) {
        this.android_version = in.readString();
        this.latest_video_updated_series = in.readString();
        this.popular_series = in.readString();
        this.phone_series = in.readString();
        this.sports_series = in.readString();
        this.time = in.readLong();
        this.banner_pos_str = in.readString();
    }

    public static final Parcelable.Creator<Config> CREATOR = new Parcelable.Creator<Config>() {
        @Override
        public Config createFromParcel(Parcel source) {
            return new Config(source);
        }

        @Override
        public Config[] newArray(int size) {
            return new Config[size];
        }
    };
}
