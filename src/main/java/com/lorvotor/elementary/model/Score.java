/*
 * Caches scores, each carrying an account_id and a serie_id, in the local "Scores" table and
 * passes them between components as Parcels. update merges by server _id: the stored row takes
 * this score's values through copy, or this object is inserted when no row matches. Score links no
 * User, so no related row is merged.
 */
package com.lorvotor.elementary.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

/**
 * 针对某个Serie的
 */

@Table(name = "Scores")
public class Score extends Model implements Parcelable{



    /**
     * Server id, and the only field update uses to match stored rows.
     */
    @Column(name = "_id" , onUniqueConflict = Column.ConflictAction.REPLACE)
    public int id;
    @Column(name = "account_id")
    public int account_id;
    @Column(name = "serie_id")
    public int serie_id;
    @Column(name = "created_at")
    public String created_at;
    @Column(name = "updated_at")
    public String updated_at;
    /**
     * Stored and parcelled as a double, so fractional totals survive both the table and Parcel
     * transfer.
     */
    @Column(name = "totalscore")
    public double totalscore;
    @Column(name = "level")
    public int level;

    private void copy(Score score){
        this.id = score.id;
        this.account_id = score.account_id;
        this.serie_id = score.serie_id;
        this.created_at = score.created_at;
        this.updated_at = score.updated_at;
        this.totalscore = score.totalscore;
        this.level = score.level;
    }
    public void update(){
        // Lookup by _id only. account_id and serie_id play no part in the match.
        Score score1 = new Select().from(Score.class).where("_id = ?", this.id).executeSingle();
            if(score1!=null){
                score1.copy(this);
                score1.save();
            }else{
                this.save();
            }

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must match the Parcel constructor, with totalscore read back by readDouble.
        dest.writeInt(this.id);
        dest.writeInt(this.account_id);
        dest.writeInt(this.serie_id);
        dest.writeString(this.created_at);
        dest.writeString(this.updated_at);
        dest.writeDouble(this.totalscore);
        dest.writeInt(this.level);
    }

    public Score() {
        super();
    }

    private Score(Parcel in) {
        this.id = in.readInt();
        this.account_id = in.readInt();
        this.serie_id = in.readInt();
        this.created_at = in.readString();
        this.updated_at = in.readString();
        this.totalscore = in.readDouble();
        this.level = in.readInt();
    }

    /**
     * Used by Android to rebuild single Score objects and Score arrays from a Parcel.
     */
    public static final Parcelable.Creator<Score> CREATOR = new Parcelable.Creator<Score>() {
        @Override
        public Score createFromParcel(Parcel source) {
            return new Score(source);
        }

        @Override
        public Score[] newArray(int size) {
            return new Score[size];
        }
    };
}
