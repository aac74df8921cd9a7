/*
 * User is the ActiveAndroid row for an account, and also a Parcelable. It keeps a single
 * profile_image_url and an optional Avatar holding one url per size. getAvatar() picks a url for a
 * requested size, moving to later sizes in AvatarSizes.pageSizeOptions while the url is invalid.
 * update() merges this user into the row with the same _id, stores the Avatar first, and returns
 * the stored object; Session.update() uses that result.
 */
package com.lorvotor.elementary.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.lorvotor.elementary.api.AvatarSizes;
import com.lorvotor.elementary.utils.StringUtil;
import com.lorvotor.elementary.utils.net.UrlValidator;
import com.loopj.android.http.RequestParams;

@Table(name = "Users")
public class User extends Model implements Parcelable {

    /**
     * Unique with REPLACE on _id; update() finds an existing row through this value.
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
     * Copies every persisted field, and shares the Avatar by reference.
     */
    private void copy(User user) {
        this.id = user.id;
        this.name = user.name;
        this.email = user.email;
        this.profile_image_url = user.profile_image_url;
        this.phone = user.phone;
        this.gender = user.gender;
        this.level = user.level;
        this.autograph = user.autograph;
        this.profile_image_urls = user.profile_image_urls;
        this.tourist = user.tourist;
    }

    /**
     * References an Avatar row, with CASCADE on delete and on update.
     */
    @Column(name = "Avatar", onDelete = Column.ForeignKeyAction.CASCADE, onUpdate = Column.ForeignKeyAction.CASCADE)
    public Avatar profile_image_urls;

    @Column(name = "tourist")
    public boolean tourist;

    /**
     * wanted_size must be one of AvatarSizes.pageSizeOptions; otherwise indexOf gives -1 and get(-1) throws.
     * If no size from there on gives a valid url, the last one tried is returned anyway. Without
     * profile_image_urls, the plain profile_image_url is returned.
     */
    public String getAvatar(int wanted_size) {
        String pic_url = new String();
        if (null != this.profile_image_urls) {
            int idx = AvatarSizes.pageSizeOptions.indexOf(new Integer(wanted_size));
            // fall back to the next larger size while the url is not usable
            do {
                pic_url = getPic(AvatarSizes.pageSizeOptions.get(idx).intValue());
                idx++;
            } while (UrlValidator.isInvalidUrl(pic_url) && idx < AvatarSizes.pageSizeOptions.size());
        } else if (null != this.profile_image_url) {
            pic_url = this.profile_image_url;
        } else if (StringUtil.cleanString(profile_image_url).equalsIgnoreCase("/images/default_user.png")) {
            pic_url = null;
        }
        return pic_url;
    }

    /**
     * Maps the five sizes 50, 100, 150, 200 and 300 to Avatar fields. Any other size leaves the
     * result as an empty string.
     */
    private String getPic(int size) {
        String pic_url = new String();
        switch (size) {
            case 50: {
                pic_url = this.profile_image_urls.x50;
            }
            break;
            case 100: {
                pic_url = this.profile_image_urls.x100;
            }
            break;
            case 150: {
                pic_url = this.profile_image_urls.x150;
            }
            break;
            case 200: {
                pic_url = this.profile_image_urls.x200;
            }
            break;
            case 300: {
                pic_url = this.profile_image_urls.x300;
            }
            break;
        }

        return pic_url;
    }

    /**
     * Never returns null: it returns either the stored row, now updated, or this object after it
     * is saved as a new row. A null profile_image_urls is written as null over the stored Avatar
     * reference.
     */
    public User update() {
        Avatar avatar = null;
        User _user =  new Select().from(User.class)
                .where("_id = ?", this.id).executeSingle();
        if (null != _user) {
            // The avatar below is read from this object, not from _user; copy() has already made
            // both refer to the same Avatar.
            _user.copy(this);
            avatar = (null != profile_image_urls) ? profile_image_urls.update() : avatar;
            _user.profile_image_urls = avatar;
            _user.save();
        } else {
            avatar = (null != profile_image_urls) ? profile_image_urls.update() : avatar;
            this.profile_image_urls = avatar;
            this.save();
            _user = this;
        }
        return _user;
    }

    public User() {

    }

    /**
     * Builds the sign-up form fields email, name and password, nested under the account key.
     */
    public static final RequestParams generate(String email, String name, String password) {
        RequestParams params = new RequestParams();
        params.put("account[email]", email);
        params.put("account[name]", name);
        params.put("account[password]", password);
        return params;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * tourist is written as one byte. The order and types of these writes must match the reads in
     * User(Parcel).
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.name);
        dest.writeString(this.email);
        dest.writeString(this.profile_image_url);
        dest.writeString(this.phone);
        dest.writeString(this.gender);
        dest.writeInt(this.level);
        dest.writeString(this.autograph);
        dest.writeParcelable(this.profile_image_urls, 0);
        dest.writeByte(tourist ? (byte) 1 : (byte) 0);
    }

    /**
     * Reads the fields in exactly the order writeToParcel() writes them.
     */
    private User(Parcel in) {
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

    public static final Creator<User> CREATOR = new Creator<User>() {
        @Override
        public User createFromParcel(Parcel source) {
            return new User(source);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };
}
