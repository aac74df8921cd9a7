/*
 * Serie is an ActiveAndroid row in the Series table that also travels between Android components
 * as a Parcelable. It is filled from a JsonSerie through cloneFromJsonSerie(), which also pulls
 * the toy ids and recommended videos out of that object's lists. It is then stored with update(),
 * which merges it into any row already holding the same _id and stores its cover and video
 * children first. writeToParcel() and the private Parcel constructor must keep the same field
 * order. getId4Request() is a separate string helper for building id lists.
 */
package com.lorvotor.elementary.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.lorvotor.elementary.modelAdapter.JsonSerie;

@Table(name = "Series")
public class Serie extends Model implements Parcelable {

    /**
     * Unique with REPLACE, so inserting a second row with an existing _id replaces that row at the
     * database level; update() looks the row up by this column.
     */
    @Column(name = "_id", unique = true, onUniqueConflict = Column.ConflictAction.REPLACE)
    public int id;

    @Column(name = "title")
    public String title;

    @Column(name = "status")
    public int status;

    @Column(name = "on_air_at")
    public String on_air_at;

    @Column(name = "account_id")
    public int account_id;

    @Column(name = "view_count")
    public int view_count;

    @Column(name = "follows_count")
    public int follows_count;

    @Column(name = "description")
    public String description;

    @Column(name = "cover")
    public String cover;

    @Column(name = "created_at")
    public String created_at;

    @Column(name = "updated_at")
    public String updated_at;

    @Column(name = "is_has_season")
    public boolean is_has_season;


    @Column(name = "onlines_count")
    public int onlines_count;

    @Column(name = "_likes_count")
    public int _likes_count;

    @Column(name = "_posts_count")
    public int _posts_count;

    /**
     * Stored as a reference to a Cover_16x6 row; the CASCADE actions apply when that row is
     * deleted or updated.
     */
    @Column(name = "Cover_16x6", onDelete = Column.ForeignKeyAction.CASCADE, onUpdate = Column.ForeignKeyAction.CASCADE)
    public Cover_16x6 cover_16x6;

    @Column(name = "Cover_16x9", onDelete = Column.ForeignKeyAction.CASCADE, onUpdate = Column.ForeignKeyAction.CASCADE)
    public Cover_16x9 cover_16x9;

    @Column(name = "update_to_episode")
    public int update_to_episode;

    @Column(name = "update_to")
    public String update_to;

    @Column(name = "online_videos_count")
    public int online_videos_count;

    @Column(name = "serie_performers_info")
    public String serie_performers_info;

    @Column(name = "play_type")
    public int play_type;

    @Column(name = "recommended")
    public int recommended;

    @Column(name = "show_type")
    public int show_type;

    @Column(name = "is_toy")
    public boolean is_toy;

    /**
     * Holds the id of the first entry of JsonSerie.through_posts; it is set only in
     * cloneFromJsonSerie().
     */
    @Column(name = "_toy_one")
    public int _toy_one;

    @Column(name = "_toy_two")
    public int _toy_two;

    /**
     * Filled from JsonSerie.recommended_videos when that list has one or two entries, otherwise
     * from JsonSerie.video_one.
     */
    @Column(name = "video_one")
    public Video video_one;

    @Column(name = "video_two")
    public Video video_two;

    @Column(name = "serie_share_count")
    public int serie_share_count;

    @Column(name = "video_online_setting_text")
    public String video_online_setting_text;

    public Serie() {
    }


    /**
     * Keeps at most count ids from the front of a comma-separated list and adds a comma after each
     * one. For example, "5,7,9" with count 2 gives "5,7,", and count 0 gives an empty string.
     */
    public static final String getId4Request(@NonNull String idsString, int count) {
        StringBuilder sb = new StringBuilder();
        int idx = 0;
        String[] ids = idsString.split(",");
        // The loop walks every split part, but idx stops appending once count ids have been taken.
        for (int i = 0; i < idsString.split(",").length; i++) {
            if (idx < count) {
                sb.append(ids[i] + ",");
                idx++;
            }
        }
        return sb.toString();
    }

    /**
     * Inserts or merges this serie, with its covers and videos, into the database. Each child is
     * stored through its own update(), and the object that call returns is attached before the
     * parent is saved.
     */
    public void update() {
        Cover_16x6 cover_16x6 = null;
        Cover_16x9 cover_16x9 = null;


        Video video1 = null;
        Video video2 = null;

        // The video references are held in locals and put back after the query, so the fields
        // copied below are the ones this object held before the lookup.
        Video old_video1 = this.video_one;
        Video old_video2 = this.video_two;


        Serie _serie = new Select().from(Serie.class)
                .where("_id = ?", this.id).executeSingle();

        this.video_one = old_video1;
        this.video_two = old_video2;

        // If a row with the same _id exists, the new values are copied onto that loaded Model and
        // it is saved, so the existing database row is rewritten.
        if (_serie != null) {
            // copy() brings over this object's cover and video references, so the child updates
            // below act on the incoming children, not on the stored ones.
            _serie.copy(this);
            // A null child stays null, which also clears the reference on the stored row.
            cover_16x6 = null != _serie.cover_16x6 ? _serie.cover_16x6.update() : cover_16x6;
            cover_16x9 = null != _serie.cover_16x9 ? _serie.cover_16x9.update() : cover_16x9;

            video1 = null != _serie.video_one ? _serie.video_one.update() : video1;
            video2 = null != _serie.video_two ? _serie.video_two.update() : video2;

            _serie.cover_16x6 = cover_16x6;
            _serie.cover_16x9 = cover_16x9;
            _serie.video_one = video1;
            _serie.video_two = video2;

            _serie.save();
        } else {
            cover_16x6 = null != this.cover_16x6 ? this.cover_16x6.update() : cover_16x6;
            cover_16x9 = null != this.cover_16x9 ? this.cover_16x9.update() : cover_16x9;

            video1 = null != this.video_one ? this.video_one.update() : video1;
            video2 = null != this.video_two ? this.video_two.update() : video2;

            this.cover_16x6 = cover_16x6;
            this.cover_16x9 = cover_16x9;
            this.video_one = video1;
            this.video_two = video2;


            this.save();
        }
    }

    /**
     * Assigns every persisted field from other. Covers and videos are shared by reference, not
     * duplicated.
     */
    public void copy(Serie other) {
        this.id = other.id;
        this.title = other.title;
        this.status = other.status;
        this.on_air_at = other.on_air_at;
        this.account_id = other.account_id;
        this.view_count = other.view_count;
        this.follows_count = other.follows_count;
        this.description = other.description;
        this.cover = other.cover;
        this.created_at = other.created_at;
        this.updated_at = other.updated_at;
        this.is_has_season = other.is_has_season;
        this.onlines_count = other.onlines_count;
        this._likes_count = other._likes_count;
        this._posts_count = other._posts_count;
        this.cover_16x6 = other.cover_16x6;
        this.cover_16x9 = other.cover_16x9;
        this.update_to_episode = other.update_to_episode;
        this.update_to = other.update_to;
        this.online_videos_count = other.online_videos_count;
        this.serie_performers_info = other.serie_performers_info;
        this.play_type = other.play_type;
        this.recommended = other.recommended;
        this.show_type = other.show_type;
        this.is_toy = other.is_toy;
        this._toy_one = other._toy_one;
        this._toy_two = other._toy_two;
        this.video_one = other.video_one;
        this.video_two = other.video_two;
        this.video_online_setting_text = other.video_online_setting_text;
        this.serie_share_count = other.serie_share_count;
    }

    /**
     * Maps a parsed JsonSerie onto this model. Both through_posts and recommended_videos must be
     * non-null, because their size() is read without a check.
     */
    public void cloneFromJsonSerie(JsonSerie serie) {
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
        this.play_type = serie.play_type;
        this.recommended = serie.recommended;
        this.show_type = serie.show_type;
        this.is_toy = serie.is_toy;
        this.video_online_setting_text = serie.video_online_setting_text;
        this.serie_share_count = serie.serie_share_count;

        // Only lists of exactly one or two posts are used. With one post, _toy_two keeps whatever
        // value it had before. With zero or more than two posts, both fields keep their old
        // values.
        if (serie.through_posts.size() == 2) {
            this._toy_one = serie.through_posts.get(0).id;
            this._toy_two = serie.through_posts.get(1).id;
        } else if (serie.through_posts.size() == 1) {
            this._toy_one = serie.through_posts.get(0).id;
        }

        // recommended_videos overrides the video_one and video_two copied above only when it holds
        // one or two entries. With one entry, video_two stays as copied from the JsonSerie.
        if (serie.recommended_videos.size() == 2) {
            this.video_one = serie.recommended_videos.get(0);
            this.video_two = serie.recommended_videos.get(1);
        } else if (serie.recommended_videos.size() == 1) {
            this.video_one = serie.recommended_videos.get(0);
        }
    }

    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Booleans are written as a single byte, 1 or 0. Each write here must match, in order and
     * type, a read in Serie(Parcel).
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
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
        dest.writeByte(is_has_season ? (byte) 1 : (byte) 0);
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
        dest.writeByte(is_toy ? (byte) 1 : (byte) 0);
        dest.writeInt(this._toy_one);
        dest.writeInt(this._toy_two);
        dest.writeParcelable(this.video_one, 0);
        dest.writeParcelable(this.video_two, 0);
        dest.writeInt(this.serie_share_count);
        dest.writeString(this.video_online_setting_text);
    }

    /**
     * Reads back exactly what writeToParcel() wrote, in the same order. Adding a field means
     * changing both methods at the same position.
     */
    private Serie(Parcel in) {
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
        this.play_type = in.readInt();
        this.recommended = in.readInt();
        this.show_type = in.readInt();
        this.is_toy = in.readByte() != 0;
        this._toy_one = in.readInt();
        this._toy_two = in.readInt();
        this.video_one = in.readParcelable(Video.class.getClassLoader());
        this.video_two = in.readParcelable(Video.class.getClassLoader());
        this.serie_share_count = in.readInt();
        this.video_online_setting_text = in.readString();
    }

    /**
     * Used by Android to rebuild Serie objects and arrays from a Parcel.
     */
    public static final Creator<Serie> CREATOR = new Creator<Serie>() {
        @Override
        public Serie createFromParcel(Parcel source) {
            return new Serie(source);
        }

        @Override
        public Serie[] newArray(int size) {
            return new Serie[size];
        }
    };

}
