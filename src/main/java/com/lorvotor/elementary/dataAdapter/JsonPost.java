/*
 * Parcelable post record holding text, up to nine cover image strings, counters, flags, the author
 * account, recent likers and replies. getPics gathers the covers that are present into an ordered
 * list. writeToParcel and the Parcel constructor serialize every field in one shared order, so the
 * two must be edited together.
 */
package com.lorvotor.elementary.dataAdapter;

import android.os.Parcel;
import android.os.Parcelable;

import com.lorvotor.elementary.model.XKReply;
import com.lorvotor.elementary.model.XKUser;

import java.util.ArrayList;
import java.util.List;

public class JsonPost implements Parcelable {
    public int id;
    public String title;
    public String body;
    public int serie_id;
    public String cover1;
    public String cover2;
    public String cover3;
    public String cover4;
    public String cover5;
    public String cover6;
    public String cover7;
    public String cover8;
    public String cover9;

    /**
     * Checks cover1 through cover9 in order and keeps those that are neither null nor empty, so
     * the list holds zero to nine entries. Example: cover1 "a", cover2 null, cover3 "c" and the
     * rest empty gives ["a","c"]. A new list is built on each call.
     */
    public List<String> getPics() {
        List<String> pics = new ArrayList<>();
        if (cover1 != null && !cover1.equals("")) {
            pics.add(cover1);
        }
        if (cover2 != null && !cover2.equals("")) {
            pics.add(cover2);
        }
        if (cover3 != null && !cover3.equals("")) {
            pics.add(cover3);
        }
        if (cover4 != null && !cover4.equals("")) {
            pics.add(cover4);
        }
        if (cover5 != null && !cover5.equals("")) {
            pics.add(cover5);
        }
        if (cover6 != null && !cover6.equals("")) {
            pics.add(cover6);
        }
        if (cover7 != null && !cover7.equals("")) {
            pics.add(cover7);
        }
        if (cover8 != null && !cover8.equals("")) {
            pics.add(cover8);
        }
        if (cover9 != null && !cover9.equals("")) {
            pics.add(cover9);
        }
        return pics;
    }

    public int account_id;
    public String created_at;
    public String updated_at;
    public int replies_count;
    public int likes_count;
    public int shares_count;
    public int complaints_count;
    public int video_id;
    public boolean ontop;
    public boolean is_feed;
    public int account_serie_likes_count;
    public String tags;
    public boolean _ilike;
    public XKUser account;
    /**
     * These lists are initialized here, so they are non-null by default and already exist when the
     * Parcel constructor reads into them.
     */
    public List<XKUser> _latest_liker_account = new ArrayList<>();
    public List<XKReply> replies = new ArrayList<>();
    public String message;

    public int post_type;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.title);
        dest.writeString(this.body);
        dest.writeInt(this.serie_id);
        dest.writeString(this.cover1);
        dest.writeString(this.cover2);
        dest.writeString(this.cover3);
        dest.writeString(this.cover4);
        dest.writeString(this.cover5);
        dest.writeString(this.cover6);
        dest.writeString(this.cover7);
        dest.writeString(this.cover8);
        dest.writeString(this.cover9);
        dest.writeInt(this.account_id);
        dest.writeString(this.created_at);
        dest.writeString(this.updated_at);
        dest.writeInt(this.replies_count);
        dest.writeInt(this.likes_count);
        dest.writeInt(this.shares_count);
        dest.writeInt(this.complaints_count);
        dest.writeInt(this.video_id);
        // Each boolean is stored as one byte, 1 for true and 0 for false, and the reader treats
        // any nonzero byte as true.
        dest.writeByte(this.ontop ? (byte) 1 : (byte) 0);
        dest.writeByte(this.is_feed ? (byte) 1 : (byte) 0);
        dest.writeInt(this.account_serie_likes_count);
        dest.writeString(this.tags);
        dest.writeByte(this._ilike ? (byte) 1 : (byte) 0);
        // account is written with flags 0 and read back with XKUser's class loader; a null account
        // round-trips as null.
        dest.writeParcelable(this.account, 0);
        // Each XKUser and XKReply entry is written with its own writeToParcel and restored with
        // its class's CREATOR.
        dest.writeTypedList(this._latest_liker_account);
        dest.writeTypedList(this.replies);
        dest.writeString(this.message);
        dest.writeInt(this.post_type);
    }

    public JsonPost() {
    }

    /**
     * Reads in exactly the writeToParcel order; a value read out of place shifts every later
     * value.
     */
    JsonPost(Parcel in) {
        this.id = in.readInt();
        this.title = in.readString();
        this.body = in.readString();
        this.serie_id = in.readInt();
        this.cover1 = in.readString();
        this.cover2 = in.readString();
        this.cover3 = in.readString();
        this.cover4 = in.readString();
        this.cover5 = in.readString();
        this.cover6 = in.readString();
        this.cover7 = in.readString();
        this.cover8 = in.readString();
        this.cover9 = in.readString();
        this.account_id = in.readInt();
        this.created_at = in.readString();
        this.updated_at = in.readString();
        this.replies_count = in.readInt();
        this.likes_count = in.readInt();
        this.shares_count = in.readInt();
        this.complaints_count = in.readInt();
        this.video_id = in.readInt();
        this.ontop = in.readByte() != 0;
        this.is_feed = in.readByte() != 0;
        this.account_serie_likes_count = in.readInt();
        this.tags = in.readString();
        // _ilike sits after tags and before account in both methods, not next to the other
        // booleans.
        this._ilike = in.readByte() != 0;
        this.account = in.readParcelable(XKUser.class.getClassLoader());
        // readTypedList fills the lists created by the field initializers, so those initializers
        // must stay.
        in.readTypedList(this._latest_liker_account, XKUser.CREATOR);
        in.readTypedList(this.replies, XKReply.CREATOR);
        this.message = in.readString();
        this.post_type = in.readInt();
    }

    public static final Parcelable.Creator<JsonPost> CREATOR = new JsonPostCreator();
}
