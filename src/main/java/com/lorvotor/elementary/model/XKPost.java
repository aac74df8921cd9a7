/*
 * Stores a post as an ActiveAndroid row in XKPosts and passes it between components as a
 * Parcelable. convert fills a post from a JsonPost, and update() merges it into the table by _id,
 * either overwriting the stored row through copy or inserting this object. getPics gathers the
 * non-empty cover strings. XKLike.update() also loads rows of this table to change likes_count and
 * _ilike. The parcel constructor must read fields in exactly the order writeToParcel writes them.
 */
package com.lorvotor.elementary.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.lorvotor.elementary.dataAdapter.JsonPost;

import java.util.ArrayList;
import java.util.List;

@Table(name = "XKPosts")
public class XKPost extends Model implements Parcelable {

    /**
     * Unique with IGNORE: SQLite drops a second insert with an existing _id, which is why update()
     * loads and overwrites the stored row instead of saving a fresh object.
     */
    @Column(name = "_id", onUniqueConflict = Column.ConflictAction.IGNORE, unique = true)
    public int id;

    @Column(name = "title")
    public String title;

    @Column(name = "body")
    public String body;

    @Column(name = "post_type")
    public int post_type;

    @Column(name = "serie_id")
    public int serie_id;

    @Column(name = "cover1")
    public String cover1;

    @Column(name = "cover2")
    public String cover2;

    @Column(name = "cover3")
    public String cover3;

    @Column(name = "cover4")
    public String cover4;

    @Column(name = "cover5")
    public String cover5;

    @Column(name = "cover6")
    public String cover6;

    @Column(name = "cover7")
    public String cover7;

    @Column(name = "cover8")
    public String cover8;

    @Column(name = "cover9")
    public String cover9;

    @Column(name = "account_id")
    public int account_id;

    @Column(name = "created_at")
    public String created_at;

    @Column(name = "updated_at")
    public String updated_at;

    @Column(name = "replies_count")
    public int replies_count;

    @Column(name = "likes_count")
    public int likes_count;

    @Column(name = "shares_count")
    public int shares_count;

    @Column(name = "complaints_count")
    public int complaints_count;

    @Column(name = "video_id")
    public int video_id;

    @Column(name = "ontop")
    public boolean ontop;

    @Column(name = "is_feed")
    public boolean is_feed;

    @Column(name = "post_for_type")
    public String post_for_type;

    @Column(name = "post_for_id")
    public int post_for_id;

    @Column(name = "account_serie_likes_count")
    public int account_serie_likes_count;

    @Column(name = "tags")
    public String tags;

    /**
     * Set from JSON by convert, and also set to true by XKLike.update() when the session's account
     * likes this post again.
     */
    @Column(name = "_ilike")
    public boolean _ilike;

    @Column(name = "XKUser", onDelete = Column.ForeignKeyAction.CASCADE, onUpdate = Column.ForeignKeyAction.CASCADE)
    public XKUser account;

    /**
     * Ids of up to two latest likers, flattened from the JSON list by convert; they stay 0 on a
     * new post when the list does not set them.
     */
    @Column(name = "_latest_liker_account1_id")
    public int _latest_liker_account1_id;

    @Column(name = "_latest_liker_account2_id")
    public int _latest_liker_account2_id;

    public XKPost() {
    }

    /**
     * Returns covers in order from cover1 to cover9, skipping null and empty ones. For example,
     * cover1 "a", cover2 "" and cover3 "c" with the rest null give ["a", "c"]. The list never
     * holds more than nine entries.
     */
    public List<String> getPics() {
        List<String> pics = new ArrayList<>();
        if (cover1 != null && !cover1.equals("")) pics.add(cover1);
        if (cover2 != null && !cover2.equals("")) pics.add(cover2);
        if (cover3 != null && !cover3.equals("")) pics.add(cover3);
        if (cover4 != null && !cover4.equals("")) pics.add(cover4);
        if (cover5 != null && !cover5.equals("")) pics.add(cover5);
        if (cover6 != null && !cover6.equals("")) pics.add(cover6);
        if (cover7 != null && !cover7.equals("")) pics.add(cover7);
        if (cover8 != null && !cover8.equals("")) pics.add(cover8);
        if (cover9 != null && !cover9.equals("")) pics.add(cover9);
        return pics;
    }

    /**
     * Copies every persisted field except post_type, post_for_type, post_for_id and
     * account_serie_likes_count, so update() keeps the stored row's values for those four.
     */
    private void copy(XKPost post) {
        this.id = post.id;
        this.title = post.title;
        this.body = post.body;
        this.serie_id = post.serie_id;
        this.cover1 = post.cover1;
        this.cover2 = post.cover2;
        this.cover3 = post.cover3;
        this.cover4 = post.cover4;
        this.cover5 = post.cover5;
        this.cover6 = post.cover6;
        this.cover7 = post.cover7;
        this.cover8 = post.cover8;
        this.cover9 = post.cover9;
        this.account_id = post.account_id;
        this.created_at = post.created_at;
        this.updated_at = post.updated_at;
        this.replies_count = post.replies_count;
        this.likes_count = post.likes_count;
        this.shares_count = post.shares_count;
        this.complaints_count = post.complaints_count;
        this.video_id = post.video_id;
        this.ontop = post.ontop;
        this.is_feed = post.is_feed;
        this.tags = post.tags;
        this._ilike = post._ilike;
        this.account = post.account;
        this._latest_liker_account1_id = post._latest_liker_account1_id;
        this._latest_liker_account2_id = post._latest_liker_account2_id;
    }

    /**
     * Sets the same fields as copy. post_type, post_for_type, post_for_id and
     * account_serie_likes_count keep whatever this object already held, which is 0 or null for a
     * new XKPost.
     */
    public void convert(JsonPost post) {
        this.id = post.id;
        this.title = post.title;
        this.body = post.body;
        this.serie_id = post.serie_id;
        this.cover1 = post.cover1;
        this.cover2 = post.cover2;
        this.cover3 = post.cover3;
        this.cover4 = post.cover4;
        this.cover5 = post.cover5;
        this.cover6 = post.cover6;
        this.cover7 = post.cover7;
        this.cover8 = post.cover8;
        this.cover9 = post.cover9;
        this.account_id = post.account_id;
        this.created_at = post.created_at;
        this.updated_at = post.updated_at;
        this.replies_count = post.replies_count;
        this.likes_count = post.likes_count;
        this.shares_count = post.shares_count;
        this.complaints_count = post.complaints_count;
        this.video_id = post.video_id;
        this.ontop = post.ontop;
        this.is_feed = post.is_feed;
        this.tags = post.tags;
        this._ilike = post._ilike;
        this.account = post.account;
        // Only lists of one or two likers are flattened: one sets just the first id and two set
        // both. An empty list, or one with three or more entries, leaves both ids unchanged.
        if (post._latest_liker_account.size() > 0) {
            if (post._latest_liker_account.size() == 1)
                this._latest_liker_account1_id = post._latest_liker_account.get(0).id;
            else if (post._latest_liker_account.size() == 2) {
                this._latest_liker_account1_id = post._latest_liker_account.get(0).id;
                this._latest_liker_account2_id = post._latest_liker_account.get(1).id;
            }
        }
    }

    public void update() {
        // executeSingle gives the first row with this _id, or null when there is none.
        XKPost post = new Select().from(XKPost.class).where("_id = ?", this.id).executeSingle();
        if (post != null) {
            // The loaded row keeps its database identity, so saving it updates that row in place.
            // Its account is replaced by the result of XKUser.update() only when one is present.
            post.copy(this);
            if (post.account != null)
                post.account = post.account.update();
            post.save();
        } else {
            if (this.account != null)
                this.account = this.account.update();
            // No stored row yet, so this object is inserted as a new row.
            this.save();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes thirty-two values; XKPost(Parcel) reads them back in the same order and with the
        // same types, so a new field must go into the same position in both.
        dest.writeInt(this.id);
        dest.writeString(this.title);
        dest.writeString(this.body);
        dest.writeInt(this.post_type);
        dest.writeInt(this.serie_id);
        dest.writeString(this.cover1);
        dest.writeString(this.cover2);
        dest.writeString(this.cover3);
        dest.writeString(this.cover4);
        dest.writeString(this.cover5);
        dest.writeString(this.cover6);
        dest.writeString(this.cover7);
        dest.writeString(this.cover8);
        dest.writeString(this.cover9);
        dest.writeInt(this.account_id);
        dest.writeString(this.created_at);
        dest.writeString(this.updated_at);
        dest.writeInt(this.replies_count);
        dest.writeInt(this.likes_count);
        dest.writeInt(this.shares_count);
        dest.writeInt(this.complaints_count);
        dest.writeInt(this.video_id);
        // Booleans are written as a single byte, 1 or 0, and are read back as true for any nonzero
        // byte.
        dest.writeByte(this.ontop ? (byte) 1 : (byte) 0);
        dest.writeByte(this.is_feed ? (byte) 1 : (byte) 0);
        dest.writeString(this.post_for_type);
        dest.writeInt(this.post_for_id);
        dest.writeInt(this.account_serie_likes_count);
        dest.writeString(this.tags);
        dest.writeByte(this._ilike ? (byte) 1 : (byte) 0);
        // The nested account is written with flags 0 and rebuilt in XKPost(Parcel) with XKUser's
        // class loader.
        dest.writeParcelable(this.account, 0);
        dest.writeInt(this._latest_liker_account1_id);
        dest.writeInt(this._latest_liker_account2_id);
    }

    XKPost(Parcel in) {
        this.id = in.readInt();
        this.title = in.readString();
        this.body = in.readString();
        this.post_type = in.readInt();
        this.serie_id = in.readInt();
        this.cover1 = in.readString();
        this.cover2 = in.readString();
        this.cover3 = in.readString();
        this.cover4 = in.readString();
        this.cover5 = in.readString();
        this.cover6 = in.readString();
        this.cover7 = in.readString();
        this.cover8 = in.readString();
        this.cover9 = in.readString();
        this.account_id = in.readInt();
        this.created_at = in.readString();
        this.updated_at = in.readString();
        this.replies_count = in.readInt();
        this.likes_count = in.readInt();
        this.shares_count = in.readInt();
        this.complaints_count = in.readInt();
        this.video_id = in.readInt();
        this.ontop = in.readByte() != 0;
        this.is_feed = in.readByte() != 0;
        this.post_for_type = in.readString();
        this.post_for_id = in.readInt();
        this.account_serie_likes_count = in.readInt();
        this.tags = in.readString();
        this._ilike = in.readByte() != 0;
        this.account = in.readParcelable(XKUser.class.getClassLoader());
        this._latest_liker_account1_id = in.readInt();
        this._latest_liker_account2_id = in.readInt();
    }

    /**
     * Required by Parcelable: createFromParcel delegates to XKPost(Parcel), and newArray only
     * allocates the array.
     */
    public static final Creator<XKPost> CREATOR = new Creator<XKPost>() {
        public XKPost createFromParcel(Parcel source) {
            return new XKPost(source);
        }

        public XKPost[] newArray(int size) {
            return new XKPost[size];
        }
    };
}
