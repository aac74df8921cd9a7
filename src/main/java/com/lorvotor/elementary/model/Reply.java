/*
 * Caches replies in the local "Replies" table and passes them between components as Parcels.
 * update looks for a row with the same server _id. If one exists, copy overwrites it with this
 * reply's values; otherwise this object is inserted. The linked User, when present, is first
 * merged through its own update. Parcel writes and reads share one field order.
 */
package com.lorvotor.elementary.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

@Table(name = "Replies")
public class Reply extends Model implements Parcelable {

    /**
     * Server id, and the only field update uses to match stored rows.
     */
    @Column(name = "_id", onUniqueConflict = Column.ConflictAction.REPLACE)
    public int id;
    @Column(name = "replyable_id")
    public int replyable_id;
    @Column(name = "account_id")
    public int account_id;
    @Column(name = "body")
    public String body;

    @Column(name = "created_at")
    public String created_at;
    @Column(name = "updated_at")
    public String updated_at;
    @Column(name = "comments_count")
    public int comments_count;
    @Column(name = "likes_count")
    public int likes_count;
    @Column(name = "shares_count")
    public int shares_count;
    @Column(name = "replyable_type")
    public String replyable_type;
    @Column(name = "node_id")
    public int node_id;
    @Column(name = "pictures_count")
    public int pictures_count;
    @Column(name = "post_id")
    public int post_id;
    @Column(name = "complaints_count")
    public int complaints_count;
    @Column(name = "floor_num")
    public int floor_num;
    @Column(name = "deleted")
    public boolean deleted;
    /**
     * Linked User row. Deleting or updating that User cascades to this reply.
     */
    @Column(name = "User", onDelete = Column.ForeignKeyAction.CASCADE, onUpdate = Column.ForeignKeyAction.CASCADE)
    public User account;


    /**
     * Copies every column field, account included, so the stored row ends up holding exactly this
     * reply's values.
     */
    private void copy(Reply reply) {
        this.id = reply.id;
        this.replyable_id = reply.replyable_id;
        this.account_id = reply.account_id;
        this.body = reply.body;
        this.created_at = reply.created_at;
        this.updated_at = reply.updated_at;
        this.comments_count = reply.comments_count;
        this.likes_count = reply.likes_count;
        this.shares_count = reply.shares_count;
        this.replyable_type = reply.replyable_type;
        this.node_id = reply.node_id;
        this.pictures_count = reply.pictures_count;
        this.post_id = reply.post_id;
        this.complaints_count = reply.complaints_count;
        this.floor_num = reply.floor_num;
        this.deleted = reply.deleted;
        this.account = reply.account;
    }

    /**
     * The lookup uses _id alone. A null account is allowed: the User merge is skipped and the row
     * is saved without a linked User.
     */
    public void update() {
        Reply reply = new Select().from(Reply.class).where("_id = ?", this.id).executeSingle();
        if (reply != null) {
            reply.copy(this);
            if (reply.account != null) {
                reply.account = reply.account.update();
            }
            // Saving the loaded instance writes to its existing row instead of adding a second row
            // with the same _id.
            reply.save();
        } else {
            if (this.account != null) {
                this.account = this.account.update();
            }
            this.save();
        }
    }

    public Reply() {
        super();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must match the Parcel constructor. deleted is sent as one byte, 1 for true.
        dest.writeInt(this.id);
        dest.writeInt(this.replyable_id);
        dest.writeInt(this.account_id);
        dest.writeString(this.body);
        dest.writeString(this.created_at);
        dest.writeString(this.updated_at);
        dest.writeInt(this.comments_count);
        dest.writeInt(this.likes_count);
        dest.writeInt(this.shares_count);
        dest.writeString(this.replyable_type);
        dest.writeInt(this.node_id);
        dest.writeInt(this.pictures_count);
        dest.writeInt(this.post_id);
        dest.writeInt(this.complaints_count);
        dest.writeInt(this.floor_num);
        dest.writeByte(this.deleted ? (byte) 1 : (byte) 0);
        dest.writeParcelable(this.account, 0);
    }

    /**
     * Reads in writeToParcel order. A non-zero byte for deleted means true.
     */
    private Reply(Parcel in) {
        this.id = in.readInt();
        this.replyable_id = in.readInt();
        this.account_id = in.readInt();
        this.body = in.readString();
        this.created_at = in.readString();
        this.updated_at = in.readString();
        this.comments_count = in.readInt();
        this.likes_count = in.readInt();
        this.shares_count = in.readInt();
        this.replyable_type = in.readString();
        this.node_id = in.readInt();
        this.pictures_count = in.readInt();
        this.post_id = in.readInt();
        this.complaints_count = in.readInt();
        this.floor_num = in.readInt();
        this.deleted = in.readByte() != 0;
        this.account = in.readParcelable(User.class.getClassLoader());
    }

    /**
     * Used by Android to rebuild single Reply objects and Reply arrays from a Parcel.
     */
    public static final Parcelable.Creator<Reply> CREATOR = new Parcelable.Creator<Reply>() {
        @Override
        public Reply createFromParcel(Parcel source) {
            return new Reply(source);
        }

        @Override
        public Reply[] newArray(int size) {
            return new Reply[size];
        }
    };
}
