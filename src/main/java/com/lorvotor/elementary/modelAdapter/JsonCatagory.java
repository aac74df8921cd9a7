/*
 * Parcelable holder for a category with a title, id, type, labels, nested details, creation time
 * and a second type string. writeToParcel and the private Parcel constructor must keep exactly the
 * same field order, because a Parcel is read back sequentially. CREATOR is what Android uses to
 * rebuild instances from a Parcel.
 */
package com.lorvotor.elementary.modelAdapter;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class JsonCatagory implements  Parcelable{
    public String title;
    public int id;
    public String type;
    public List<String> labels;
    public JsonDetails mJsonDetails;
    public String created_at;
    public String xlableable_type;

    public static String BECON_OF_BUNDLE = "JsonCatagory_BECON_OF_BUNDLE";
    public static String EXTRA = "JsonCatagory_EXTRA";
    public JsonCatagory() {
    }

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
        // The nested details are written with the caller's flags. Reading them back uses the
        // JsonDetails class loader to locate its CREATOR.
        dest.writeParcelable(this.mJsonDetails, flags);
        dest.writeString(this.created_at);
        dest.writeString(this.xlableable_type);
    }

    private JsonCatagory(Parcel in) {
        this.title = in.readString();
        this.id = in.readInt();
        this.type = in.readString();
        // labels is always null in a newly built object at this point, and readStringList only
        // fills a list it is given, so a fresh list is created first.
        if (this.labels==null){
            this.labels = new ArrayList<String>();
        }
        // A null list written by writeStringList reads back as an empty list, not as null.
        in.readStringList(this.labels);
        this.mJsonDetails = in.readParcelable(JsonDetails.class.getClassLoader());
        this.created_at = in.readString();
        this.xlableable_type = in.readString();
    }

    public static final Creator<JsonCatagory> CREATOR = new Creator<JsonCatagory>() {
        @Override
        public JsonCatagory createFromParcel(Parcel source) {
            return new JsonCatagory(source);
        }

        @Override
        public JsonCatagory[] newArray(int size) {
            return new JsonCatagory[size];
        }
    };
}
