/*
 * Parcelable holder for a series' details: title, id, two cover objects, follow count, update text
 * and composer names. getComposerStr turns the composer names into one display line. writeToParcel
 * and the private Parcel constructor must keep the same field order, because the Parcel is read
 * back sequentially.
 */
package com.lorvotor.elementary.modelAdapter;

import android.os.Parcel;
import android.os.Parcelable;

import com.lorvotor.elementary.model.Cover_16x6;
import com.lorvotor.elementary.model.Cover_16x9;

import java.util.ArrayList;
import java.util.List;

public class JsonDetails implements Parcelable{
    public String title;
    public int id;
    public Cover_16x9 cover_16x9;
    public Cover_16x6 cover_16x6;
    public String follows_count;
    public String update_to;
    public List<String> composers;
    public JsonDetails() {
    }

    /**
     * Joins the names with '、' and appends a count suffix after the last one, so ["A","B"] gives
     * "A、B等2人参与创作". An empty list yields "", and a null list throws NullPointerException.
     */
    public String getComposerStr() {
        StringBuilder composerStr = new StringBuilder();
        for (int i=0;i<composers.size();i++){
            composerStr.append(composers.get(i));
            if (i < composers.size() - 1) {
                composerStr.append("、");
            }else{
                composerStr.append("等"+composers.size()+"人参与创作");
            }
        }
        return composerStr.toString();
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeInt(this.id);
        // Both covers are written with flags 0 rather than the caller's flags. writeParcelable
        // requires both cover types to be Parcelable.
        dest.writeParcelable(this.cover_16x9, 0);
        dest.writeParcelable(this.cover_16x6, 0);
        dest.writeString(this.follows_count);
        dest.writeString(this.update_to);
        dest.writeStringList(this.composers);
    }

    private JsonDetails(Parcel in) {
        this.title = in.readString();
        this.id = in.readInt();
        this.cover_16x9 = in.readParcelable(Cover_16x9.class.getClassLoader());
        this.cover_16x6 = in.readParcelable(Cover_16x6.class.getClassLoader());
        this.follows_count = in.readString();
        this.update_to = in.readString();
        // composers is always null here, so a list is created for readStringList to fill. A null
        // list that was written earlier comes back empty.
        if (this.composers==null){
            this.composers = new ArrayList<String>();
        }
        in.readStringList(this.composers);
    }

    /**
     * Lets Android and readParcelable in JsonCatagory rebuild details from a Parcel.
     */
    public static final Creator<JsonDetails> CREATOR = new Creator<JsonDetails>() {
        @Override
        public JsonDetails createFromParcel(Parcel source) {
            return new JsonDetails(source);
        }

        @Override
        public JsonDetails[] newArray(int size) {
            return new JsonDetails[size];
        }
    };
}
