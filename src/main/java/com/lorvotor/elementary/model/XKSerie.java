/*
 * Persists a serie in the XKSeries table through ActiveAndroid and passes it between Android
 * components as a Parcelable. Data from the server is mapped in by cloneFromJsonSerie. update()
 * then upserts it by the server id in _id, storing the referenced cover and video rows before the
 * serie so that its reference columns point at stored rows. getId4Request picks the ids that still
 * need fetching, and updateOrders rewrites the hot and phone ranking columns of stored rows from
 * comma-separated id lists. writeToParcel and the Parcel constructor must list the fields in the
 * same order and with the same types, or unparcelled objects get shifted values.
 */
package com.lorvotor.elementary.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.lorvotor.elementary.dataAdapter.JsonSerie;

import java.util.Arrays;
import java.util.List;

@Table(name = "XKSeries")
public class XKSerie extends Model implements Parcelable {

    /**
     * Server id, separate from the row id that ActiveAndroid keeps in Model. The unique constraint
     * with REPLACE means that inserting a second row with the same _id replaces the first instead
     * of failing.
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
     * Holds a reference to a Cover_16x6 row. Under SQLite foreign-key rules, CASCADE means that
     * deleting the referenced cover row also deletes this serie row.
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

    /**
     * Set by updateOrders to the zero-based position of this serie's id in the hot list.
     */
    @Column(name = "order_of_hot")
    public int order_of_hot;

    @Column(name = "order_of_phone")
    public int order_of_phone;

    @Column(name = "play_type")
    public int play_type;

    @Column(name = "recommended")
    public int recommended;

    @Column(name = "show_type")
    public int show_type;

    @Column(name = "is_toy")
    public boolean is_toy;

    /**
     * Id of the first through_posts entry, set in cloneFromJsonSerie; the second entry goes to
     * _toy_two.
     */
    @Column(name = "_toy_one")
    public int _toy_one;

    @Column(name = "_toy_two")
    public int _toy_two;

    /**
     * Stored as a reference to a Video row, like the covers. update() saves the video first.
     */
    @Column(name = "video_one")
    public Video video_one;

    @Column(name = "video_two")
    public Video video_two;

    @Column(name = "serie_share_count")
    public int serie_share_count;

    @Column(name = "video_online_setting_text")
    public String video_online_setting_text;

    /**
     * The no-argument constructor lets ActiveAndroid build instances when it loads rows.
     */
    public XKSerie() {
        super();
    }

    /**
     * Upserts by server id. If a row with this _id is stored, it receives all fields through copy
     * and is saved, keeping its own ActiveAndroid row. Otherwise this object is saved as a new
     * row. In both branches the covers and videos are stored first and replaced by the objects
     * their update() returns.
     */
    public void update() {
        Video video1 = this.video_one;
        Video video2 = this.video_two;
        XKSerie local =
                new Select().from(XKSerie.class)
                        .where("_id = ?", Integer.valueOf(this.id)).executeSingle();
        this.video_one = video1;
        this.video_two = video2;
        if (local != null) {
            // copy shares the nested objects instead of duplicating them, so the updates below act
            // on the same cover and video instances that this object holds.
            local.copy(this);
            // Nested rows are stored before local.save() because the serie's reference columns
            // hold the ids of those rows, and an unsaved object has no id yet.
            Cover_16x6 cover1 = local.cover_16x6 == null ? null : local.cover_16x6.update();
            Cover_16x9 cover2 = local.cover_16x9 == null ? null : local.cover_16x9.update();
            local.cover_16x6 = cover1;
            local.cover_16x9 = cover2;
            video1 = local.video_one == null ? null : local.video_one.update();
            video2 = local.video_two == null ? null : local.video_two.update();
            local.video_one = video1;
            local.video_two = video2;
            local.save();
        } else {
            // New serie: the nested rows are stored in the same order first, and then this object
            // itself becomes the stored row.
            Cover_16x6 cover1 = this.cover_16x6 == null ? null : this.cover_16x6.update();
            Cover_16x9 cover2 = this.cover_16x9 == null ? null : this.cover_16x9.update();
            this.cover_16x6 = cover1;
            this.cover_16x9 = cover2;
            video1 = this.video_one == null ? null : this.video_one.update();
            video2 = this.video_two == null ? null : this.video_two.update();
            this.video_one = video1;
            this.video_two = video2;
            save();
        }
    }

    /**
     * Assigns every column field, including id and the nested references. ActiveAndroid's own row
     * id is left alone, so the target still saves onto its own row.
     */
    public void copy(XKSerie other) {
        id = other.id;
        title = other.title;
        status = other.status;
        on_air_at = other.on_air_at;
        account_id = other.account_id;
        view_count = other.view_count;
        follows_count = other.follows_count;
        description = other.description;
        cover = other.cover;
        created_at = other.created_at;
        updated_at = other.updated_at;
        is_has_season = other.is_has_season;
        onlines_count = other.onlines_count;
        _likes_count = other._likes_count;
        _posts_count = other._posts_count;
        cover_16x6 = other.cover_16x6;
        cover_16x9 = other.cover_16x9;
        update_to_episode = other.update_to_episode;
        update_to = other.update_to;
        online_videos_count = other.online_videos_count;
        serie_performers_info = other.serie_performers_info;
        order_of_hot = other.order_of_hot;
        order_of_phone = other.order_of_phone;
        play_type = other.play_type;
        recommended = other.recommended;
        show_type = other.show_type;
        is_toy = other.is_toy;
        _toy_one = other._toy_one;
        _toy_two = other._toy_two;
        video_one = other.video_one;
        video_two = other.video_two;
        video_online_setting_text = other.video_online_setting_text;
        serie_share_count = other.serie_share_count;
    }

    // Returns up to limit of the given comma-separated ids that are not yet stored locally.
    public static final String getId4Request(String ids, int limit) {
        StringBuilder stringBuilder = new StringBuilder();
        // ids must not be null. The input order is kept, and each chosen id is followed by a
        // comma. Example: ids "3,5,8", limit 2, only 5 stored: 3 is kept, 5 is skipped and 8 is
        // kept, giving "3,8,". A limit of 0 or less gives an empty string.
        String[] split = ids.split(",");
        int len = 0;
        for (int i = 0; i < ids.split(",").length; i++) {
            if (len < limit) {
                XKSerie local =
                        new Select().from(XKSerie.class).where("_id = ?", split[i]).executeSingle();
                if (local == null) {
                    stringBuilder.append(split[i] + ",");
                    len++;
                }
            }
        }
        return stringBuilder.toString();
    }

    /**
     * Rewrites order_of_hot and order_of_phone of stored series from comma-separated id lists,
     * each value being the id's zero-based position in its list. A null list leaves its column
     * alone, and with both lists null nothing happens.
     */
    public static final void updateOrders(String xk_hot, String xk_phone) {
        if (xk_phone != null || xk_hot != null) {
            List<XKSerie> seriesLocal;
            ActiveAndroid.beginTransaction();
            // Reads every stored serie. Each read and each batch of saves runs in its own
            // ActiveAndroid transaction, so the saves of one pass are committed together.
            seriesLocal = new Select().from(XKSerie.class).execute();
            ActiveAndroid.setTransactionSuccessful();
            ActiveAndroid.endTransaction();
            if (seriesLocal.isEmpty()) {
                ActiveAndroid.beginTransaction();
                seriesLocal = new Select().from(XKSerie.class).execute();
                ActiveAndroid.setTransactionSuccessful();
                ActiveAndroid.endTransaction();
            }
            ActiveAndroid.beginTransaction();
            if (xk_hot != null) {
                List<String> xk_hotList = Arrays.asList(xk_hot.split(","));
                for (int i = 0; i < seriesLocal.size(); i++) {
                    // Ids are compared as decimal strings, so an entry with spaces or leading
                    // zeros matches nothing, and a repeated id takes its first position. Example:
                    // xk_hot "8,3,5" with stored ids 3, 5 and 9 gives 3 the value 1 and 5 the
                    // value 2, while 9 is dropped.
                    int index = xk_hotList.indexOf(String.valueOf(seriesLocal.get(i).id));
                    if (index == -1) {
                        // A serie missing from the list keeps its stored value and is removed only
                        // from this in-memory list, not from the table. The decrement makes the
                        // loop look again at the element that moved into slot i. Series removed
                        // here are also skipped in the phone pass below.
                        seriesLocal.remove(i);
                        i--;
                    } else {
                        seriesLocal.get(i).order_of_hot = index;
                        seriesLocal.get(i).save();
                    }
                }

            }
            ActiveAndroid.setTransactionSuccessful();
            ActiveAndroid.endTransaction();
            ActiveAndroid.beginTransaction();
            if (xk_phone != null) {
                List<String> xk_phoneList = Arrays.asList(xk_phone.split(","));
                for (int i = 0; i < seriesLocal.size(); i++) {
                    // Same matching for the phone ranking, over the series that were left after
                    // the hot pass.
                    int index = xk_phoneList.indexOf(String.valueOf(seriesLocal.get(i).id));
                    if (index == -1) {
                        seriesLocal.remove(i);
                        i--;
                    } else {
                        seriesLocal.get(i).order_of_phone = index;
                        seriesLocal.get(i).save();
                    }
                }

            }
            ActiveAndroid.setTransactionSuccessful();
            ActiveAndroid.endTransaction();
        }
    }

    /**
     * Fills this object from parsed server JSON. through_posts and recommended_videos must not be
     * null, because their sizes are read.
     */
    public void cloneFromJsonSerie(JsonSerie jsonSerie) {
        this.id = jsonSerie.id;
        this.title = jsonSerie.title;
        this.status = jsonSerie.status;
        this.on_air_at = jsonSerie.on_air_at;
        this.account_id = jsonSerie.account_id;
        this.view_count = jsonSerie.view_count;
        this.follows_count = jsonSerie.follows_count;
        this.description = jsonSerie.description;
        this.cover = jsonSerie.cover;
        this.created_at = jsonSerie.created_at;
        this.updated_at = jsonSerie.updated_at;
        this.is_has_season = jsonSerie.is_has_season;
        this.onlines_count = jsonSerie.onlines_count;
        this._likes_count = jsonSerie._likes_count;
        this._posts_count = jsonSerie._posts_count;
        this.video_one = jsonSerie.video_one;
        this.video_two = jsonSerie.video_two;
        this.cover_16x6 = jsonSerie.cover_16x6;
        this.cover_16x9 = jsonSerie.cover_16x9;
        this.update_to_episode = jsonSerie.update_to_episode;
        this.update_to = jsonSerie.update_to;
        this.online_videos_count = jsonSerie.online_videos_count;
        this.serie_performers_info = jsonSerie.serie_performers_info;
        this.order_of_hot = jsonSerie.order_of_hot;
        this.order_of_phone = jsonSerie.order_of_phone;
        this.play_type = jsonSerie.play_type;
        this.recommended = jsonSerie.recommended;
        this.show_type = jsonSerie.show_type;
        this.is_toy = jsonSerie.is_toy;
        this.video_online_setting_text = jsonSerie.video_online_setting_text;
        this.serie_share_count = jsonSerie.serie_share_count;

        // Only sizes 1 and 2 are handled. With one post only _toy_one is set, and with none or
        // more than two posts both toy ids keep their previous values.
        if (jsonSerie.through_posts.size() == 2) {
            this._toy_one = jsonSerie.through_posts.get(0).id;
            this._toy_two = jsonSerie.through_posts.get(1).id;
        } else if (jsonSerie.through_posts.size() == 1) {
            this._toy_one = jsonSerie.through_posts.get(0).id;
        }

        // A recommended list of size 1 or 2 overrides the video_one and video_two taken from
        // jsonSerie above. With size 1, video_two stays as jsonSerie.video_two, and any other size
        // keeps both.
        if (jsonSerie.recommended_videos.size() == 2) {
            this.video_one = jsonSerie.recommended_videos.get(0);
            this.video_two = jsonSerie.recommended_videos.get(1);
        } else if (jsonSerie.recommended_videos.size() == 1) {
            this.video_one = jsonSerie.recommended_videos.get(0);
        }

    }

    @Override
    public int describeContents() {
        return 0;
    }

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
        dest.writeInt(this.order_of_hot);
        dest.writeInt(this.order_of_phone);
        dest.writeInt(this.play_type);
        dest.writeInt(this.recommended);
        dest.writeInt(this.show_type);
        dest.writeByte(this.is_toy ? (byte) 1 : (byte) 0);
        dest.writeInt(this._toy_one);
        dest.writeInt(this._toy_two);
        dest.writeParcelable(this.video_one, 0);
        dest.writeParcelable(this.video_two, 0);
        dest.writeInt(this.serie_share_count);
        dest.writeString(this.video_online_setting_text);
    }

    /**
     * Reached through XKSerieCreator. Each read mirrors the write at the same position in
     * writeToParcel.
     */
    XKSerie(Parcel in) {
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
        // The nested types' class loaders are passed so that their Creators can be found while
        // unparcelling.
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
        this.serie_share_count = in.readInt();
        this.video_online_setting_text = in.readString();
    }

    /**
     * Android looks up this static CREATOR field by name when it reads an XKSerie from a Parcel.
     */
    public static final Parcelable.Creator<XKSerie> CREATOR = new XKSerieCreator();

}
