/*
 * An ActiveAndroid row holding an account id, a video id, an action type and two string
 * timestamps, which can also travel as a Parcelable. writeToParcel and the private Parcel
 * constructor handle the six fields in one fixed order.
 */
package com.lorvotor.elementary.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "AccountVideos")
public class AccountVideo extends Model implements Parcelable {

    /**
     * The unique _id with REPLACE means that a second insert with the same _id overwrites the
     * stored row instead of failing.
     */
    @Column(name = "_id", onUniqueConflict = Column.ConflictAction.REPLACE, unique = true)
    public int id;

    @Column(name = "account_id")
    public int accountId;

    @Column(name = "video_id")
    public int video_id;

    @Column(name = "action_type")
    public int action_type;//操作类型

    @Column(name = "created_at")
    public String created_at;

    @Column(name = "updated_at")
    public String updated_at;

    public AccountVideo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeInt(this.accountId);
        dest.writeInt(this.video_id);
        dest.writeInt(this.action_type);
        dest.writeString(this.created_at);
        dest.writeString(this.updated_at);
    }

    /**
     * Reads fields in the order writeToParcel writes them, and any change must be mirrored on both
     * sides.
     */
    private AccountVideo(Parcel in) {
        this.id = in.readInt();
        this.accountId = in.readInt();
        this.video_id = in.readInt();
        this.action_type = in.readInt();
        this.created_at = in.readString();
        this.updated_at = in.readString();
    }

    public static final Parcelable.Creator<AccountVideo> CREATOR = new Parcelable.Creator<AccountVideo>() {
        @Override
        public AccountVideo createFromParcel(Parcel source) {
            return new AccountVideo(source);
        }

        @Override
        public AccountVideo[] newArray(int size) {
            return new AccountVideo[size];
        }
    };
}
