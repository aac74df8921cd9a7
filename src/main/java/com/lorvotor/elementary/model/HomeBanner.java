/*
 * Mirrors one home banner record, with its sharing text and image, as an ActiveAndroid row in
 * HomeBanners and as a Parcelable. update makes the stored row for this banner's server id match
 * this object, through copy into the existing row or by inserting this object. The private Parcel
 * constructor must read the sixteen fields in the order writeToParcel writes them.
 */
package com.lorvotor.elementary.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

/**
 * 首页横幅广告
 */
@Table(name = "HomeBanners")
public class HomeBanner extends Model implements Parcelable {

    /**
     * The record's own id, distinct from ActiveAndroid's row id. The unique constraint with
     * REPLACE on conflict means a duplicate _id overwrites the older row.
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
    @Column(name = "serie_id")
    public int serie_id;
    @Column(name = "share_title")
    public String share_title;
    @Column(name = "share_desc")
    public String share_desc;
    @Column(name = "share_img")
    public String share_img;
    @Column(name = "share_video_id")
    public int share_video_id;

    /**
     * Copies all sixteen columns but leaves the target's ActiveAndroid row id alone, so saving the
     * target updates its existing row instead of adding one.
     */
    private void copy(HomeBanner banner) {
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
        this.serie_id = banner.serie_id;
        this.share_title = banner.share_title;
        this.share_desc = banner.share_desc;
        this.share_img = banner.share_img;
        this.share_video_id = banner.share_video_id;
    }

    /**
     * Looks the banner up by _id; if a row exists it receives this object's values and is saved,
     * otherwise this object is saved as a new row. After a match, this object itself stays
     * unsaved.
     */
    public void update() {
        HomeBanner olderBanner = new Select().from(HomeBanner.class).where("_id = ?", this.id).executeSingle();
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
        // The order and types here must match the constructor below exactly. A field added to the
        // table also needs a line in both places and in copy, or it is lost when the banner is
        // passed in a Parcel or merged.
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
        out.writeInt(serie_id);
        out.writeString(share_title);
        out.writeString(share_desc);
        out.writeString(share_img);
        out.writeInt(share_video_id);
    }

    public HomeBanner() {
    }

    public static final Parcelable.Creator<HomeBanner> CREATOR = new Parcelable.Creator<HomeBanner>() {
        @Override
        public HomeBanner createFromParcel(Parcel in) {
            return new HomeBanner(in);
        }

        @Override
        public HomeBanner[] newArray(int size) {
            return new HomeBanner[size];
        }
    };

    private HomeBanner(Parcel in) {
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
        serie_id = in.readInt();
        share_title = in.readString();
        share_desc = in.readString();
        share_img = in.readString();
        share_video_id = in.readInt();
    }
}
