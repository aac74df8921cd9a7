/*
 * Caches likes in the local ActiveAndroid "Likes" table, builds id-list strings shaped like
 * "(1,2,3)", and packs likes into Parcels and into the create-like request. Server data comes in
 * through convert, which fills a Like from a JsonLike. update then merges that Like into the table
 * and keeps the matching stored Post's _ilike flag and likes_count in step. The id-list helpers
 * read the session's account id from Application, so a session must exist before they run. Parcel
 * writes and reads use one shared field order.
 */
package com.lorvotor.elementary.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.lorvotor.elementary.activity.Application;
import com.lorvotor.elementary.modelAdapter.JsonLike;
import com.lorvotor.elementary.utils.DateUtils;
import com.lorvotor.elementary.utils.StringUtil;
import com.loopj.android.http.RequestParams;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

@Table(name = "Likes")
public class Like extends Model implements Parcelable {

    /**
     * Server id. The column is unique, so an insert whose _id already exists replaces the stored
     * row.
     */
    @Column(name = "_id", onUniqueConflict = Column.ConflictAction.REPLACE, unique = true)
    public int id;
    @Column(name = "account_id")
    public int account_id;
    @Column(name = "status")
    public int status;
    @Column(name = "likeable_id")
    public int likeable_id;
    @Column(name = "likeable_type")
    public String likeable_type;

    @Column(name = "created_at")
    public String created_at;
    @Column(name = "updated_at")
    public String updated_at;
    /**
     * Linked User row. Deleting or updating that User cascades to this like.
     */
    @Column(name = "User", onDelete = Column.ForeignKeyAction.CASCADE, onUpdate = Column.ForeignKeyAction.CASCADE)
    public User account;

    /***
     *
     * @return the String of ids, like "(1,2,3)"
     */
    public static String all_likeable_Video_ids(){
        // Reads Follow rows filtered on the type "Video" and the session's account. Each id in the
        // result is taken from a follow's followable_id.
        List<Follow> follows = new Select().from(Follow.class).where("likeable_type = ?","Video")
                .where("account_id = ?", Application.getInstance().getSession().accountid)
                .execute();
        // With no matching rows the loop and the trim are skipped, and the result is "()".
        String s = "(";
        if (follows.size()!=0) {
            for (int i = 0; i < follows.size(); i++) {
                s += (Integer.valueOf(follows.get(i).followable_id).toString() + ",");
            }
            // Drops the trailing comma. For example, follow ids 1, 2, 3 first give "(1,2,3," and
            // then "(1,2,3" before the closing bracket.
            s = s.substring(0, s.length() - 1);
        }
        s += ")";
        return s;
    }
    /***
     *
     * @return the String of ids, like "(1,2,3)"
     */
    public static String all_likeable_Serie_ids(){
        // Same steps as the Video version, but filtered on the type "Serie".
        List<Follow> follows = new Select().from(Follow.class).where("likeable_type = ?","Serie")
                .where("account_id = ?", Application.getInstance().getSession().accountid)
                .execute();
        String s = "(";
        if (follows.size()!=0) {
            for (int i = 0; i < follows.size(); i++) {
                s += (Integer.valueOf(follows.get(i).followable_id).toString() + ",");
            }
            s = s.substring(0, s.length() - 1);
        }
        s += ")";
        return s;
    }

    public static String ten_likers_of_post(int post_id) {
        List<Like> likes = new Select().from(Like.class).where("likeable_type = ?", "Post")
                .where("likeable_id = ?", post_id)
                .execute();
        // Orders the post's likes by updated_at through DateUtils.compareIsoDates, so which ten
        // are kept depends on the direction of that comparison.
        Collections.sort(likes, new Comparator<Like>() {
            @Override
            public int compare(Like o1, Like o2) {
                return DateUtils.compareIsoDates(o1.updated_at, o2.updated_at);
            }
        });
        StringBuilder account_ids = new StringBuilder();
        account_ids.append("(");
        if (likes.size() > 0) {
            // Caps the output at ten ids. With 15 likes the first 10 after sorting are kept; with
            // 3 likes all 3 are kept, giving "(a,b,c)".
            int count = likes.size() < 10 ? likes.size() : 10;
            for (int i = 0; i < count; i++) {
                account_ids.append(String.valueOf((likes.get(i).account_id)));
                // A comma follows every id except the last, so no trimming is needed. With no
                // likes the result is "()".
                if (i < count - 1) {
                    account_ids.append(",");
                }
            }
        }
        account_ids.append(")");
        return account_ids.toString();
    }

    /**
     * Copies every field from the server form into this object without saving it. The account is
     * assigned by reference, not duplicated.
     */
    public void convert(JsonLike like) {
        this.id = like.id;
        this.account_id = like.account_id;
        this.status = like.status;
        this.likeable_id = like.likeable_id;
        this.likeable_type = like.likeable_type;
        this.created_at = like.created_at;
        this.updated_at = like.updated_at;
        this.account = like.account;
    }

    /**
     * Overwrites a stored like with another like's values. update calls it on the row it found, so
     * the following save changes that row instead of inserting a new one.
     */
    private void copy(Like like) {
        this.id = like.id;
        this.account_id = like.account_id;
        this.status = like.status;
        this.likeable_id = like.likeable_id;
        this.likeable_type = like.likeable_type;
        this.created_at = like.created_at;
        this.updated_at = like.updated_at;
        this.account = like.account;
    }

    /**
     * Matches a stored like by type, likeable id and account, not by "_id". If one is found, it is
     * overwritten with this object's fields, and for a Post like by the session's account the
     * stored Post is marked as liked. If none is found, this object is saved as a new row, and for
     * a Post like the stored Post's likes_count goes up by one.
     */
    public void update() {
        // likeable_type is passed through StringUtil.cleanString for this lookup, while the later
        // "Post" checks use the raw value.
        Like _like = new Select().from(Like.class).where("likeable_type = ?", StringUtil.cleanString(likeable_type))
                .where("likeable_id = ?", likeable_id)
                .where("account_id = ?", account_id)
                .executeSingle();
        if (_like != null) {
            _like.copy(this);
            // The linked User is merged through its own update, and the User that update returns
            // becomes the link before the row is saved.
            _like.account = _like.account.update();
            _like.save();
            if (likeable_type.equals("Post")) {
                Post post = new Select().from(Post.class).where("_id = ?", this.likeable_id).executeSingle();
                if (post != null) {
                    // In this branch, _ilike is set only when the like's account_id equals the
                    // session's account. likes_count is left unchanged here.
                    if (account_id == Application.getInstance().getSession().accountid) {
                        post._ilike = true;
                    }
                    post.save();
                }
            }
        } else {
            // account is dereferenced directly on both paths, so a Like must carry a linked User
            // before update is called.
            account = account.update();
            this.save();
            if (likeable_type.equals("Post")) {
                Post post = new Select().from(Post.class).where("_id = ?", this.likeable_id).executeSingle();
                if (post != null) {
                    // Example: a stored Post with likes_count 4 goes to 5 when a like not yet in
                    // the table arrives. _ilike is not touched on this path.
                    post.likes_count++;
                    post.save();
                }
            }
        }

    }

    public Like() {
    }


    /**
     * Reads the fields in exactly the order writeToParcel writes them. Changing one order without
     * the other misaligns every later value.
     */
    private Like(Parcel in) {
        this.id = in.readInt();
        this.account_id = in.readInt();
        this.status = in.readInt();
        this.likeable_id = in.readInt();
        this.likeable_type = in.readString();
        this.created_at = in.readString();
        this.updated_at = in.readString();
        this.account = in.readParcelable(User.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeInt(this.account_id);
        dest.writeInt(this.status);
        dest.writeInt(this.likeable_id);
        dest.writeString(this.likeable_type);
        dest.writeString(this.created_at);
        dest.writeString(this.updated_at);
        // The User is written last, so the constructor reads it last, using User's class loader.
        dest.writeParcelable(this.account, 0);
    }

    /**
     * Used by Android to rebuild single Like objects and Like arrays from a Parcel.
     */
    public static final Parcelable.Creator<Like> CREATOR = new Parcelable.Creator<Like>() {
        @Override
        public Like createFromParcel(Parcel source) {
            return new Like(source);
        }

        @Override
        public Like[] newArray(int size) {
            return new Like[size];
        }
    };

    /**
     * Builds the request parameters for creating a like.
     */
    public static final RequestParams generate(@NonNull String likeable_type,
                                               int likeable_id) {
        RequestParams params = new RequestParams();
        // The bracketed keys nest both values under "like" in the request.
        params.put("like[likeable_type]", likeable_type);
        params.put("like[likeable_id]", likeable_id);
        return params;
    }


}
