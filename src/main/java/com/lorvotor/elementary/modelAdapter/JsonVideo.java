/*
 * Extends Video with an uploader account and a persistent id. It picks a playable URL from the
 * 360p and 540p fields, labels the episode, and moves a video between Android components as a
 * Parcelable. The only constructor is private and reads a Parcel, so outside this class new
 * instances come from CREATOR, and copy then fills one instance from another. writeToParcel and
 * the Parcel constructor share one fixed field order.
 */
package com.lorvotor.elementary.modelAdapter;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.lorvotor.elementary.api.AvatarSizes;
import com.lorvotor.elementary.model.User;
import com.lorvotor.elementary.model.Video;
import com.lorvotor.elementary.model.VideoCover;
import com.lorvotor.elementary.utils.net.UrlValidator;

public class JsonVideo extends Video implements Parcelable{
    public String qiniu_persistentId;
    public User account;

    /**
     * Reads the fields in exactly the order writeToParcel writes them: the two JsonVideo fields
     * first, then the Video fields. The can_play_video byte reads as true when it is non-zero.
     */
    private JsonVideo(Parcel in) {
        this.qiniu_persistentId = in.readString();
        this.account = in.readParcelable(User.class.getClassLoader());
        this.id = in.readInt();
        this.serie_id = in.readInt();
        this.account_id = in.readInt();
        this.title = in.readString();
        this.description = in.readString();
        this.episode = in.readInt();
        this.duration = in.readInt();
        this.on_air_at = in.readString();
        this.status = in.readString();
        this.cover = in.readString();
        this.likes_count = in.readInt();
        this.shares_count = in.readInt();
        this.play_count = in.readInt();
        this.cached_count = in.readInt();
        this.f540p = in.readString();
        this.url540p_token_created_at = in.readString();
        this.f360p = in.readString();
        this.url360p_token_created_at = in.readString();
        this.created_at = in.readString();
        this.updated_at = in.readString();
        this.f540p_filesize = in.readInt();
        this.f360p_filesize = in.readInt();
        this.operator_id = in.readInt();
        this.replies_count = in.readInt();
        this.series_status = in.readInt();
        this.covers = in.readParcelable(VideoCover.class.getClassLoader());
        this.can_play_video = in.readByte() != 0;
        this.video_type = in.readInt();
        this.video_share_count = in.readInt();
    }

    @Override
    public boolean hasVideoUrl(){
        // True when at least one of the two URLs is non-null and passes UrlValidator; either
        // quality on its own is enough.
        return (this.f540p!=null && !UrlValidator.isInvalidUrl(this.f540p))||(this.f360p!=null && !UrlValidator.isInvalidUrl(this.f360p));
    }
    @Override
    public String getVideoUrl(){
        // f360p is tried before f540p, so when both are valid the 360p URL is returned. When only
        // f540p is valid it returns f540p, and when neither is valid it returns null.
        if (!UrlValidator.isInvalidUrl(this.f360p)){
            return this.f360p;
        } else if(!UrlValidator.isInvalidUrl(this.f540p)){
            return this.f540p;
        }

        return null;
    }

    /**
     * Runs Video's copy first and then adds the account reference, which is shared with obj rather
     * than duplicated; qiniu_persistentId is not copied.
     */
    protected void copy(@NonNull  JsonVideo obj) {
        super.copy(obj);

        this.account = obj.account;
    }

    /**
     * Example with episode 5: the trailer type gives "预告片", the main feature gives "第5集", and any
     * other type gives just "5". The types come from AvatarSizes.videoTypeIds.
     */
    public String getEpisodeStr() {
        // Both ids are fetched from the map and unboxed on every call. The trailer check comes
        // first, so it wins if the two keys share an id.
        if (this.video_type == AvatarSizes.videoTypeIds.get("预告").intValue()) {
            return "预告片";
        } else if (this.video_type == AvatarSizes.videoTypeIds.get("正片").intValue()) {
            return "第" + this.episode + "集";
        }
        return String.valueOf(episode);
    }

    /**
     * Android uses this static CREATOR to rebuild videos, and arrays of them, from a parcel.
     */
    public static final Creator<JsonVideo> CREATOR = new Creator<JsonVideo>() {
        public JsonVideo createFromParcel(Parcel source) {
            return new JsonVideo(source);
        }
        public JsonVideo[] newArray(int size) {
            return new JsonVideo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the same fields in the same order the Parcel constructor reads them; a field added on
     * only one side shifts every later value.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.qiniu_persistentId);
        dest.writeParcelable(this.account, 0);
        dest.writeInt(this.id);
        dest.writeInt(this.serie_id);
        dest.writeInt(this.account_id);
        dest.writeString(this.title);
        dest.writeString(this.description);
        dest.writeInt(this.episode);
        dest.writeInt(this.duration);
        dest.writeString(this.on_air_at);
        dest.writeString(this.status);
        dest.writeString(this.cover);
        dest.writeInt(this.likes_count);
        dest.writeInt(this.shares_count);
        dest.writeInt(this.play_count);
        dest.writeInt(this.cached_count);
        dest.writeString(this.f540p);
        dest.writeString(this.url540p_token_created_at);
        dest.writeString(this.f360p);
        dest.writeString(this.url360p_token_created_at);
        dest.writeString(this.created_at);
        dest.writeString(this.updated_at);
        dest.writeInt(this.f540p_filesize);
        dest.writeInt(this.f360p_filesize);
        dest.writeInt(this.operator_id);
        dest.writeInt(this.replies_count);
        dest.writeInt(this.series_status);
        dest.writeParcelable(this.covers, 0);
        dest.writeByte(this.can_play_video ? (byte) 1 : (byte) 0);
        dest.writeInt(this.video_type);
        dest.writeInt(this.video_share_count);
    }
}
