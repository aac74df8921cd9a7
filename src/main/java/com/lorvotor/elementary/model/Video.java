/*
 * Keeps video rows in the ActiveAndroid table "Videos", keyed by the server id in column _id. Rows
 * are filled from JsonVideo objects and passed between Android components as Parcelables. update()
 * upserts a row by that id and first upserts the attached VideoCover, so the row points at a
 * stored cover. updateVideosOfSerie detaches a Serie's two video references, resyncs that serie's
 * stored videos through filter(), then reattaches only the references whose ids still exist.
 * getNeedUpdateVideoListSerieIds compares local row counts with each Serie's online count to build
 * a comma-separated id list.
 */
package com.lorvotor.elementary.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.lorvotor.elementary.api.AvatarSizes;
import com.lorvotor.elementary.modelAdapter.JsonVideo;
import com.lorvotor.elementary.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

@Table(name = "Videos")
public class Video extends Model implements Parcelable{
    public Video(){}

	/**
	 * The server id, kept in column _id rather than ActiveAndroid's own row id. It is unique with
	 * REPLACE on conflict, so inserting a second row with the same _id replaces the first.
	 * update() and the Serie code look rows up by this column.
	 */
	@Column(name = "_id", unique = true,onUniqueConflict = Column.ConflictAction.REPLACE)
	public int id;
	@Column(name = "serie_id")
	public int serie_id;
	@Column(name = "account_id")
	public int account_id;
	@Column(name = "title")
	public String title;
	@Column(name = "description")
	public String description;
	@Column(name = "episode")
	public int episode;
	@Column(name = "duration")
	public int duration;
	@Column(name = "on_air_at")
	public String on_air_at;
	@Column(name = "status")
	public String status;
	@Column(name = "cover")
	public String cover;
    @Column(name = "likes_count")
    public int likes_count;
	@Column(name = "shares_count")
	public int shares_count;
    @Column(name = "play_count")
    public int play_count;
    @Column(name = "cached_count")
	public int cached_count;
	@Column(name = "f540p")
	public String f540p;
	@Column(name = "url540p_token_created_at")
	public String url540p_token_created_at;
	@Column(name = "f360p")
	public String f360p;
	@Column(name = "url360p_token_created_at")
	public String url360p_token_created_at;
	@Column(name = "created_at")
	public String created_at;
	@Column(name = "updated_at")
	public String updated_at;
	@Column(name = "f540p_filesize")
	public int f540p_filesize;
	@Column(name = "f360p_filesize")
	public int f360p_filesize;
    @Column(name = "operator_id")
    public int operator_id;
    @Column(name = "replies_count")
    public int replies_count;
	@Column(name = "series_status")
	public int series_status;
    /**
     * Holds a reference to a VideoCover row, not the URLs themselves, which is why update() stores
     * the cover before saving the video.
     */
    @Column(name = "VideoCover")
    public VideoCover covers;
    @Column(name = "can_play_video")
    public boolean can_play_video;
    @Column(name = "video_type")
    public int video_type;
	@Column(name = "video_share_count")
	public int video_share_count;
	@Column(name = "posts_count")
    public int posts_count;

    public boolean hasVideoUrl(){
        if((f540p != null && !f540p.equals(""))||(f360p != null && !f360p.equals("")))
            return true;
        else
            return false;
    }

    public String getVideoUrl(){
        if(f360p != null && !f360p.equals("") && f360p.substring(0,7).equals("http://")){
            return f360p;
        }else if(f540p != null && !f540p.equals("") && f540p.substring(0,7).equals("http://")) {
            return f540p;
        }else{
            return null;
        }
    }


    /**
     * Upserts by _id and returns the stored instance, which is not this object when a row already
     * existed, so callers should keep the return value. In both branches the cover is upserted
     * before save(), so the covers column refers to a saved VideoCover row; a null cover stays
     * null.
     */
    public Video update(){
        Video video = new Select().from(Video.class).where("_id = ?", id).executeSingle();
        if (video != null){
			video.copy(this);
            video.covers = (video.covers != null)?video.covers.update():null;
			video.save();
        } else{
			covers = (covers != null)?covers.update():null;
			save();
			video = this;
		}
        return video;
    }
    /**
     * Copies every column field, including covers by reference, but not ActiveAndroid's internal
     * row id. That is why update() can save the target and overwrite its existing row.
     */
    public void copy(Video from){
        this.cover = from.cover;
        this.id = from.id ;
        this.serie_id = from.serie_id ;
        this.account_id = from.account_id ;
        this.title = from.title ;
        this.description = from.description ;
        this.episode = from.episode ;
        this.duration = from.duration ;
        this.on_air_at = from.on_air_at ;
        this.status = from.status ;
        this.likes_count = from.likes_count ;
        this.shares_count = from.shares_count ;
        this.play_count = from.play_count ;
        this.cached_count = from.cached_count ;
        this.f540p = from.f540p ;
        this.url540p_token_created_at = from.url540p_token_created_at ;
        this.f360p = from.f360p ;
        this.url360p_token_created_at = from.url360p_token_created_at ;
        this.created_at = from.created_at ;
        this.updated_at = from.updated_at ;
        this.f540p_filesize = from.f540p_filesize ;
        this.f360p_filesize = from.f360p_filesize ;
        this.operator_id = from.operator_id ;
        this.replies_count = from.replies_count ;
        this.series_status = from.series_status ;
        this.covers = from.covers ;
        this.can_play_video = from.can_play_video;
        this.video_type = from.video_type;
		this.video_share_count = from.video_share_count;
		this.posts_count = from.posts_count;
    }
	/**
	 * Looks up the name of video_type in AvatarSizes.videoTypeNames. Only when that name equals
	 * the string compared below is the episode number returned, with an optional prefix and suffix
	 * character: episode 5 with both flags false gives "5", and with both true gives the prefix,
	 * "5", then the suffix. For any other type the type name itself is returned and the flags are
	 * ignored.
	 */
	public String getEpisodeStr(boolean isShowPrefix,boolean isShowSuffix){
		String result = AvatarSizes.videoTypeNames.get(new Integer(this.video_type));
		String episodeStr = String.valueOf(this.episode);
		if(result.equals("正片")){
			result = (isShowPrefix)? "第"+episodeStr:episodeStr;
			result += (isShowSuffix)? "集":"";
		}
		return result;
	}
	/**
	 * For each serie with online_videos_count above 0, runs one count query for local rows with
	 * that serie_id and collects the id when the counts differ. A serie whose online count is 0 is
	 * skipped even if local rows exist. Mismatching ids 3 and 8 give "3,8", and no mismatch gives
	 * "".
	 */
	public static String getNeedUpdateVideoListSerieIds(List<Serie> serie_list){
		final int  serie_list_length = serie_list.size();
		ArrayList<Integer> serie_array = new ArrayList<Integer>();
		for(int i = 0;i<serie_list_length;i++){
			Serie item_serie = serie_list.get(i);
			if(item_serie.online_videos_count > 0){
				int local_videos_count =  new Select().from(Video.class).where("serie_id = ?", item_serie.id).count();
				if(local_videos_count != item_serie.online_videos_count){
					serie_array.add(item_serie.id);
				}
			}
		}
		String ids = "";
		if(serie_array.size()>0){
			StringBuilder whereIds = new StringBuilder();
			for(Integer id:serie_array){
				whereIds.append(id.toString());
				whereIds.append(",");
			}
			ids = whereIds.toString();
			// This runs only when at least one id was appended, so there is always a trailing
			// comma to strip.
			ids = ids.substring(0,ids.length()-1);
		}
		return ids;
	}

	/**
	 * Does nothing when no Serie row has this _id.
	 */
	public static final void updateVideosOfSerie(int serie_id,List<Video> videos){
		Serie s = new Select().from(Serie.class).where("_id = ?", serie_id).executeSingle();
		if(s != null){
			// Remembers the ids of the serie's two video references, using 0 when a reference is
			// unset.
			int video_one_id = (s.video_one  != null)?s.video_one.id:0;
			int video_two_id = (s.video_two  != null)?s.video_two.id:0;
			// The references are cleared and saved before filter() runs, so the stored serie
			// refers to no video that filter() may delete.
			s.video_one = null;
			s.video_two = null;
			s.update();
			filter(serie_id,videos);
			// After the sync, each remembered id is queried again. A surviving row, possibly
			// refreshed by filter(), is reattached; otherwise the reference stays null.
			Video new_video_one = new Select().from(Video.class).where("_id = ?", video_one_id).executeSingle();
			Video new_video_two = new Select().from(Video.class).where("_id = ?", video_two_id).executeSingle();
			if(new_video_one != null){
				s.video_one = new_video_one;
			}else{
				s.video_one = null;
			}
			if(new_video_two != null){
				s.video_two = new_video_two;
			}else{
				s.video_two = null;
			}
			s.update();
		}
	}

	// Syncs the stored videos of a serie with the given list; only videos with status "10" are kept or saved
	private static void filter(int serie_id,List<Video> videos){
		List<Video> video_lists = new Select().from(Video.class).where("serie_id = ?", serie_id).execute();
		// With stored videos, every stored video not present in the given list with status "10" is
		// deleted. Then each given status "10" video is stored through update(). All of this runs
		// in one transaction.
		if(video_lists.size() > 0){

			ActiveAndroid.beginTransaction();
			for(int i = 0;i < video_lists.size();i++){
				boolean is_need_delete = true;
				for(int j = 0;j < videos.size();j++){
					// A stored video survives only when the given list holds the same id with a
					// status that, after StringUtil.cleanString, equals "10" ignoring case. A
					// matching id with any other status is still deleted. The nested loops compare
					// every stored video with every given one.
					if(video_lists.get(i).id == videos.get(j).id && StringUtil.cleanString(videos.get(j).status).equalsIgnoreCase("10")){
						is_need_delete = false;
						break;
					}
				}
				if(is_need_delete)
					video_lists.get(i).delete();
			}
			// These use update(), so covers are stored here too.
			for(int i = 0;i<videos.size();i++){
				boolean is_need_save = StringUtil.cleanString(videos.get(i).status).equalsIgnoreCase("10");
				if(is_need_save)
					videos.get(i).update();
			}
			// Marking the transaction successful before endTransaction commits the deletes and
			// saves together.
			ActiveAndroid.setTransactionSuccessful();
			ActiveAndroid.endTransaction();
		}else{
			// With no stored rows there is nothing to delete, so only status "10" videos are
			// saved, again through update().
			ActiveAndroid.beginTransaction();
			for(int i = 0;i<videos.size();i++){
				Video item_video = videos.get(i);
				if(StringUtil.cleanString(item_video.status).equalsIgnoreCase("10"))
					item_video.update();
			}

			ActiveAndroid.setTransactionSuccessful();
			ActiveAndroid.endTransaction();
		}
	}

	/**
	 * Copies every field from a JsonVideo, with covers by reference. It does not save; update()
	 * persists the result.
	 */
	public void clongFromJsonVideo(JsonVideo jsonVideo){
		this.id = jsonVideo.id ;
		this.serie_id = jsonVideo.serie_id ;
		this.account_id = jsonVideo.account_id ;
		this.title = jsonVideo.title ;
		this.description = jsonVideo.description ;
		this.episode = jsonVideo.episode ;
		this.duration = jsonVideo.duration ;
		this.on_air_at = jsonVideo.on_air_at ;
		this.status = jsonVideo.status ;
		this.cover = jsonVideo.cover ;
		this.likes_count = jsonVideo.likes_count ;
		this.shares_count = jsonVideo.shares_count ;
		this.play_count = jsonVideo.play_count ;
		this.cached_count = jsonVideo.cached_count ;
		this.f540p = jsonVideo.f540p ;
		this.url540p_token_created_at = jsonVideo.url540p_token_created_at ;
		this.f360p = jsonVideo.f360p ;
		this.url360p_token_created_at = jsonVideo.url360p_token_created_at ;
		this.created_at = jsonVideo.created_at ;
		this.updated_at = jsonVideo.updated_at ;
		this.f540p_filesize = jsonVideo.f540p_filesize ;
		this.f360p_filesize = jsonVideo.f360p_filesize ;
		this.operator_id = jsonVideo.operator_id ;
		this.replies_count = jsonVideo.replies_count ;
		this.series_status = jsonVideo.series_status ;
		this.covers = jsonVideo.covers ;
		this.can_play_video = jsonVideo.can_play_video;
		this.video_type = jsonVideo.video_type;
		this.video_share_count = jsonVideo.video_share_count;
		this.posts_count = jsonVideo.posts_count;
	}
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order here must match the read order in Video(Parcel) exactly, so a new field has
     * to go in the same position in both. can_play_video is written as byte 1 or 0, and covers
     * travels as a nested Parcelable.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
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
        dest.writeByte(can_play_video ? (byte) 1 : (byte) 0);
        dest.writeInt(this.video_type);
		dest.writeInt(this.video_share_count);
		dest.writeInt(this.posts_count);
    }

    /**
     * Reads fields in the order writeToParcel wrote them. ActiveAndroid's row id is not in the
     * parcel, so the object starts unsaved and update() finds its stored row by _id.
     */
    private Video(Parcel in) {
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
		this.posts_count = in.readInt();
    }

    /**
     * The factory Android uses to rebuild Video objects and arrays from a Parcel.
     */
    public static final Creator<Video> CREATOR = new Creator<Video>() {
        public Video createFromParcel(Parcel source) {
            return new Video(source);
        }

        public Video[] newArray(int size) {
            return new Video[size];
        }
    };
}
