/*
 * XKSerie subclass that adds posts and recommended videos and makes the whole series Parcelable.
 * cloneFromXKSerie copies an existing XKSerie's fields into this object. writeToParcel and the
 * Parcel constructor move the two lists first and then the inherited fields in one shared order.
 * Both constructors give the lists non-null empty starting values.
 */
package com.lorvotor.elementary.dataAdapter;

import android.os.Parcel;
import android.os.Parcelable;

import com.lorvotor.elementary.model.Cover_16x6;
import com.lorvotor.elementary.model.Cover_16x9;
import com.lorvotor.elementary.model.XKPost;
import com.lorvotor.elementary.model.XKSerie;
import com.lorvotor.elementary.model.Video;

import java.util.ArrayList;
import java.util.List;

public class JsonSerie extends XKSerie implements Parcelable {
    public List<XKPost> through_posts;
    public List<Video> recommended_videos;

    /**
     * Copies the inherited fields one by one, and covers and video objects are copied by
     * reference, so both objects then share those nested instances. through_posts and
     * recommended_videos are left unchanged. A new XKSerie field is not copied until a line is
     * added here.
     */
    public void cloneFromXKSerie(XKSerie serie) {
        this.id = serie.id;
        this.title = serie.title;
        this.status = serie.status;
        this.on_air_at = serie.on_air_at;
        this.account_id = serie.account_id;
        this.view_count = serie.view_count;
        this.follows_count = serie.follows_count;
        this.description = serie.description;
        this.cover = serie.cover;
        this.created_at = serie.created_at;
        this.updated_at = serie.updated_at;
        this.is_has_season = serie.is_has_season;
        this.onlines_count = serie.onlines_count;
        this._likes_count = serie._likes_count;
        this._posts_count = serie._posts_count;
        this.video_one = serie.video_one;
        this.video_two = serie.video_two;

        this.cover_16x6 = serie.cover_16x6;
        this.cover_16x9 = serie.cover_16x9;

        this.update_to_episode = serie.update_to_episode;
        this.update_to = serie.update_to;
        this.online_videos_count = serie.online_videos_count;
        this.serie_performers_info = serie.serie_performers_info;

        this.order_of_hot = serie.order_of_hot;
        this.order_of_phone = serie.order_of_phone;
        this.play_type = serie.play_type;
        this.recommended = serie.recommended;
        this.show_type = serie.show_type;

        this.is_toy = serie.is_toy;
        this._toy_one = serie._toy_one;
        this._toy_two = serie._toy_two;
        this.video_online_setting_text = serie.video_online_setting_text;
    }

    /**
     * Starts with empty lists, so callers can add to them directly.
     */
    public JsonSerie() {
        through_posts = new ArrayList<>();
        recommended_videos = new ArrayList<>();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The lists go first, so the reader must consume them before any scalar field.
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
        // Each boolean travels as one byte, 1 or 0, and any nonzero byte reads back as true.
        dest.writeByte(this.is_has_season ? (byte) 1 : (byte) 0);
        dest.writeInt(this.onlines_count);
        dest.writeInt(this._likes_count);
        dest.writeInt(this._posts_count);
        // Covers are written 16x6 before 16x9, the reverse of the order cloneFromXKSerie assigns
        // them, and the reader follows this write order.
        dest.writeParcelable(this.cover_16x6, 0);
        dest.writeParcelable(this.cover_16x9, 0);
        dest.writeInt(this.update_to_episode);
        dest.writeString(this.update_to);
        dest.writeInt(this.online_videos_count);
        dest.writeString(this.serie_performers_info);
        dest.writeInt(this.order_of_hot);
        dest.writeInt(this.order_of_phone);
        dest.writeInt(this.play_type);
        dest.writeInt(this.recommended);
        dest.writeInt(this.show_type);
        dest.writeByte(this.is_toy ? (byte) 1 : (byte) 0);
        dest.writeInt(this._toy_one);
        dest.writeInt(this._toy_two);
        // video_one and video_two are written with flags 0 and read with Video's class loader; a
        // null video round-trips as null.
        dest.writeParcelable(this.video_one, 0);
        dest.writeParcelable(this.video_two, 0);
        dest.writeString(this.video_online_setting_text);
    }

    /**
     * Mirrors writeToParcel field for field; changing one method without the other shifts every
     * later read and corrupts the object.
     */
    JsonSerie(Parcel in) {
        // readTypedList fills existing lists, so they must exist first
        through_posts = new ArrayList<>();
        recommended_videos = new ArrayList<>();
        // XKPost.CREATOR and Video.CREATOR rebuild each element, so the element types must match
        // what writeTypedList wrote.
        in.readTypedList(this.through_posts, XKPost.CREATOR);
        in.readTypedList(this.recommended_videos, Video.CREATOR);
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
        this.cover_16x6 = in.readParcelable(Cover_16x6.class.getClassLoader());
        this.cover_16x9 = in.readParcelable(Cover_16x9.class.getClassLoader());
        this.update_to_episode = in.readInt();
        this.update_to = in.readString();
        this.online_videos_count = in.readInt();
        this.serie_performers_info = in.readString();
        this.order_of_hot = in.readInt();
        this.order_of_phone = in.readInt();
        this.play_type = in.readInt();
        this.recommended = in.readInt();
        this.show_type = in.readInt();
        this.is_toy = in.readByte() != 0;
        this._toy_one = in.readInt();
        this._toy_two = in.readInt();
        this.video_one = in.readParcelable(Video.class.getClassLoader());
        this.video_two = in.readParcelable(Video.class.getClassLoader());
        // video_online_setting_text is the last value in the stream; a new field appended after it
        // must also be appended in writeToParcel.
        this.video_online_setting_text = in.readString();
    }

    public static final Parcelable.Creator<JsonSerie> CREATOR = new JsonSerieCreator();
}
