/*
 * Post model that can also carry its account-series link. It adds helpers for date sorting,
 * copying from a Post or JsonPost, and Parcel support. cloneFromPost builds a new instance, while
 * cloneFromJsonPost fills an existing one; both copy the same post fields. writeToParcel and the
 * private Parcel constructor share a fixed field order that must change in step.
 */
package com.lorvotor.elementary.modelAdapter;

import android.os.Parcel;
import android.os.Parcelable;

import com.lorvotor.elementary.model.AccountSerie;
import com.lorvotor.elementary.model.Post;
import com.lorvotor.elementary.model.Reply;
import com.lorvotor.elementary.model.User;

import java.util.ArrayList;

public class JsonMixPost extends JsonPost  implements Parcelable{

    /**
     * Neither clone method sets this field; only the parcel round trip carries it.
     */
    public AccountSerie accountSerie;




    /**
     * uniqueId 按日期排序的 id
     * @return
     */
    public String getUniqueId(){
        // Returns the post id as text, so id 42 gives "42".
        return String.valueOf(this.id);
    }

    /**
     * sortString 按日期排序的 时间
     * @return
     */
    public String getSortString(){
        // Keeps the part of updated_at before the first 'T', so a timestamp shaped like
        // yyyy-MM-ddTHH:mm:ss gives yyyy-MM-dd. A value without a 'T' is returned whole, and a
        // null value throws NullPointerException.
        return this.updated_at.split("T")[0];
    }

    public String getUpdated_at() {
        return updated_at;
    }

    /**
     * Copies field by field from a Post into a new instance. Fields it skips, such as
     * accountSerie, message and account_serie_likes_count, keep their defaults, and the liker and
     * reply lists stay as the constructor made them, empty. account and tags are assigned by
     * reference, so they are shared with post.
     */
    public static JsonMixPost cloneFromPost(Post post) {
        JsonMixPost jPost = new JsonMixPost();
        jPost.id = post.id;
        jPost.title = post.title;
        jPost.body = post.body;
        jPost.serie_id = post.serie_id;
        jPost.cover1 = post.cover1;
        jPost.cover2 = post.cover2;
        jPost.cover3 = post.cover3;
        jPost.cover4 = post.cover4;
        jPost.cover5 = post.cover5;
        jPost.cover6 = post.cover6;
        jPost.cover7 = post.cover7;
        jPost.cover8 = post.cover8;
        jPost.cover9 = post.cover9;
        jPost.account_id = post.account_id;
        jPost.created_at = post.created_at;
        jPost.updated_at = post.updated_at;
        jPost.replies_count = post.replies_count;           //评论数量
        jPost.likes_count = post.likes_count;           //点赞数量
        jPost.shares_count = post.shares_count;
        jPost.complaints_count = post.complaints_count;                //投诉数量
        jPost.video_id = post.video_id;
        jPost.ontop = post.ontop;
        jPost.is_feed = post.is_feed;
        jPost.tags = post.tags;
        jPost._ilike = post._ilike;
        jPost.account = post.account;
        jPost.post_type = post.post_type;
        return jPost;
    }

    /**
     * Copies the same field set as cloneFromPost but into this object. Fields it skips, such as
     * accountSerie, message and the two lists, keep their present values.
     */
    public void cloneFromJsonPost(JsonPost jPost) {
        this.id = jPost.id;
        this.title = jPost.title;
        this.body = jPost.body;
        this.serie_id = jPost.serie_id;
        this.cover1 = jPost.cover1;
        this.cover2 = jPost.cover2;
        this.cover3 = jPost.cover3;
        this.cover4 = jPost.cover4;
        this.cover5 = jPost.cover5;
        this.cover6 = jPost.cover6;
        this.cover7 = jPost.cover7;
        this.cover8 = jPost.cover8;
        this.cover9 = jPost.cover9;
        this.account_id = jPost.account_id;
        this.created_at = jPost.created_at;
        this.updated_at = jPost.updated_at;
        this.replies_count = jPost.replies_count;           //评论数量
        this.likes_count = jPost.likes_count;           //点赞数量
        this.shares_count = jPost.shares_count;
        this.complaints_count = jPost.complaints_count;                //投诉数量
        this.video_id = jPost.video_id;
        this.ontop = jPost.ontop;
        this.is_feed = jPost.is_feed;
        this.tags = jPost.tags;
        this._ilike = jPost._ilike;
        this.account = jPost.account;
        this.post_type = jPost.post_type;
    }

    /**
     * Starts with empty liker and reply lists, so both clone methods work on an object whose lists
     * are not null.
     */
    public JsonMixPost() {
        super();
        this._latest_liker_account =new ArrayList<User>();
        this.replies = new ArrayList<Reply>();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // accountSerie goes first, so the parcel constructor must read it first as well. Flags 0
        // is passed instead of the caller's flags.
        dest.writeParcelable(this.accountSerie, 0);
        dest.writeInt(this.id);
        dest.writeString(this.title);
        dest.writeString(this.body);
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
        // Each boolean travels as one byte, 1 or 0, and is read back as byte != 0.
        dest.writeByte(this.ontop ? (byte) 1 : (byte) 0);
        dest.writeByte(this.is_feed ? (byte) 1 : (byte) 0);
        // account_serie_likes_count and message are parcelled even though neither clone method
        // copies them.
        dest.writeInt(this.account_serie_likes_count);
        dest.writeString(this.tags);
        dest.writeByte(this._ilike ? (byte) 1 : (byte) 0);
        dest.writeParcelable(this.account, 0);
        // writeTypedList writes an element count followed by each User and then each Reply, using
        // their own parceling.
        dest.writeTypedList(this._latest_liker_account);
        dest.writeTypedList(this.replies);
        dest.writeString(this.message);
        dest.writeInt(this.post_type);
    }

    /**
     * Reads in exactly the order writeToParcel writes. Changing one side without the other shifts
     * and misreads every later field.
     */
    private JsonMixPost(Parcel in) {
        this.accountSerie = in.readParcelable(AccountSerie.class.getClassLoader());
        this.id = in.readInt();
        this.title = in.readString();
        this.body = in.readString();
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
        this.account_serie_likes_count = in.readInt();
        this.tags = in.readString();
        this._ilike = in.readByte() != 0;
        this.account = in.readParcelable(User.class.getClassLoader());
        // readTypedList adds items into the lists already referenced by these fields rather than
        // assigning new lists.
        in.readTypedList(this._latest_liker_account, User.CREATOR);
        in.readTypedList(this.replies, Reply.CREATOR);
        this.message = in.readString();
        this.post_type = in.readInt();
    }

    /**
     * Android uses this to rebuild instances from a Parcel, and newArray sizes typed arrays for
     * bulk reads.
     */
    public static final Creator<JsonMixPost> CREATOR = new Creator<JsonMixPost>() {
        @Override
        public JsonMixPost createFromParcel(Parcel source) {
            return new JsonMixPost(source);
        }

        @Override
        public JsonMixPost[] newArray(int size) {
            return new JsonMixPost[size];
        }
    };
}
