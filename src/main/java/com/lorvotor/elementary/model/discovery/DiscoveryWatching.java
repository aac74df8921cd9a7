/*
 * Plain data holder for one entry of the currently-watched list. It carries a video's series and
 * episode data, counters, status flags, per-resolution URLs with file sizes and token timestamps,
 * and a 16:9 cover object.
 */
package com.lorvotor.elementary.model.discovery;

import com.lorvotor.elementary.model.Cover_16x9;

public class DiscoveryWatching {

    public int serie_id;
    public int video_type;
    public int account_id;
    public String title;
    public int episode;
    public String description;
    public int status;
    public int display_order;
    public int encode_status;
    public int play_count;
    public int watched_count;
    public int video_effective_share_people_count;
    public int season_id;
    public int operator_id;
    public String serie_title;
    public String title_episode;
    public int duration;
    public int shares_count;
    public int check_status;
    public String url720p;
    public String url540p;
    public String url360p;
    public String f720p;
    public String f540p;
    public String f360p;
    /**
     * cover is a plain string, while covers at the end holds a Cover_16x9 object; the two fields
     * exist side by side.
     */
    public String cover;
    public String srt;
    public String attachment;
    public String on_air_at;
    /**
     * File sizes are int, so each is bounded by Integer.MAX_VALUE bytes.
     */
    public int f720p_filesize;
    public int f540p_filesize;
    public int f360p_filesize;
    public int cached_count;
    /**
     * cover_time is the only float field; every other numeric field here is int.
     */
    public float cover_time;
    public String qiniu_persistentId;
    /**
     * is_need_special is a boolean while is_auto_online is an int, so the two flags are read
     * differently.
     */
    public boolean is_need_special;
    public String url720p_token_created_at;
    public String url540p_token_created_at;
    public String url360p_token_created_at;
    public String cover_token_created_at;
    public String auto_online_time;
    public String attachment_s3;
    public String sample_title;
    public int is_auto_online;
    public int xiuke2_id;
    public String created_at;
    public String updated_at;
    public String f540p_s3;
    public int account_election_id;
    public String f360p_s3;
    public int replies_count;
    public int likes_count;
    public String last_online_time;
    public int app_download_infos_count;
    public int series_status;
    public int id;

    public Cover_16x9 covers;

}
