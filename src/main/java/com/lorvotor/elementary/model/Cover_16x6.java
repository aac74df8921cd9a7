/*
 * Holds the URLs of one 16x6 cover image at nine widths, stores them as an ActiveAndroid row and
 * loads one of them into an ImageView. show asks tryGenViableUrl for a URL. That method walks
 * AvatarSizes.sizeOptions from the requested size, reads each width's field through getPicBySize
 * and stops at the first URL that UrlValidator accepts. update merges this object into a stored
 * row keyed by x100. writeToParcel and the Parcel constructor must keep the same field order.
 */
package com.lorvotor.elementary.model;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.widget.ImageView;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.lorvotor.elementary.R;
import com.lorvotor.elementary.api.AvatarSizes;
import com.lorvotor.elementary.utils.net.UrlValidator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * 16x6 封面图片，按尺寸保存多个地址
 */
@Table(name = "Cover_16x6s")
public class Cover_16x6 extends Model implements Parcelable {
    /**
     * Fallback used when the requested size is not in AvatarSizes.sizeOptions. It needs a matching case
     * in getPicBySize, or the fallback always resolves to an empty string.
     */
    public static final int DEFAULT_SIZE = 1200;
    @Column(name = "x1200")
    public String x1200;
    @Column(name = "x1000")
    public String x1000;
    @Column(name = "x800")
    public String x800;
    @Column(name = "x600")
    public String x600;
    @Column(name = "x400")
    public String x400;
    @Column(name = "x300")
    public String x300;
    @Column(name = "X200")
    public String x200;
    @Column(name = "x150")
    public String x150;
    @Column(name = "x100")
    public String x100;

    /**
     * Shared by every instance of this class; show relies on the image loader singleton having
     * been initialised before it is called.
     */
    private static final ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * One options object serves all covers. Images are cached in memory and on disk, decoded with
     * power-of-two subsampling and kept as RGB_565, which uses two bytes per pixel instead of
     * four. The view is not cleared before loading, so the listener in show sets the placeholder
     * itself.
     */
    private static final DisplayImageOptions options = new DisplayImageOptions.Builder()
            .resetViewBeforeLoading(false)
            .displayer(new SimpleBitmapDisplayer())
            .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
            .bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true).cacheOnDisk(true)
            .build();

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // This write order is the read order in the Parcel constructor; a new field must go at the
        // same position in both, or every later field is read into the wrong member.
        out.writeString(x1200);
        out.writeString(x1000);
        out.writeString(x800);
        out.writeString(x600);
        out.writeString(x400);
        out.writeString(x300);
        out.writeString(x200);
        out.writeString(x150);
        out.writeString(x100);
    }

    public Cover_16x6() {
    }

    public static final Parcelable.Creator<Cover_16x6> CREATOR = new Parcelable.Creator<Cover_16x6>() {
        @Override
        public Cover_16x6 createFromParcel(Parcel in) {
            return new Cover_16x6(in);
        }

        @Override
        public Cover_16x6[] newArray(int size) {
            return new Cover_16x6[size];
        }
    };

    /**
     * Used only by CREATOR; reads the nine strings in exactly the order writeToParcel wrote them.
     */
    private Cover_16x6(Parcel in) {
        x1200 = in.readString();
        x1000 = in.readString();
        x800 = in.readString();
        x600 = in.readString();
        x400 = in.readString();
        x300 = in.readString();
        x200 = in.readString();
        x150 = in.readString();
        x100 = in.readString();
    }

    /**
     * Copies only the URL fields and leaves the target's ActiveAndroid row id untouched, which is
     * what lets update overwrite an existing row in place.
     */
    public void copy(Cover_16x6 cover) {
        this.x1200 = cover.x1200;
        this.x1000 = cover.x1000;
        this.x800 = cover.x800;
        this.x600 = cover.x600;
        this.x400 = cover.x400;
        this.x300 = cover.x300;
        this.x200 = cover.x200;
        this.x150 = cover.x150;
        this.x100 = cover.x100;
    }

    /**
     * Finds a stored cover whose x100 equals this one's. If there is one, that row takes this
     * object's URLs and is saved; otherwise this object itself is inserted. The returned instance
     * is the one backed by the row, so a caller that finds a match and keeps using this reference
     * holds an object that was never saved.
     */
    public Cover_16x6 update() {
        Cover_16x6 olderCover_16x6 = new Select().from(Cover_16x6.class).where("x100 = ?", x100).executeSingle();
        if (olderCover_16x6 != null) {
            olderCover_16x6.copy(this);
            olderCover_16x6.save();
        } else {
            this.save();
            olderCover_16x6 = this;
        }
        return olderCover_16x6;
    }

    /**
     * When no size from imageSize onward has a valid URL, the placeholder is set at once;
     * otherwise the URL goes to the loader. tryGenViableUrl runs twice, once for the check and
     * once for the load, and gives the same result as long as the fields do not change between the
     * calls.
     */
    public void show(int imageSize, final ImageView iv) {
        // Fails fast here, because the loader callbacks below capture iv and would otherwise fail
        // later.
        if (iv == null) {
            throw new IllegalArgumentException("ImageView iv cannot be null");
        }
        if (UrlValidator.isInvalidUrl(tryGenViableUrl(imageSize))) {
            iv.setImageResource(R.drawable.default_cover_16x6);
        } else {
            imageLoader.displayImage(tryGenViableUrl(imageSize), iv, options, new ImageLoadingListener() {

                // The placeholder covers the load time, and also failure and cancellation below,
                // so the view never keeps an image from an earlier cover.
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    iv.setImageResource(R.drawable.default_cover_16x6);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view,
                                            FailReason failReason) {
                    iv.setImageResource(R.drawable.default_cover_16x6);
                }

                // On success the loader's displayer has already put the bitmap into the view, so
                // nothing more is done here.
                @Override
                public void onLoadingComplete(String imageUri, View view,
                                              Bitmap bitmap) {
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    iv.setImageResource(R.drawable.default_cover_16x6);
                }
            });
        }
    }

    /**
     * Sizes missing from AvatarSizes.sizeOptions fall back to DEFAULT_SIZE. The search then moves toward
     * the end of that list from the chosen index.
     */
    public String tryGenViableUrl(int predictSize) {
        // Example: if 250 is not in the list, a request for 250 becomes a search that starts at
        // 1200. DEFAULT_SIZE must itself be in the list, since indexOf below would otherwise
        // return -1.
        if (!AvatarSizes.sizeOptions.contains(new Integer(predictSize))) {
            predictSize = DEFAULT_SIZE;
        }
        int beginIndex = AvatarSizes.sizeOptions.indexOf(new Integer(predictSize));
        String viableUrl = "";
        // Reads at least one entry, then stops at the first valid URL or once the index has passed
        // the last entry. Example with the list ordered 1200, 1000, 800 and only x800 set: a
        // request for 1000 reads x1000 and then x800, and returns x800.
        do {
            viableUrl = getPicBySize(AvatarSizes.sizeOptions.get(beginIndex));
            beginIndex++;
        } while (UrlValidator.isInvalidUrl(viableUrl) && beginIndex < AvatarSizes.sizeOptions.size());
        if (!UrlValidator.isInvalidUrl(viableUrl)) {
            return viableUrl;
        }
        // 继续向后查找可用的图片地址，找不到时返回空串
        while (beginIndex < AvatarSizes.sizeOptions.size()) {
            viableUrl = getPicBySize(AvatarSizes.sizeOptions.get(beginIndex));
            if (!UrlValidator.isInvalidUrl(viableUrl)) {
                return viableUrl;
            }
            beginIndex++;
        }
        return "";
    }

    /**
     * Every value in AvatarSizes.sizeOptions needs a case here. Any other size gives "".
     */
    private String getPicBySize(int size) {
        // Starts empty so an unmatched size gives "" rather than null. A matched field may still
        // be null, and callers only ever pass the result to UrlValidator.isInvalidUrl or the
        // loader.
        String str = "";
        switch (size) {
            case 100:
                str = x100;
                break;
            case 150:
                str = x150;
                break;
            case 200:
                str = x200;
                break;
            case 300:
                str = x300;
                break;
            case 400:
                str = x400;
                break;
            case 600:
                str = x600;
                break;
            case 800:
                str = x800;
                break;
            case 1000:
                str = x1000;
                break;
            case 1200:
                str = x1200;
                break;
            default:
        }
        return str;
    }
}
