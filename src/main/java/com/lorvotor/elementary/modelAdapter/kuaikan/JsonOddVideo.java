/*
 * Describes one video as parsed from a response, with its series, file variants, counts and posts.
 * copy duplicates every field into another instance, and filterOut keeps only the videos whose
 * status passes the same "10" check that JsonFirstTab.toMix applies.
 */
package com.lorvotor.elementary.modelAdapter.kuaikan;

import com.lorvotor.elementary.model.Post;
import com.lorvotor.elementary.model.VideoCover;
import com.lorvotor.elementary.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class JsonOddVideo {
    /**
     * 各个视频的Json
     */
    public int id;
    public int account_id;
    public int serie_id;
    public String cover;
    public String title;
    public String description;
    public int episode;
    public int duration;
    public String on_air_at;
    public String status;
    public int likes_count;
    public int shares_count;
    public int play_count;
    public int cached_count;
    public String f540p;
    public String url540p_token_created_at;
    public String f360p;
    public String url360p_token_created_at;
    public String created_at;
    public String updated_at;
    public int f540p_filesize;
    public int f360p_filesize;
    public int operator_id;
    public int replies_count;
    public int series_status;
    public VideoCover covers;
    public boolean can_play_video;
    public int video_type;
    public int video_share_count;
    public String serie_title;
    public String serie_description;

    public int posts_count;
    public List<Post> posts;

    /**
     * Assigns field by field, so strings and numbers end up equal while covers and posts still
     * point at the same objects as json, and json must not be null. A field added to the class
     * must also be added here, or it is lost when FirstTabItem copies a video.
     */
    public void copy(JsonOddVideo json){
        this.cover = json.cover;
        this.id = json.id;
        this.serie_id = json.serie_id;
        this.account_id = json.account_id;
        this.title = json.title;
        this.description = json.description;
        this.episode = json.episode;
        this.duration = json.duration;
        this.on_air_at = json.on_air_at;
        this.status = json.status;
        this.likes_count = json.likes_count;
        this.shares_count = json.shares_count;
        this.play_count = json.play_count;
        this.cached_count = json.cached_count;
        this.f540p = json.f540p;
        this.url540p_token_created_at = json.url540p_token_created_at;
        this.f360p = json.f360p;
        this.url360p_token_created_at = json.url360p_token_created_at;
        this.created_at = json.created_at;
        this.updated_at = json.updated_at;
        this.f540p_filesize = json.f540p_filesize;
        this.f360p_filesize = json.f360p_filesize;
        this.operator_id = json.operator_id;
        this.replies_count = json.replies_count;
        this.series_status = json.series_status;
        this.covers = json.covers;
        this.can_play_video = json.can_play_video;
        this.video_type = json.video_type;
        this.video_share_count = json.video_share_count;
        this.serie_title = json.serie_title;
        this.serie_description = json.serie_description;
        this.posts_count = json.posts_count;
        this.posts = json.posts;
    }

    /**
     * Builds a new list and leaves src unchanged, and the kept elements are the same objects, not
     * copies. Status goes through StringUtil.cleanString before the case-insensitive compare, so
     * "10" passes and "20" does not. src must not be null, as the for-each loop would throw.
     */
    public static final List<JsonOddVideo> filterOut(List<JsonOddVideo> src){
        List<JsonOddVideo> result = new ArrayList<>();
        for(JsonOddVideo json : src){
            if(StringUtil.cleanString(json.status).equalsIgnoreCase("10")){
                result.add(json);
            }
        }
        return result;
    }
}
