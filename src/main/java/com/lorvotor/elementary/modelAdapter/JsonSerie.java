/*
 * Extends Serie with two lists from the series API's JSON, the posts and the recommended videos,
 * and lets a series be refilled from another Serie or passed between Android components.
 * cloneFromXKSerie copies Serie fields onto this object, while writeToParcel and the private
 * Parcel constructor move both the lists and the Serie fields. The only constructor is private and
 * takes a Parcel, so outside this class instances come from CREATOR. Writer and reader share one
 * field order, starting with the two lists.
 */
package com.lorvotor.elementary.modelAdapter;

import android.os.Parcel;
import android.os.Parcelable;

import com.lorvotor.elementary.model.Cover_16x6;
import com.lorvotor.elementary.model.Cover_16x9;
import com.lorvotor.elementary.model.Serie;
import com.lorvotor.elementary.model.Video;

import java.util.List;

/**
 * * 根据API设计文档中剧API的JSON数据格式，定义的数据模型。
 */
public class JsonSerie extends Serie implements Parcelable {
    public List<JsonPost> through_posts;
    public List<JsonVideo> recommended_videos;

    /**
     * Copies each listed Serie field from the argument onto this object and overwrites what was
     * there. Object fields such as the two videos and the covers become shared references, not
     * copies. through_posts and recommended_videos are not touched, so they keep whatever they
     * held before.
     */
    public void cloneFromXKSerie(Serie toCloneSerie) {
        this.id = toCloneSerie.id;
        this.title = toCloneSerie.title;
        this.status = toCloneSerie.status;
        this.on_air_at = toCloneSerie.on_air_at;
        this.account_id = toCloneSerie.account_id;
        this.view_count = toCloneSerie.view_count;
        this.follows_count = toCloneSerie.follows_count;
        this.description = toCloneSerie.description;
        this.cover = toCloneSerie.cover;
        this.created_at = toCloneSerie.created_at;
        this.updated_at = toCloneSerie.updated_at;
        this.is_has_season = toCloneSerie.is_has_season;
        this.onlines_count = toCloneSerie.onlines_count;
        this._likes_count = toCloneSerie._likes_count;
        this._posts_count = toCloneSerie._posts_count;

        this.video_one = toCloneSerie.video_one;
        this.video_two = toCloneSerie.video_two;

        this.cover_16x6 = toCloneSerie.cover_16x6;
        this.cover_16x9 = toCloneSerie.cover_16x9;

        this.update_to_episode = toCloneSerie.update_to_episode;
        this.update_to = toCloneSerie.update_to;
        this.online_videos_count = toCloneSerie.online_videos_count;
        this.serie_performers_info = toCloneSerie.serie_performers_info;


        this.play_type = toCloneSerie.play_type;
        this.recommended = toCloneSerie.recommended;
        this.show_type = toCloneSerie.show_type;
        this.is_toy = toCloneSerie.is_toy;
        this._toy_one = toCloneSerie._toy_one;
        this._toy_two = toCloneSerie._toy_two;
        this.video_online_setting_text = toCloneSerie.video_online_setting_text;

    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The two lists go first and the Serie fields follow. The Parcel constructor must read them
     * back in this exact order, so a new field has to go in at the same spot in both places.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.through_posts);
        dest.writeTypedList(this.recommended_videos);
        dest.writeInt(this.id);
        dest.writeString(this.title);
        dest.writeInt(this.status);
        dest.writeString(this.on_air_at);
        dest.writeInt(this.account_id);
        dest.writeInt(this.view_count);
        dest.writeInt(this.follows_count);
        dest.writeString(this.description);
        dest.writeString(this.cover);
        dest.writeString(this.created_at);
        dest.writeString(this.updated_at);
        // Booleans are stored as one byte, 1 or 0, and read back as true when the byte is
        // non-zero.
        dest.writeByte(this.is_has_season ? (byte) 1 : (byte) 0);
        dest.writeInt(this.onlines_count);
        dest.writeInt(this._likes_count);
        dest.writeInt(this._posts_count);
        dest.writeParcelable(this.cover_16x6, 0);
        dest.writeParcelable(this.cover_16x9, 0);
        dest.writeInt(this.update_to_episode);
        dest.writeString(this.update_to);
        dest.writeInt(this.online_videos_count);
        dest.writeString(this.serie_performers_info);
        dest.writeInt(this.play_type);
        dest.writeInt(this.recommended);
        dest.writeInt(this.show_type);
        dest.writeByte(this.is_toy ? (byte) 1 : (byte) 0);
        dest.writeInt(this._toy_one);
        dest.writeInt(this._toy_two);
        // The two videos are nested parcelables, so their own writeToParcel runs here, and on the
        // read side they are rebuilt through the CREATOR of the class that was written.
        dest.writeParcelable(this.video_one, 0);
        dest.writeParcelable(this.video_two, 0);
        dest.writeString(this.video_online_setting_text);
    }

    private JsonSerie(Parcel in ) {
        // the lists are still null here, so they are created from the parcel
        this.through_posts = in.createTypedArrayList(JsonPost.CREATOR);
        this.recommended_videos = in.createTypedArrayList(JsonVideo.CREATOR);
        this.id = in.readInt();
        this.title = in.readString();
        this.status = in.readInt();
        this.on_air_at = in.readString();
        this.account_id = in.readInt();
        this.view_count = in.readInt();
        this.follows_count = in.readInt();
        this.description = in.readString();
        this.cover = in.readString();
        this.created_at = in.readString();
        this.updated_at = in.readString();
        this.is_has_season = in.readByte() != 0;
        this.onlines_count = in.readInt();
        this._likes_count = in.readInt();
        this._posts_count = in.readInt();
        // The covers are read with their own class loaders so the nested parcelable classes can be
        // resolved.
        this.cover_16x6 = in.readParcelable(Cover_16x6.class.getClassLoader());
        this.cover_16x9 = in.readParcelable(Cover_16x9.class.getClassLoader());
        this.update_to_episode = in.readInt();
        this.update_to = in.readString();
        this.online_videos_count = in.readInt();
        this.serie_performers_info = in.readString();
        this.play_type = in.readInt();
        this.recommended = in.readInt();
        this.show_type = in.readInt();
        this.is_toy = in.readByte() != 0;
        this._toy_one = in.readInt();
        this._toy_two = in.readInt();
        // The video class loader is passed so the written video class can be loaded, and the
        // result is assigned as a Video.
        this.video_one = in.<Video>readParcelable(JsonVideo.class.getClassLoader());
        this.video_two = in.<Video>readParcelable(JsonVideo.class.getClassLoader());
        this.video_online_setting_text = in.readString();
    }

    /**
     * Android uses this static CREATOR to rebuild a JsonSerie, or an array of them, from a parcel;
     * from outside the class it is the only way to reach the private constructor.
     */
    public static final Creator<JsonSerie> CREATOR = new Creator<JsonSerie>() {
        public JsonSerie createFromParcel(Parcel source) {
            return new JsonSerie(source);
        }
        public JsonSerie[] newArray(int size) {
            return new JsonSerie[size];
        }
    };
}
