/*
 * Parcelable record with a title, id, two cover objects, a follow count, update text and a
 * composer list. writeToParcel and the Parcel constructor must handle fields in the same order.
 * getComposerStr builds one display line from the composer names.
 */
package com.lorvotor.elementary.dataAdapter;

import android.os.Parcel;
import android.os.Parcelable;

import com.lorvotor.elementary.model.Cover_16x6;
import com.lorvotor.elementary.model.Cover_16x9;

import java.util.ArrayList;
import java.util.List;

public class Details implements Parcelable {
    public String title;
    public int id;

    /**
     * Joins the names with the Chinese enumeration comma and appends a count suffix after the last
     * one, so ["A","B"] yields "A、B等2人参与创作". composers must be non-null, and an empty list gives
     * an empty string.
     */
    public String getComposerStr() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < composers.size(); i++) {
            sb.append(composers.get(i));
            if (i < composers.size() - 1) {
                sb.append("、");
            } else {
                sb.append("等" + composers.size() + "人参与创作");
            }
        }
        return sb.toString();
    }

    public Cover_16x9 cover_16x9;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeInt(this.id);
        // Nested covers are written with flags 0 and read back below with their own class loaders.
        dest.writeParcelable(this.cover_16x9, 0);
        dest.writeParcelable(this.cover_16x6, 0);
        dest.writeString(this.follows_count);
        dest.writeString(this.update_to);
        dest.writeStringList(this.composers);
    }

    public Details() {
    }

    /**
     * Reached through CREATOR; it reads fields in exactly the order writeToParcel wrote them.
     */
    Details(Parcel in) {
        this.title = in.readString();
        this.id = in.readInt();
        this.cover_16x9 = in.readParcelable(Cover_16x9.class.getClassLoader());
        this.cover_16x6 = in.readParcelable(Cover_16x6.class.getClassLoader());
        this.follows_count = in.readString();
        this.update_to = in.readString();
        // readStringList fills an existing list, and composers is null at this point, so a list is
        // created first.
        if (composers == null) {
            composers = new ArrayList<String>();
        }
        in.readStringList(composers);
    }

    public String follows_count;
    public String update_to;
    public Cover_16x6 cover_16x6;
    public List<String> composers;
    public static final Parcelable.Creator<Details> CREATOR = new DetailsCreator();
}
