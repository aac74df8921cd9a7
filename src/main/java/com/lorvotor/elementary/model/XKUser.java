/*
 * Persists an account in XKUsers through ActiveAndroid and passes it between Android components as
 * a Parcelable. update() upserts by the server id in _id, storing the Avatar row first, and
 * returns the object that now stands for the stored row. getAvatar picks an image URL, preferring
 * the Avatar sizes read through getPic and falling back to profile_image_url. generate builds the
 * registration form fields. writeToParcel and the Parcel constructor must keep the same field
 * order.
 */
package com.lorvotor.elementary.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.lorvotor.elementary.api.AvatarSizes;

import org.apache.commons.lang3.StringUtils;
import com.loopj.android.http.RequestParams;

@Table(name = "XKUsers")
public class XKUser extends Model implements Parcelable {

    /**
     * Server id, distinct from ActiveAndroid's row id. Inserting a duplicate _id replaces the old
     * row.
     */
    @Column(name = "_id", unique = true, onUniqueConflict = Column.ConflictAction.REPLACE)
    public int id;

    @Column(name = "name")
    public String name;

    @Column(name = "email")
    public String email;

    @Column(name = "profile_image_url")
    public String profile_image_url;

    @Column(name = "phone")
    public String phone;

    @Column(name = "gender")
    public String gender;

    @Column(name = "level")
    public int level;

    @Column(name = "autograph")
    public String autograph;

    /**
     * Sized image URLs read by getPic. Under SQLite foreign-key rules, deleting the referenced
     * Avatar row also deletes this user.
     */
    @Column(name = "Avatar", onDelete = Column.ForeignKeyAction.CASCADE, onUpdate = Column.ForeignKeyAction.CASCADE)
    public Avatar profile_image_urls;

    @Column(name = "tourist")
    public boolean tourist;

    private void copy(XKUser other) {
        this.id = other.id;
        this.name = other.name;
        this.email = other.email;
        this.profile_image_url = other.profile_image_url;
        this.phone = other.phone;
        this.gender = other.gender;
        this.level = other.level;
        this.autograph = other.autograph;
        this.profile_image_urls = other.profile_image_urls;
        this.tourist = other.tourist;
    }

    /**
     * size must be an entry of AvatarSizes.pageSizeOptions, or indexOf gives -1 and get(-1) throws. The
     * loop starts at that size and moves to later entries until one is non-blank, and it may still
     * return blank. Without an Avatar object, profile_image_url is used, and failing that an empty
     * string.
     */
    public String getAvatar(int size) {
        // Stays empty when there is neither an Avatar nor a profile_image_url.
        String res = new String();
        if (profile_image_urls != null) {
            // Starting at the requested size, try the following sizes until one has an image.
            int index = AvatarSizes.pageSizeOptions.indexOf(new Integer(size));
            do {
                res = getPic(AvatarSizes.pageSizeOptions.get(index));
                index++;
            } while (StringUtils.isBlank(res) && index < AvatarSizes.pageSizeOptions.size());
        } else if (profile_image_url != null && !profile_image_url.equalsIgnoreCase("/images/default_user.png")) {
            res = profile_image_url;
        } else if (StringUtils.defaultString(profile_image_url).equalsIgnoreCase("/images/default_user.png")) {
            res = null;
        }
        return res;

    }

    /**
     * Maps a size to the Avatar field of that width. Any size other than 300, 200, 150, 100 or 50
     * gives an empty string, which makes getAvatar try the next size. profile_image_urls must not
     * be null.
     */
    private String getPic(int size) {
        String avatar = new String();
        switch (size) {
            case 300:
                avatar = profile_image_urls.x300;
                break;
            case 200:
                avatar = profile_image_urls.x200;
                break;
            case 150:
                avatar = profile_image_urls.x150;
                break;
            case 100:
                avatar = profile_image_urls.x100;
                break;
            case 50:
                avatar = profile_image_urls.x50;
                break;

        }
        return avatar;
    }

    /**
     * Returns the stored instance: either the existing row updated from this object, or this
     * object after its first save. Callers should keep the returned object, because in the first
     * case this object is not the one that was saved.
     */
    public XKUser update() {
        XKUser local =
                new Select().from(XKUser.class).where("_id = ?", Integer.valueOf(this.id)).executeSingle();
        if (local != null) {
            local.copy(this);
            // After copy, local.profile_image_urls is this object's Avatar, so the Avatar stored
            // here is the one just received.
            local.profile_image_urls =
                    this.profile_image_urls == null ? null : local.profile_image_urls.update();
            local.save();
        } else {
            this.profile_image_urls =
                    this.profile_image_urls == null ? null : this.profile_image_urls.update();
            save();
            local = this;
        }

        return local;
    }

    public XKUser() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match XKUser(Parcel). tourist is written as a byte 1 or 0, and the Avatar
        // may be null.
        dest.writeInt(this.id);
        dest.writeString(this.name);
        dest.writeString(this.email);
        dest.writeString(this.profile_image_url);
        dest.writeString(this.phone);
        dest.writeString(this.gender);
        dest.writeInt(this.level);
        dest.writeString(this.autograph);
        dest.writeParcelable(this.profile_image_urls, 0);
        dest.writeByte(this.tourist ? (byte) 1 : (byte) 0);
    }

    XKUser(Parcel in) {
        this.id = in.readInt();
        this.name = in.readString();
        this.email = in.readString();
        this.profile_image_url = in.readString();
        this.phone = in.readString();
        this.gender = in.readString();
        this.level = in.readInt();
        this.autograph = in.readString();
        this.profile_image_urls = in.readParcelable(Avatar.class.getClassLoader());
        this.tourist = in.readByte() != 0;
    }

    /**
     * Registration form fields, nested under account[...].
     */
    public final static RequestParams generate(String email, String name, String password) {
        RequestParams params = new RequestParams();
        params.put("account[email]", email);
        params.put("account[name]", name);
        params.put("account[password]", password);
        return params;
    }

    public static final Parcelable.Creator<XKUser> CREATOR = new XKUserCreator();
}
