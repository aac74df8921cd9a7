/*
 * Stores a like on some likeable item as an ActiveAndroid row in XKLikes and passes it between
 * Android components as a Parcelable. Server data enters through convert from a JsonLike. update()
 * then merges it into the table by likeable type, likeable id and account id, and for posts either
 * raises the matching XKPost's likes_count or sets its _ilike flag. ten_likers_of_post reads the
 * stored likes back to build an id list for one post. The parcel constructor reads fields in
 * exactly the order writeToParcel writes them.
 */
package com.lorvotor.elementary.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.lorvotor.elementary.activity.Application;
import com.lorvotor.elementary.dataAdapter.JsonLike;
import com.lorvotor.elementary.utils.DateUtils;

import org.apache.commons.lang3.StringUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

@Table(name = "XKLikes")
public class XKLike extends Model implements Parcelable {

    /**
     * Unique with REPLACE, so SQLite replaces an existing row when another row with the same _id
     * is inserted.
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
     * Reference to an XKUser row; update() stores the result of XKUser.update() here before
     * saving.
     */
    @Column(name = "XKUser", onDelete = Column.ForeignKeyAction.CASCADE, onUpdate = Column.ForeignKeyAction.CASCADE)
    public XKUser account;

    // Builds an "(id1,id2,...)" list of the account ids of up to ten likers of a post
    public static String ten_likers_of_post(int post_id) {
        List<XKLike> likes = new Select().from(XKLike.class).where("likeable_type = ?", "Post").where("likeable_id = ?", post_id).execute();
        // The first ten likers are taken in the order DateUtils.compareIsoDates gives for updated_at,
        // so changing the comparator changes which likers are kept.
        Collections.sort(likes, new Comparator<XKLike>() {
            @Override
            public int compare(XKLike lhs, XKLike rhs) {
                return DateUtils.compareIsoDates(lhs.updated_at, rhs.updated_at);
            }
        });
        StringBuilder sb = new StringBuilder();
        sb.append("(");
        if(likes.size() > 0){
            // Caps the list at ten: 25 likes give j = 10 and 4 likes give j = 4. Likes with
            // account ids 7, 9 and 4 give "(7,9,4)", and no likes give "()".
            int j = likes.size() < 10 ? likes.size() : 10;
            for(int i = 0; i < j; i++){
                sb.append(String.valueOf(likes.get(i).account_id));
                if(i < j - 1)
                    sb.append(",");
            }
        }
        sb.append(")");
        return sb.toString();
    }

    /**
     * Fills this like field for field from a parsed JsonLike; account is the same XKUser object,
     * not a copy.
     */
    public void convert(JsonLike jlike) {
        this.id = jlike.id;
        this.account_id = jlike.account_id;
        this.status = jlike.status;
        this.likeable_id = jlike.likeable_id;
        this.likeable_type = jlike.likeable_type;
        this.created_at = jlike.created_at;
        this.updated_at = jlike.updated_at;
        this.account = jlike.account;
    }

    /**
     * Overwrites a loaded row's fields with the incoming like's fields, so update() can save that
     * row in place.
     */
    private void copy(XKLike like) {
        this.id = like.id;
        this.account_id = like.account_id;
        this.status = like.status;
        this.likeable_id = like.likeable_id;
        this.likeable_type = like.likeable_type;
        this.created_at = like.created_at;
        this.updated_at = like.updated_at;
        this.account = like.account;
    }

    public void update() {
        // Finds an earlier like by the same account on the same item. The type is capitalized for
        // the lookup, so "post" matches rows stored as "Post", while the Post checks below compare
        // the uncapitalized value exactly.
        XKLike like = new Select().from(XKLike.class)
                .where("likeable_type = ?", StringUtils.capitalize(this.likeable_type))
                .where("likeable_id = ?", this.likeable_id)
                .where("account_id = ?", this.account_id).executeSingle();
        if (like != null) {
            // The loaded row keeps its database identity, so saving it rewrites that row instead
            // of inserting a second one.
            like.copy(this);
            like.account = like.account.update();
            like.save();
            // A repeat like leaves likes_count alone; _ilike is set only when the liker is the
            // session's account, and it is never cleared here.
            if(this.likeable_type.equals("Post")){
                XKPost post = new Select().from(XKPost.class).where("_id = ?", this.likeable_id).executeSingle();
                if(post != null){
                    if(this.account_id == Application.getInstance().getSession().accountid){
                        post._ilike = true;
                    }
                    post.save();
                }
            }
        } else {
            // No stored like yet: account is replaced by what XKUser.update() returns, then this
            // object is inserted.
            this.account = this.account.update();
            this.save();
            // Only a like that was not stored before raises the post's like count.
            if(this.likeable_type.equals("Post")){
                XKPost post = new Select().from(XKPost.class).where("_id = ?", this.likeable_id).executeSingle();
                if(post != null){
                    post.likes_count += 1;
                    post.save();
                }
            }
        }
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
        dest.writeParcelable(this.account, 0);
    }

    public XKLike() {
    }

    XKLike(Parcel in) {
        this.id = in.readInt();
        this.account_id = in.readInt();
        this.status = in.readInt();
        this.likeable_id = in.readInt();
        this.likeable_type = in.readString();
        this.created_at = in.readString();
        this.updated_at = in.readString();
        this.account = in.readParcelable(XKUser.class.getClassLoader());
    }

    public static final Creator<XKLike> CREATOR = new Creator<XKLike>() {
        public XKLike createFromParcel(Parcel source) {
            return new XKLike(source);
        }

        public XKLike[] newArray(int size) {
            return new XKLike[size];
        }
    };
}
