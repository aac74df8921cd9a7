/*
 * An ActiveAndroid row of six size-named string fields that is persisted and also passed as a
 * Parcelable. update() uses x50 as the lookup key. It loads a stored row with the same x50, copies
 * this object's fields onto it and saves it, or saves this object when there is no match. It
 * returns the instance that was actually saved, which may be a different object from the receiver.
 */
package com.lorvotor.elementary.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

@Table(name = "Avatars")
public class Avatar extends Model implements Parcelable {


    @Column(name = "x300")
    public String x300;

    @Column(name = "x200")
    public String x200;

    @Column(name = "x150")
    public String x150;

    @Column(name = "x100")
    public String x100;

    @Column(name = "x50")
    public String x50;

    @Column(name = "x25")
    public String x25;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.x300);
        dest.writeString(this.x200);
        dest.writeString(this.x150);
        dest.writeString(this.x100);
        dest.writeString(this.x50);
        dest.writeString(this.x25);
    }

    public Avatar() {
    }

    /**
     * Reads the six strings in the same order that writeToParcel writes them.
     */
    private Avatar(Parcel in) {
        this.x300 = in.readString();
        this.x200 = in.readString();
        this.x150 = in.readString();
        this.x100 = in.readString();
        this.x50 = in.readString();
        this.x25 = in.readString();
    }

    public static final Parcelable.Creator<Avatar> CREATOR = new Parcelable.Creator<Avatar>() {
        @Override
        public Avatar createFromParcel(Parcel source) {
            return new Avatar(source);
        }

        @Override
        public Avatar[] newArray(int size) {
            return new Avatar[size];
        }
    };

    /**
     * Copies all six strings but not the Model's row identity, so the target keeps its database
     * row.
     */
    public void copy(Avatar avatar) {
        x300 = avatar.x300;
        x200 = avatar.x200;
        x150 = avatar.x150;
        x100 = avatar.x100;
        x50 = avatar.x50;
        x25 = avatar.x25;
    }

    /**
     * Callers should use the returned Avatar, because when a stored row matches, the receiver
     * itself is never saved.
     */
    public Avatar update() {
        // x50 has no unique constraint, and executeSingle returns at most one row, so only one of
        // several matching rows gets updated.
        Avatar dbAvatar = new Select().from(Avatar.class).where("x50 = ?", x50).executeSingle();
        if (dbAvatar != null) {
            dbAvatar.copy(this);
            dbAvatar.save();
        } else {
            // With no match, this object itself is inserted as a new row.
            dbAvatar = this;
            dbAvatar.save();
        }
        return dbAvatar;
    }
}
