/*
 * Stores one cover's image URLs at nine sizes in the table "VideoCovers", upserted by the x100
 * URL, and passes them as a Parcelable. tryGenViableUrl walks AvatarSizes.sizeOptions from the
 * requested size onward until it finds a URL that UrlValidator accepts. show() loads that URL into
 * an ImageView through a shared Universal Image Loader instance and options. When no valid URL
 * exists it shows a fixed default drawable instead.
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

@Table(name = "VideoCovers")
public class VideoCover extends Model implements Parcelable{
	/**
	 * Each size column is marked unique and belongs to uniqueGroups "group1" with REPLACE on
	 * conflict, yet update() finds existing rows by x100 alone.
	 */
	@Column(name = "x1200", unique = true,onUniqueConflicts = Column.ConflictAction.REPLACE,uniqueGroups = {"group1"})
	public String x1200;
	@Column(name = "x1000", unique = true,onUniqueConflicts = Column.ConflictAction.REPLACE,uniqueGroups = {"group1"})
	public String x1000;
	@Column(name = "x800", unique = true,onUniqueConflicts = Column.ConflictAction.REPLACE,uniqueGroups = {"group1"})
	public String x800;
	@Column(name = "x600", unique = true,onUniqueConflicts = Column.ConflictAction.REPLACE,uniqueGroups = {"group1"})
	public String x600;
	@Column(name = "x400", unique = true,onUniqueConflicts = Column.ConflictAction.REPLACE,uniqueGroups = {"group1"})
	public String x400;
	@Column(name = "x300", unique = true,onUniqueConflicts = Column.ConflictAction.REPLACE,uniqueGroups = {"group1"})
	public String x300;
	@Column(name = "X200", unique = true,onUniqueConflicts = Column.ConflictAction.REPLACE,uniqueGroups = {"group1"})
	public String x200;
	@Column(name = "x150", unique = true,onUniqueConflicts = Column.ConflictAction.REPLACE,uniqueGroups = {"group1"})
	public String x150;
	@Column(name = "x100", unique = true,onUniqueConflicts = Column.ConflictAction.REPLACE,uniqueGroups = {"group1"})
	public String x100;
    public VideoCover(){}

    /**
     * Reads the nine URLs in the same order writeToParcel writes them, from x1200 down to x100.
     */
    private VideoCover(Parcel in){
        this.x1200 = in.readString();
        this.x1000 = in.readString();
        this.x800 = in.readString();
        this.x600 = in.readString();
        this.x400 = in.readString();
        this.x300 = in.readString();
        this.x200 = in.readString();
        this.x150 = in.readString();
        this.x100 = in.readString();
    }
    /**
     * Looks up a stored cover whose x100 equals this one. When found, it copies all nine URLs into
     * that row, saves it and returns it; otherwise it saves and returns this. Video.update()
     * stores the returned instance, so the video refers to the row that was actually saved.
     */
    public VideoCover update(){
        VideoCover vc = new Select().from(VideoCover.class).where("x100 = ?",x100).executeSingle();
        VideoCover result = null;
        if (vc != null) {
            vc.copy(this);
            vc.save();
            result = vc;
        }else{
            this.save();
            result = this;
        }
        return result;
    }

    private void copy(VideoCover from){
        this.x1200 = from.x1200;
        this.x1000 = from.x1000;
        this.x800 = from.x800;
        this.x600 = from.x600;
        this.x400 = from.x400;
        this.x300 = from.x300;
        this.x200 = from.x200;
        this.x150 = from.x150;
        this.x100 = from.x100;
    }

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.x1200);
        dest.writeString(this.x1000);
        dest.writeString(this.x800);
        dest.writeString(this.x600);
        dest.writeString(this.x400);
        dest.writeString(this.x300);
        dest.writeString(this.x200);
        dest.writeString(this.x150);
        dest.writeString(this.x100);
	}

	public static final Creator<VideoCover> CREATOR = new Creator<VideoCover>(){

		@Override
		public VideoCover createFromParcel(Parcel source) {
			return new VideoCover(source);
		}

		@Override
		public VideoCover[] newArray(int size) {
			return new VideoCover[size];
		}

	};

    /**
     * A size missing from sizeOptions is replaced by DEFAULT_SIZE, which must itself be in
     * sizeOptions for indexOf to find it. From that index onward each option's URL is tried until
     * UrlValidator accepts one. If the index at the requested size is invalid and the next one
     * valid, the next one's URL is returned. Only entries at or after the requested index are
     * tried, and "" is returned when all fail.
     */
    public String tryGenViableUrl(int size){
        size = (AvatarSizes.sizeOptions.contains(new Integer(size)))?size:DEFAULT_SIZE;
        int index = AvatarSizes.sizeOptions.indexOf(new Integer(size));
		String result = null;
		do{
			result = getPicBySize(AvatarSizes.sizeOptions.get(index));
			if(UrlValidator.isInvalidUrl(result))
				index++;
			else
				break;
		}while (index < AvatarSizes.sizeOptions.size());
		if(index >= AvatarSizes.sizeOptions.size())
			result = "";
        return result;
    }
    /**
     * The fallback size for tryGenViableUrl when the requested size is not listed in sizeOptions.
     */
    final public static int DEFAULT_SIZE = 1200;
    private final static ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * One options object is shared by every show() call. It decodes in RGB_565 with in-sample
     * scaling, caches in memory and on disk, and does not reset the view before loading.
     */
    private final static DisplayImageOptions options = new DisplayImageOptions.Builder().resetViewBeforeLoading(false).displayer(new SimpleBitmapDisplayer()).imageScaleType(ImageScaleType.IN_SAMPLE_INT).bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true).cacheOnDisk(true).build();

    /**
     * Throws IllegalArgumentException for a null view. When tryGenViableUrl gives a valid URL,
     * defValue is shown when loading starts, fails or is cancelled, and on completion the loader's
     * bitmap stays. With no valid URL, R.drawable.default_cover_16x9 is shown and defValue is
     * ignored. tryGenViableUrl runs twice, once for the check and once for the load.
     */
    public void show(int size,final ImageView iv,final int defValue){
        if(iv != null){
            if(!UrlValidator.isInvalidUrl(tryGenViableUrl(size)))
                imageLoader.displayImage(tryGenViableUrl(size), iv, options, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        iv.setImageResource(defValue);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        iv.setImageResource(defValue);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        iv.setImageResource(defValue);
                    }
                });
			else
				iv.setImageResource(R.drawable.default_cover_16x9);
        }else
            throw new IllegalArgumentException("ImageView iv cannot be null");
    }

    /**
     * Maps each of the nine listed sizes to its field. Any other size returns "", which
     * tryGenViableUrl then tests with UrlValidator.
     */
    private String getPicBySize(int size){
        String result = "";
        switch (size){
            case 1200:
                result = x1200;
                break;
            case 1000:
                result = x1000;
                break;
            case 800:
                result = x800;
                break;
            case 600:
                result = x600;
                break;
            case 400:
                result = x400;
                break;
            case 300:
                result = x300;
                break;
            case 200:
                result = x200;
                break;
            case 150:
                result = x150;
                break;
            case 100:
                result = x100;
                break;
        }
        return result;
    }
}
