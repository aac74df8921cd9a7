/*
 * Parcelable record with a title, id, type strings, a label list, a nested Details and a creation
 * time. writeToParcel and the Parcel constructor must move fields in the same order, which is not
 * the declaration order.
 */
package com.lorvotor.elementary.dataAdapter;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class JsonCatagory implements Parcelable {
    public static String BECON_OF_BUNDLE = "JsonCatagory_BECON_OF_BUNDLE";
    public static String EXTRA = "JsonCatagory_EXTRA";
    public String title;
    public int id;
    public String xlableable_type;
    public String type;
    public List<String> labels;
    public Details details;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeInt(this.id);
        dest.writeString(this.type);
        dest.writeStringList(this.labels);
        dest.writeParcelable(this.details, flags);
        dest.writeString(this.created_at);
        // xlableable_type is written last, after created_at, so the reader must also read it last.
        // Inserting a field anywhere means changing both methods identically.
        dest.writeString(this.xlableable_type);
    }

    public JsonCatagory() {
    }

    JsonCatagory(Parcel in) {
        this.title = in.readString();
        this.id = in.readInt();
        this.type = in.readString();
        // labels is null when this constructor starts, so an empty list is created for
        // readStringList to fill.
        if (labels == null) {
            labels = new ArrayList<String>();
        }
        in.readStringList(labels);
        this.details = in.readParcelable(Details.class.getClassLoader());
        this.created_at = in.readString();
        this.xlableable_type = in.readString();
    }

    public static final Parcelable.Creator<JsonCatagory> CREATOR = new JsonCatagoryCreator();
    public String created_at;
}
