/*
 * Extends Post with the extra parts of the post API's JSON (a message, the latest likers and the
 * replies) and moves a post in two ways: toDBModel flattens it into a plain Post, and the
 * Parcelable methods pass it between Android components. writeToParcel and the private Parcel
 * constructor share one fixed field order, and CREATOR is how the platform reaches that
 * constructor. Both lists start empty rather than null, so toDBModel can call size() on a new
 * instance.
 */
package com.lorvotor.elementary.modelAdapter;

import android.os.Parcel;
import android.os.Parcelable;

import com.lorvotor.elementary.model.Post;
import com.lorvotor.elementary.model.Reply;
import com.lorvotor.elementary.model.User;

import java.util.ArrayList;
import java.util.List;

/**
 * 根据API设计文档中帖子API的JSON数据格式，定义的数据模型。
 *
 */
public class JsonPost extends Post implements Parcelable{
    public String message;
    public List<User> _latest_liker_account = new ArrayList<User>();
    public List<Reply> replies = new ArrayList<Reply>();

    /**
     * Copies the shared Post fields one by one into a new Post. account is assigned by reference,
     * so both objects point at the same User. message, replies, account_serie_likes_count and
     * post_type are not carried over.
     */
    public Post toDBModel(){
        Post post = new Post();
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
        post.account = this.account;

        // Likers are flattened to at most two ids. A list of one sets only the first id and a list
        // of two sets both. An empty or longer list sets neither, so both keep the values a new
        // Post starts with.
        if(this._latest_liker_account.size() > 0){
            if(this._latest_liker_account.size() == 1 ){
                post._latest_liker_account1_id =this._latest_liker_account.get(0).id;
            }else if(this._latest_liker_account.size() == 2 ){
                post._latest_liker_account1_id =this._latest_liker_account.get(0).id;
                post._latest_liker_account2_id =this._latest_liker_account.get(1).id;
            }
        }
        return post;
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Fields are written in exactly the order the Parcel constructor reads them. Adding, removing
     * or moving one here without the same change there shifts every later read onto the wrong
     * value. Booleans go out as a single byte, 1 or 0.
     */
    public void writeToParcel(Parcel dest, int flags) {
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
        dest.writeByte(this.ontop ? (byte) 1 : (byte) 0);
        dest.writeByte(this.is_feed ? (byte) 1 : (byte) 0);
        dest.writeInt(this.account_serie_likes_count);
        dest.writeString(this.tags);
        dest.writeByte(this._ilike ? (byte) 1 : (byte) 0);
        dest.writeParcelable(this.account, 0);
        // The lists are written as typed lists so the reader can rebuild them with User.CREATOR
        // and Reply.CREATOR.
        dest.writeTypedList(this._latest_liker_account);
        dest.writeTypedList(this.replies);
        dest.writeString(this.message);
        dest.writeInt(this.post_type);
    }

    public JsonPost() {
    }

    /**
     * Rebuilds a post from a parcel made by writeToParcel, reading the same fields in the same
     * order; a byte reads as true when it is non-zero.
     */
    private JsonPost(Parcel in) {
        this();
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
        // The User class loader is passed so the nested parcelable's class can be found when it is
        // read back.
        this.account = in.readParcelable(User.class.getClassLoader());
        this._latest_liker_account = in.createTypedArrayList(User.CREATOR);
        this.replies = in.createTypedArrayList(Reply.CREATOR);
        this.message = in.readString();
        this.post_type = in.readInt();
    }

    /**
     * Android looks up this static CREATOR field to rebuild JsonPost objects, and arrays of them,
     * from parcels.
     */
    public static final Creator<JsonPost> CREATOR = new Creator<JsonPost>() {
        public JsonPost createFromParcel(Parcel source) {
            return new JsonPost(source);
        }

        public JsonPost[] newArray(int size) {
            return new JsonPost[size];
        }
    };
}
