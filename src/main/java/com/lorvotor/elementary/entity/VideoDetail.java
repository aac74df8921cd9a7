/*
 * Plain data holders for a single video record: an outer object carries a numeric status, a
 * message and one nested DataEntity, and DataEntity carries series, stream, counter and schedule
 * values for that video. Every member is a private field with a setter that stores its argument as
 * given and a getter that returns it unchanged, so nothing here is checked, converted or derived.
 * No constructor sets anything, so an unset int reads as 0, an unset boolean as false and an unset
 * String or Object as null.
 */
package com.lorvotor.elementary.entity;

public class VideoDetail {

    /**
     * Kept as a bare int; nothing here ties a particular value to success or failure, so any such
     * reading is left to callers.
     */
    private int err;
    private String msg;
    /**
     * Stays null until setData is called, so callers reading nested fields through getData must
     * handle that case.
     */
    private DataEntity data;

    public void setErr(int err) {
        this.err = err;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setData(DataEntity data) {
        this.data = data;
    }

    public int getErr() {
        return err;
    }

    public String getMsg() {
        return msg;
    }

    /**
     * Returns the same DataEntity reference that was stored, so changes made through it are seen
     * by every holder of this VideoDetail.
     */
    public DataEntity getData() {
        return data;
    }

    /**
     * Static nested class, so it can be built without a VideoDetail instance; field names keep
     * their underscores and each accessor name follows them exactly, e.g. series_id pairs with
     * getSeries_id and setSeries_id.
     */
    public static class DataEntity {
        private String series_name;
        private int series_id;
        /**
         * Held as raw text; no date or time parsing happens in this class.
         */
        private String will_update_at;
        private String serie_cover;
        private int video_id;
        private String f360p;
        private String f540p;
        /**
         * Unlike f360p, f540p and f1080p, this one is typed Object, so it holds whatever was
         * passed to setF720p and a caller must check its type before using it as a String.
         */
        private Object f720p;
        private String title;
        private String cover;
        private int duration;
        private String desc;
        private int episode;
        private int index;
        private boolean foreshow;
        private int view_count;
        private int posts_count;
        /**
         * An int rather than a boolean, so any int value, not just 0 or 1, can be stored.
         */
        private int finished;
        private String video_online_mode;
        /**
         * Week day and time are two separate Strings, with no check that they agree or parse.
         */
        private String video_online_week_day;
        private String video_online_time;
        private int serie_status;
        private int video_status;
        private boolean offline;
        private String f1080p;
        private boolean followed;
        private int reward_count;
        private int clue_count;
        /**
         * Present here but absent from VideoEpisodes.VideoEpisode, along with will_update_at,
         * followed, reward_count and clue_count.
         */
        private int max_episode;

        public void setSeries_name(String series_name) {
            this.series_name = series_name;
        }

        public void setSeries_id(int series_id) {
            this.series_id = series_id;
        }

        public void setWill_update_at(String will_update_at) {
            this.will_update_at = will_update_at;
        }

        public void setSerie_cover(String serie_cover) {
            this.serie_cover = serie_cover;
        }

        public void setVideo_id(int video_id) {
            this.video_id = video_id;
        }

        public void setF360p(String f360p) {
            this.f360p = f360p;
        }

        public void setF540p(String f540p) {
            this.f540p = f540p;
        }

        public void setF720p(Object f720p) {
            this.f720p = f720p;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setCover(String cover) {
            this.cover = cover;
        }

        public void setDuration(int duration) {
            this.duration = duration;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public void setEpisode(int episode) {
            this.episode = episode;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        public void setForeshow(boolean foreshow) {
            this.foreshow = foreshow;
        }

        public void setView_count(int view_count) {
            this.view_count = view_count;
        }

        public void setPosts_count(int posts_count) {
            this.posts_count = posts_count;
        }

        public void setFinished(int finished) {
            this.finished = finished;
        }

        public void setVideo_online_mode(String video_online_mode) {
            this.video_online_mode = video_online_mode;
        }

        public void setVideo_online_week_day(String video_online_week_day) {
            this.video_online_week_day = video_online_week_day;
        }

        public void setVideo_online_time(String video_online_time) {
            this.video_online_time = video_online_time;
        }

        public void setSerie_status(int serie_status) {
            this.serie_status = serie_status;
        }

        public void setVideo_status(int video_status) {
            this.video_status = video_status;
        }

        public void setOffline(boolean offline) {
            this.offline = offline;
        }

        public void setF1080p(String f1080p) {
            this.f1080p = f1080p;
        }

        public void setFollowed(boolean followed) {
            this.followed = followed;
        }

        public void setReward_count(int reward_count) {
            this.reward_count = reward_count;
        }

        public void setClue_count(int clue_count) {
            this.clue_count = clue_count;
        }

        public void setMax_episode(int max_episode) {
            this.max_episode = max_episode;
        }

        public String getSeries_name() {
            return series_name;
        }

        public int getSeries_id() {
            return series_id;
        }

        public String getWill_update_at() {
            return will_update_at;
        }

        public String getSerie_cover() {
            return serie_cover;
        }

        public int getVideo_id() {
            return video_id;
        }

        public String getF360p() {
            return f360p;
        }

        public String getF540p() {
            return f540p;
        }

        /**
         * Returns the stored Object as is; no cast to String is attempted, so a non-String value
         * passes through unchanged.
         */
        public Object getF720p() {
            return f720p;
        }

        public String getTitle() {
            return title;
        }

        public String getCover() {
            return cover;
        }

        public int getDuration() {
            return duration;
        }

        public String getDesc() {
            return desc;
        }

        public int getEpisode() {
            return episode;
        }

        public int getIndex() {
            return index;
        }

        /**
         * Boolean accessors use the is prefix (isForeshow, isOffline, isFollowed) while every
         * other field uses get.
         */
        public boolean isForeshow() {
            return foreshow;
        }

        public int getView_count() {
            return view_count;
        }

        public int getPosts_count() {
            return posts_count;
        }

        public int getFinished() {
            return finished;
        }

        public String getVideo_online_mode() {
            return video_online_mode;
        }

        public String getVideo_online_week_day() {
            return video_online_week_day;
        }

        public String getVideo_online_time() {
            return video_online_time;
        }

        public int getSerie_status() {
            return serie_status;
        }

        public int getVideo_status() {
            return video_status;
        }

        public boolean isOffline() {
            return offline;
        }

        public String getF1080p() {
            return f1080p;
        }

        public boolean isFollowed() {
            return followed;
        }

        public int getReward_count() {
            return reward_count;
        }

        public int getClue_count() {
            return clue_count;
        }

        public int getMax_episode() {
            return max_episode;
        }
    }
}
