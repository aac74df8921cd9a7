/*
 * Mirrors one feed banner record, as an ActiveAndroid row in FeedBanners and as a Parcelable that
 * can be passed between Android components. update makes the stored row for this banner's server
 * id equal to this object, either by copying into the existing row or by inserting this object.
 * writeToParcel and the private Parcel constructor must agree on field order and types.
 */
package com.lorvotor.elementary.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

/**
 * 首页Feed流横幅广告
 */
@Table(name = "FeedBanners")
public class FeedBanner extends Model implements Parcelable {

    /**
     * This is the record's own id, separate from ActiveAndroid's row id. With a unique constraint
     * and REPLACE on conflict, inserting a second row with the same _id replaces the older row
     * instead of failing.
     */
    @Column(name = "_id", onUniqueConflict = Column.ConflictAction.REPLACE, unique = true)
    public int id;
    @Column(name = "account_id")
    public int account_id;
    @Column(name = "title")
    public String title;
    @Column(name = "img")
    public String img;
    @Column(name = "banner_type")
    public int banner_type;
    @Column(name = "ad_link")
    public String ad_link;
    @Column(name = "status")
    public int status;
    @Column(name = "created_at")
    public String created_at;
    @Column(name = "updated_at")
    public String updated_at;
    @Column(name = "site_type")
    public int site_type;
    @Column(name = "pos")
    public int pos;

    /**
     * Copies every column, including id, but leaves the target's ActiveAndroid row id alone, so
     * saving the target afterwards rewrites that same row.
     */
    private void copy(FeedBanner banner) {
        this.id = banner.id;
        this.account_id = banner.account_id;
        this.title = banner.title;
        this.img = banner.img;
        this.banner_type = banner.banner_type;
        this.ad_link = banner.ad_link;
        this.status = banner.status;
        this.created_at = banner.created_at;
        this.updated_at = banner.updated_at;
        this.site_type = banner.site_type;
        this.pos = banner.pos;
    }

    /**
     * Looks the banner up by _id; a match is overwritten field by field and saved, otherwise this
     * object is inserted. The method returns nothing, so after a match only the loaded object is
     * tied to the row.
     */
    public void update() {
        FeedBanner olderBanner = new Select().from(FeedBanner.class).where("_id = ?", this.id).executeSingle();
        if (olderBanner != null) {
            olderBanner.copy(this);
            olderBanner.save();
        } else {
            this.save();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Ints and strings are written in this exact sequence; the Parcel constructor reads them
        // back with the same types in the same order.
        out.writeInt(id);
        out.writeInt(account_id);
        out.writeString(title);
        out.writeString(img);
        out.writeInt(banner_type);
        out.writeString(ad_link);
        out.writeInt(status);
        out.writeString(created_at);
        out.writeString(updated_at);
        out.writeInt(site_type);
        out.writeInt(pos);
    }

    public FeedBanner() {
    }

    public static final Parcelable.Creator<FeedBanner> CREATOR = new Parcelable.Creator<FeedBanner>() {
        @Override
        public FeedBanner createFromParcel(Parcel in) {
            return new FeedBanner(in);
        }

        @Override
        public FeedBanner[] newArray(int size) {
            return new FeedBanner[size];
        }
    };

    private FeedBanner(Parcel in) {
        id = in.readInt();
        account_id = in.readInt();
        title = in.readString();
        img = in.readString();
        banner_type = in.readInt();
        ad_link = in.readString();
        status = in.readInt();
        created_at = in.readString();
        updated_at = in.readString();
        site_type = in.readInt();
        pos = in.readInt();
    }
}
