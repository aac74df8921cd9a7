/*
 * A series entry from search results that builds a composers label for display and moves between
 * Android components as a Parcelable. writeToParcel and the private Parcel constructor must handle
 * the same fields in the same order.
 */
package com.lorvotor.elementary.modelAdapter;

import android.os.Parcel;
import android.os.Parcelable;

import com.lorvotor.elementary.model.Cover_16x6;
import com.lorvotor.elementary.model.Cover_16x9;

public class JsonSearchSerie implements Parcelable{

    public String title;
    public int    id;
    public String type; //视频类型
    public String description;
    public String[] composers;
    public int       follows_count;
    public Cover_16x9 cover_16x9_hash;
    public Cover_16x6 cover_16x6_hash;
    public String update_to;
    public int account_id;
    public int status;

    /**
     * Joins the composers into one string: the prefix, each name with 、 between names, and a count
     * suffix after the last one. For {"A","B"} the loop appends A, then 、, then B, then 等2名,
     * giving "主创：A、B等2名". An empty array gives only the prefix, and a null array gives an empty
     * string.
     */
    public String getComposers(){
        String composersStr = "";
        if(this.composers != null) {
            StringBuilder sb = new StringBuilder();
            sb.append("主创：");
            for (int i = 0; i < this.composers.length; i++) {
                sb.append(this.composers[i]);
                if (i < this.composers.length - 1) {
                    sb.append("、");
                } else {
                    sb.append("等" + this.composers.length + "名");
                }
            }
            composersStr = sb.toString();
        }
        return  composersStr;
    }

    public static String EXTRA = "JsonSearchSerie_EXTRA";

    public static String BECON_OF_BUNDLE = "JsonSearchSerie_BECON_OF_BUNDLE";

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the fields in the order the Parcel constructor reads them. The string array and the
     * two covers go through the Parcel helpers, which also accept null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeInt(this.id);
        dest.writeString(this.type);
        dest.writeString(this.description);
        dest.writeStringArray(this.composers);
        dest.writeInt(this.follows_count);
        dest.writeParcelable(this.cover_16x9_hash, 0);
        dest.writeParcelable(this.cover_16x6_hash, 0);
        dest.writeString(this.update_to);
        dest.writeInt(this.account_id);
        dest.writeInt(this.status);
    }

    public JsonSearchSerie() {
    }

    private JsonSearchSerie(Parcel in) {
        this.title = in.readString();
        this.id = in.readInt();
        this.type = in.readString();
        this.description = in.readString();
        this.composers = in.createStringArray();
        this.follows_count = in.readInt();
        // Each cover is read with its own class loader so that its class can be resolved.
        this.cover_16x9_hash = in.readParcelable(Cover_16x9.class.getClassLoader());
        this.cover_16x6_hash = in.readParcelable(Cover_16x6.class.getClassLoader());
        this.update_to = in.readString();
        this.account_id = in.readInt();
        this.status = in.readInt();
    }

    /**
     * Static CREATOR that Android uses to rebuild instances, and arrays of them, from a parcel.
     */
    public static final Creator<JsonSearchSerie> CREATOR = new Creator<JsonSearchSerie>() {
        public JsonSearchSerie createFromParcel(Parcel source) {
            return new JsonSearchSerie(source);
        }

        public JsonSearchSerie[] newArray(int size) {
            return new JsonSearchSerie[size];
        }
    };
}
