/*
 * Records in the table "WatchRecords" that an account watched a video of a serie, along with a
 * timestamp. update() refreshes the timestamp of an existing record for the same account, serie
 * and video, or inserts this one. The parcel carries video_id, serie_id and created_at, but not
 * account_id.
 */
package com.lorvotor.elementary.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.lorvotor.elementary.utils.DateUtils;

@Table(name = "WatchRecords")
public class WatchRecord extends Model implements Parcelable {
    @Column(name = "video_id")
    public int video_id;
    @Column(name = "serie_id")
    public int serie_id;
    @Column(name = "account_id")
    public int account_id;
    @Column(name = "created_at")
    public String created_at;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.video_id);
        dest.writeInt(this.serie_id);
        dest.writeString(this.created_at);
    }

    public WatchRecord(){

    }

    /**
     * Stamps created_at with DateUtils.localTimeAsUtcTimestamp(). account_id stays 0 unless it is
     * set before update().
     */
    public WatchRecord(int id,int sId){
        video_id = id;
        serie_id = sId;
        created_at = DateUtils.localTimeAsUtcTimestamp();
    }
    private WatchRecord(Parcel in){
        this.video_id = in.readInt();
        this.serie_id = in.readInt();
        this.created_at = in.readString();
    }
    public static final Creator<WatchRecord> CREATOR = new Creator<WatchRecord>() {
        public WatchRecord createFromParcel(Parcel source) {
            return new WatchRecord(source);
        }

        public WatchRecord[] newArray(int size) {
            return new WatchRecord[size];
        }
    };


    /**
     * Matching uses all three of account_id, serie_id and video_id. On a match only the stored
     * row's created_at is renewed and saved, and this object itself is not saved.
     */
    public void update(){
        WatchRecord wr = new Select().from(WatchRecord.class).where("account_id = ?", account_id).where("serie_id = ?",serie_id).where("video_id = ?",video_id).executeSingle();
        if(wr != null){
            wr.created_at = DateUtils.localTimeAsUtcTimestamp();
            wr.save();
        }else{
            this.save();
        }
    }
}
