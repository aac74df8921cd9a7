/*
 * Parcelable search-hit record for a series, with a composer array, two cover objects and status
 * fields. getComposers formats the composers for display. writeToParcel and the Parcel constructor
 * share one field order, with title before id.
 */
package com.lorvotor.elementary.dataAdapter;

import android.os.Parcel;
import android.os.Parcelable;

import com.lorvotor.elementary.model.Cover_16x6;
import com.lorvotor.elementary.model.Cover_16x9;

public class JsonSearchSerie implements Parcelable {
    public static String BECON_OF_BUNDLE = "JsonSearchSerie_BECON_OF_BUNDLE";
    public static String EXTRA = "JsonSearchSerie_EXTRA";
    public int id;
    public String title;
    public String type;
    public String description;
    public String[] composers;
    public int follows_count;

    /**
     * Null composers give an empty string. Otherwise the label prefix is followed by the names
     * joined with the Chinese enumeration comma and a count suffix after the last, so ["A","B"]
     * gives "主创：A、B等2名". An empty array yields just the prefix.
     */
    public String getComposers() {
        if (composers != null) {
            StringBuilder sb = new StringBuilder();
            sb.append("主创：");
            for (int i = 0; i < composers.length; i++) {
                sb.append(composers[i]);
                if (i < composers.length - 1) {
                    sb.append("、");
                } else {
                    sb.append("等" + composers.length + "名");
                }
            }
            return sb.toString();
        } else {
            return "";
        }
    }

    public Cover_16x9 cover_16x9_hash;
    public Cover_16x6 cover_16x6_hash;
    public String update_to;
    public int account_id;
    public int status;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeInt(this.id);
        dest.writeString(this.type);
        dest.writeString(this.description);
        // writeStringArray accepts null and createStringArray then returns null, so a null
        // composers array survives the round trip.
        dest.writeStringArray(this.composers);
        dest.writeInt(this.follows_count);
        // Covers are written with flags 0 and read with their own class loaders, so both types
        // must stay Parcelable.
        dest.writeParcelable(this.cover_16x9_hash, 0);
        dest.writeParcelable(this.cover_16x6_hash, 0);
        dest.writeString(this.update_to);
        dest.writeInt(this.account_id);
        dest.writeInt(this.status);
    }

    public JsonSearchSerie() {
    }

    JsonSearchSerie(Parcel in) {
        this.title = in.readString();
        this.id = in.readInt();
        this.type = in.readString();
        this.description = in.readString();
        this.composers = in.createStringArray();
        this.follows_count = in.readInt();
        this.cover_16x9_hash = in.readParcelable(Cover_16x9.class.getClassLoader());
        this.cover_16x6_hash = in.readParcelable(Cover_16x6.class.getClassLoader());
        this.update_to = in.readString();
        this.account_id = in.readInt();
        this.status = in.readInt();
    }

    public static final Parcelable.Creator<JsonSearchSerie> CREATOR = new JsonSearchSerieCreator();
}
