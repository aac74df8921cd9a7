/*
 * Caches posts in the local "Posts" table and passes them between components as Parcels. update
 * merges a server post into the table by its _id. getPics gathers the non-empty cover fields in
 * order. toJsonModel builds a JsonPost and attaches up to two latest-liker Users looked up in the
 * local User table. Like.update also writes to these rows, setting _ilike and raising likes_count.
 * Parcel writes and reads share one field order.
 */
package com.lorvotor.elementary.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.lorvotor.elementary.modelAdapter.JsonPost;
import com.lorvotor.elementary.utils.StringUtil;
import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unused")
@Table(name = "Posts")
public class Post extends Model implements Parcelable {

    /**
     * Server id. It is unique, and an insert whose _id already exists is ignored, so update saves
     * new data through the stored row rather than through a fresh insert.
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
     * Set true by Like.update when a stored like from the session's account is merged. Elsewhere
     * it is only copied and parcelled.
     */
    @Column(name = "_ilike")
    public boolean _ilike;

    /**
     * Ids of up to two latest likers. toJsonModel resolves each id to a User row and skips any id
     * that has no match.
     */
    @Column(name = "_latest_liker_account1_id")
    public int _latest_liker_account1_id;
    @Column(name = "_latest_liker_account2_id")
    public int _latest_liker_account2_id;

    /**
     * Linked User row. Deleting or updating that User cascades to this post.
     */
    @Column(name = "User", onDelete = Column.ForeignKeyAction.CASCADE, onUpdate = Column.ForeignKeyAction.CASCADE)
    public User account;

    public Post() {
        super();
    }

    /**
     * Returns covers 1 to 9 in order, skipping any whose cleaned value is null or empty; the
     * uncleaned value is what gets added. Example: cover1 "a", cover2 null, cover3 "b" gives
     * ["a","b"], so list positions need not match cover numbers.
     */
    public List<String> getPics() {
        List<String> list = new ArrayList<String>();
        if (!Strings.isNullOrEmpty(StringUtil.cleanString(this.cover1))) {
            list.add(this.cover1);
        }
        if (!Strings.isNullOrEmpty(StringUtil.cleanString(this.cover2))) {
            list.add(this.cover2);
        }
        if (!Strings.isNullOrEmpty(StringUtil.cleanString(this.cover3))) {
            list.add(this.cover3);
        }
        if (!Strings.isNullOrEmpty(StringUtil.cleanString(this.cover4))) {
            list.add(this.cover4);
        }
        if (!Strings.isNullOrEmpty(StringUtil.cleanString(this.cover5))) {
            list.add(this.cover5);
        }
        if (!Strings.isNullOrEmpty(StringUtil.cleanString(this.cover6))) {
            list.add(this.cover6);
        }
        if (!Strings.isNullOrEmpty(StringUtil.cleanString(this.cover7))) {
            list.add(this.cover7);
        }
        if (!Strings.isNullOrEmpty(StringUtil.cleanString(this.cover8))) {
            list.add(this.cover8);
        }
        if (!Strings.isNullOrEmpty(StringUtil.cleanString(this.cover9))) {
            list.add(this.cover9);
        }
        return list;
    }


    /**
     * Overwrites a stored post with another post's values for update. post_type, post_for_type,
     * post_for_id and account_serie_likes_count are not among the copied fields, so the stored row
     * keeps its own values for them.
     */
    private void copy(Post post) {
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
     * Builds a fresh JsonPost from the column values without saving anything. post_type and the
     * post_for fields are not transferred.
     */
    public JsonPost toJsonModel() {
        JsonPost post = new JsonPost();
        post.id = this.id;
        post.title = this.title;
        post.body = this.body;
        post.serie_id = this.serie_id;
        post.cover1 = this.cover1;
        post.cover2 = this.cover2;
        post.cover3 = this.cover3;
        post.cover4 = this.cover4;
        post.cover5 = this.cover5;
        post.cover6 = this.cover6;
        post.cover7 = this.cover7;
        post.cover8 = this.cover8;
        post.cover9 = this.cover9;
        post.account_id = this.account_id;
        post.created_at = this.created_at;
        post.updated_at = this.updated_at;
        post.replies_count = this.replies_count;
        post.likes_count = this.likes_count;
        post.shares_count = this.shares_count;
        post.complaints_count = this.complaints_count;
        post.video_id = this.video_id;
        post.ontop = this.ontop;
        post.is_feed = this.is_feed;
        post.tags = this.tags;
        post._ilike = this._ilike;
        // The User is shared by reference, not duplicated.
        post.account = this.account;
        // Each liker id is matched against User's "id" column. A missing User is skipped, so the
        // list gets 0, 1 or 2 entries, with account1 first.
        User user1 = new Select().from(User.class).where("id = ?", this._latest_liker_account1_id).executeSingle();
        User user2 = new Select().from(User.class).where("id = ?", this._latest_liker_account2_id).executeSingle();
        if (user1 != null) {
            post._latest_liker_account.add(user1);
        }
        if (user2 != null) {
            post._latest_liker_account.add(user2);
        }
        return post;
    }

    /**
     * If a row with this _id exists, that row takes this post's values and is saved; otherwise
     * this object is inserted. On either path a non-null account is first merged through
     * User.update, and the returned User becomes the link.
     */
    public void update() {
        Post post = new Select().from(Post.class).where("_id = ?", this.id).executeSingle();
        if (post != null) {
            post.copy(this);
            if (post.account != null) {
                post.account = post.account.update();
            }
            post.save();
        } else {
            if (this.account != null) {
                this.account = this.account.update();
            }
            this.save();
        }
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here must match the Parcel constructor exactly. Booleans are written as
        // single bytes, 1 for true and 0 for false.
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
        dest.writeByte(this.ontop ? (byte) 1 : (byte) 0);
        dest.writeByte(this.is_feed ? (byte) 1 : (byte) 0);
        dest.writeString(this.post_for_type);
        dest.writeInt(this.post_for_id);
        dest.writeInt(this.account_serie_likes_count);
        dest.writeString(this.tags);
        dest.writeByte(this._ilike ? (byte) 1 : (byte) 0);
        // The User goes in as a nested Parcelable between the int fields, so its position must
        // stay the same on both sides.
        dest.writeParcelable(this.account, 0);
        dest.writeInt(this._latest_liker_account1_id);
        dest.writeInt(this._latest_liker_account2_id);
    }

    /**
     * Mirrors writeToParcel step for step. Any non-zero byte read back becomes true.
     */
    private Post(Parcel in) {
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
        this.account = in.readParcelable(User.class.getClassLoader());
        this._latest_liker_account1_id = in.readInt();
        this._latest_liker_account2_id = in.readInt();
    }

    /**
     * Used by Android to rebuild single Post objects and Post arrays from a Parcel.
     */
    public static final Parcelable.Creator<Post> CREATOR = new Parcelable.Creator<Post>() {
        @Override
        public Post createFromParcel(Parcel source) {
            return new Post(source);
        }

        @Override
        public Post[] newArray(int size) {
            return new Post[size];
        }
    };
}
