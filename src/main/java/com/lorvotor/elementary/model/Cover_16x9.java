/*
 * Holds the URLs of one 16x9 cover image at nine widths, stores them as an ActiveAndroid row and
 * loads one into an ImageView. show asks tryGenViableUrl for the first valid URL at or after the
 * requested size in AvatarSizes.sizeOptions, reading each width through getPicBySize. The caller
 * chooses the drawable that show uses during loading, on failure and on cancellation. update
 * merges this object into a stored row keyed by x100, and the Parcel constructor reads the fields
 * in writeToParcel's order.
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
 * 16x9 封面图片，按尺寸保存多个地址
 */
@Table(name = "Cover_16x9s")
public class Cover_16x9 extends Model implements Parcelable {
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

    private static final ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Same loader settings as the 16x6 cover: memory and disk caching, power-of-two subsampling,
     * RGB_565 bitmaps, and no clearing of the view before loading, because the listener in show
     * sets defValue itself.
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
        // Must match the read order in the Parcel constructor field for field; all nine values are
        // nullable strings.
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

    public Cover_16x9() {
    }

    public static final Parcelable.Creator<Cover_16x9> CREATOR = new Parcelable.Creator<Cover_16x9>() {
        @Override
        public Cover_16x9 createFromParcel(Parcel in) {
            return new Cover_16x9(in);
        }

        @Override
        public Cover_16x9[] newArray(int size) {
            return new Cover_16x9[size];
        }
    };

    private Cover_16x9(Parcel in) {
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
     * Leaves the target's ActiveAndroid row id untouched, so that saving the target after the copy
     * updates its existing row.
     */
    public void copy(Cover_16x9 cover) {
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
     * x100 acts as the lookup key. A matching row is overwritten with this object's URLs and
     * returned; otherwise this object is inserted and returned. Callers should go on with the
     * returned instance, because after a match this object itself stays unsaved.
     */
    public Cover_16x9 update() {
        Cover_16x9 olderCover_16x9 = new Select().from(Cover_16x9.class).where("x100 = ?", x100).executeSingle();
        if (olderCover_16x9 != null) {
            olderCover_16x9.copy(this);
            olderCover_16x9.save();
        } else {
            this.save();
            olderCover_16x9 = this;
        }
        return olderCover_16x9;
    }

    /**
     * defValue is a drawable resource id supplied by the caller, used only while a found URL is
     * loading or after that load fails or is cancelled.
     */
    public void show(int imageSize, final ImageView iv, final int defValue) {
        if (iv == null) {
            throw new IllegalArgumentException("ImageView iv cannot be null");
        }
        // With no usable URL the fixed 16x9 drawable is shown rather than defValue, and the early
        // return keeps the loader from being called at all.
        if (UrlValidator.isInvalidUrl(tryGenViableUrl(imageSize))) {
            iv.setImageResource(R.drawable.default_cover_16x9);
            return;
        }
        imageLoader.displayImage(tryGenViableUrl(imageSize), iv, options,
                new ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        iv.setImageResource(defValue);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view,
                                                FailReason failReason) {
                        iv.setImageResource(defValue);
                    }

                    // The loader has already displayed the bitmap by the time this runs, so no
                    // action is needed.
                    @Override
                    public void onLoadingComplete(String imageUri, View view,
                                                  Bitmap bitmap) {
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        iv.setImageResource(defValue);
                    }
                });
    }

    /**
     * Returns the first valid URL at or after the position of predictSize in AvatarSizes.sizeOptions.
     * Returns "" once the end of the list is passed.
     */
    public String tryGenViableUrl(int predictSize) {
        // 尺寸不在列表中时不做替换
        if (!AvatarSizes.sizeOptions.contains(new Integer(predictSize))) {
        }
        // predictSize must be one of AvatarSizes.sizeOptions. Otherwise indexOf gives -1 and the get
        // call below throws.
        int beginIndex = AvatarSizes.sizeOptions.indexOf(new Integer(predictSize));
        String viableUrl = "";
        // Example with the list ordered 1200, 1000, 800 and only x1200 set: a request for 1000
        // reads x1000 and then x800, finds no valid URL and returns "" without ever going back to
        // x1200.
        while (true) {
            viableUrl = getPicBySize(AvatarSizes.sizeOptions.get(beginIndex));
            if (!UrlValidator.isInvalidUrl(viableUrl)) {
                return viableUrl;
            }
            beginIndex++;
            if (beginIndex >= AvatarSizes.sizeOptions.size()) {
                return "";
            }
        }
    }

    /**
     * Every value in AvatarSizes.sizeOptions needs a case here. Any other size gives "".
     */
    private String getPicBySize(int size) {
        // Starts as "" so a size with no case returns an empty string; a matched field may still
        // be null.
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
