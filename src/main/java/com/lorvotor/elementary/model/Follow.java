/*
 * Mirrors one follow record linking an account to a followable item, with an optional nested User,
 * as an ActiveAndroid row and as a Parcelable. all_followable_serie_ids reads the current
 * session's account id from Application and builds a bracketed id list. update saves the nested
 * User through its own update before writing the follow row, so that the row can refer to the
 * saved user. The Parcel constructor reads the fields back in writeToParcel's order.
 */
package com.lorvotor.elementary.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.lorvotor.elementary.activity.Application;

import java.util.List;

/**
 * 关注的实体类
 */
@Table(name = "Follows")
public class Follow extends Model implements Parcelable {
    /**
     * The record's own id; the unique constraint with REPLACE on conflict keeps at most one row
     * per _id.
     */
    @Column(name = "_id", onUniqueConflict = Column.ConflictAction.REPLACE, unique = true)
    public int id;
    @Column(name = "account_id")
    public int account_id;
    @Column(name = "status")
    public int status;
    @Column(name = "followable_id")
    public int followable_id;
    @Column(name = "followable_type")
    public String followable_type;
    @Column(name = "created_at")
    public String created_at;
    @Column(name = "updated_at")
    public String updated_at;
    /**
     * ActiveAndroid stores a Model-typed field as the related row's id, so the User has to be
     * saved before this row is, which update arranges.
     */
    @Column(name = "User")
    public User account;

    /**
     * Example: Serie follows with followable_id 3, 7 and 12 for the session account give
     * "(3,7,12)"; with none it gives "()". Only rows whose followable_type is exactly "Serie" and
     * whose account_id equals the session's account id are included.
     */
    public static String all_followable_serie_ids() {
        List<Follow> serie_follows = new Select().from(Follow.class)
                .where("followable_type = ?", "Serie")
                .where("account_id = ?", Application.getInstance().getSession().accountid)
                .execute();

        String all_followable_serie_ids;

        all_followable_serie_ids = "(";
        if (serie_follows.size() != 0) {
            for (int i = 0; i < serie_follows.size(); i++) {
                all_followable_serie_ids = all_followable_serie_ids + new Integer(serie_follows.get(i).followable_id).toString() + ",";
            }
            // Drops the trailing comma. This is skipped when nothing matched, so the lone "(" is
            // kept and the result becomes "()".
            all_followable_serie_ids = all_followable_serie_ids.substring(0, all_followable_serie_ids.length() - 1);
        }
        all_followable_serie_ids += ")";
        return all_followable_serie_ids;
    }

    private void copy(Follow follow) {
        this.id = follow.id;
        this.account_id = follow.account_id;
        this.status = follow.status;
        this.followable_id = follow.followable_id;
        this.followable_type = follow.followable_type;
        this.created_at = follow.created_at;
        this.updated_at = follow.updated_at;
        this.account = follow.account;
    }

    /**
     * The nested user is merged first and replaced by the instance that update returns, so the
     * follow refers to the stored row. After the copy, the loaded follow points at that same user,
     * whose update then runs again before the follow row is saved.
     */
    public void update() {
        Follow olderFollow = new Select().from(Follow.class).where("_id = ?", this.id).executeSingle();
        if (this.account != null) {
            this.account = this.account.update();
        }
        if (olderFollow != null) {
            olderFollow.copy(this);
            if (olderFollow.account != null) {
                olderFollow.account = olderFollow.account.update();
            }
            olderFollow.save();
        } else {
            this.save();
        }
    }

    public Follow() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(id);
        out.writeInt(account_id);
        out.writeInt(status);
        out.writeInt(followable_id);
        out.writeString(followable_type);
        out.writeString(created_at);
        out.writeString(updated_at);
        // A null account is written as null and readParcelable gives null back, so a follow
        // without a user survives the round trip.
        out.writeParcelable(account, 0);
    }

    public static final Creator<Follow> CREATOR = new Creator<Follow>() {
        @Override
        public Follow createFromParcel(Parcel source) {
            return new Follow(source);
        }

        @Override
        public Follow[] newArray(int size) {
            return new Follow[size];
        }
    };

    private Follow(Parcel in) {
        id = in.readInt();
        account_id = in.readInt();
        status = in.readInt();
        followable_id = in.readInt();
        followable_type = in.readString();
        created_at = in.readString();
        updated_at = in.readString();
        // User's class loader is passed so the Parcelable can be recreated when the default loader
        // cannot find the User class.
        account = in.readParcelable(User.class.getClassLoader());
    }
}
