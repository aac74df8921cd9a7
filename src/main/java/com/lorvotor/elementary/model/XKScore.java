/*
 * Stores a score for an account and serie as an ActiveAndroid row in XKScores and passes it
 * between components as a Parcelable. update() merges by _id: a stored row takes this object's
 * fields through copy and is saved in place; otherwise this object is inserted.
 */
package com.lorvotor.elementary.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

@Table(name = "XKScores")
public class XKScore extends Model implements Parcelable {

    @Column(name = "_id", onUniqueConflict = Column.ConflictAction.REPLACE)
    public int id;

    @Column(name = "account_id")
    public int account_id;

    @Column(name = "serie_id")
    public int serie_id;

    @Column(name = "created_at")
    public String created_at;

    @Column(name = "updated_at")
    public String updated_at;

    @Column(name = "totalscore")
    public double totalscore;

    @Column(name = "level")
    public int level;

    /**
     * Copies all seven columns, so the stored row ends up matching the incoming score field for
     * field.
     */
    private void copy(XKScore that) {
        this.id = that.id;
        this.account_id = that.account_id;
        this.serie_id = that.serie_id;
        this.created_at = that.created_at;
        this.updated_at = that.updated_at;
        this.totalscore = that.totalscore;
        this.level = that.level;
    }

    public void update(){
        // Matches on _id alone; account_id and serie_id are not used for the lookup, and there is
        // no linked XKUser to update.
        XKScore score = new Select().from(XKScore.class).where("_id = ?", this.id).executeSingle();
        if(score != null) {
            score.copy(this);
            score.save();
        } else {
            this.save();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes seven values; XKScore(Parcel) reads them in the same order, with totalscore as a
        // double between the two date strings and level.
        dest.writeInt(this.id);
        dest.writeInt(this.account_id);
        dest.writeInt(this.serie_id);
        dest.writeString(this.created_at);
        dest.writeString(this.updated_at);
        dest.writeDouble(this.totalscore);
        dest.writeInt(this.level);
    }

    public XKScore() {
    }

    XKScore(Parcel in) {
        this.id = in.readInt();
        this.account_id = in.readInt();
        this.serie_id = in.readInt();
        this.created_at = in.readString();
        this.updated_at = in.readString();
        this.totalscore = in.readDouble();
        this.level = in.readInt();
    }

    public static final Parcelable.Creator<XKScore> CREATOR = new Parcelable.Creator<XKScore>() {
        public XKScore createFromParcel(Parcel source) {
            return new XKScore(source);
        }

        public XKScore[] newArray(int size) {
            return new XKScore[size];
        }
    };
}
