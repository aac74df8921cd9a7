/*
 * Plain data holders for a list of episodes: an outer object carries a numeric status, a message
 * and a List of VideoEpisode entries, each describing one video in a series. The envelope has the
 * same err, msg and data shape as VideoDetail, but data is a list rather than one object.
 * VideoEpisode repeats most DataEntity fields with the same names and types, drops the scheduling
 * and counter extras, and adds visited. As in VideoDetail, setters store values unchecked and
 * getters return them unchanged.
 */
package com.lorvotor.elementary.entity;

import java.util.List;

public class VideoEpisodes {

    private int err;
    private String msg;
    /**
     * Null until setData is called; no empty list is created by default, so callers must check for
     * null before iterating.
     */
    private List<VideoEpisode> data;

    public void setErr(int err) {
        this.err = err;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    /**
     * Stores the caller's list reference itself, not a copy, so later changes to that list show
     * through getData.
     */
    public void setData(List<VideoEpisode> data) {
        this.data = data;
    }

    public int getErr() {
        return err;
    }

    public String getMsg() {
        return msg;
    }

    /**
     * Returns the stored reference directly; if that list is mutable, edits made through it change
     * this object's data.
     */
    public List<VideoEpisode> getData() {
        return data;
    }

    /**
     * Static nested class with one instance per list entry; nothing here orders the entries or
     * enforces unique video_id or episode values.
     */
    public static class VideoEpisode {
        private String series_name;
        private int series_id;
        private String serie_cover;
        private int video_id;
        private String f360p;
        private String f540p;
        /**
         * Typed Object like its counterpart in VideoDetail.DataEntity, while f360p, f540p and
         * f1080p are Strings; cast or check before use.
         */
        private Object f720p;
        private String title;
        private String cover;
        private int duration;
        private String desc;
        /**
         * episode and index are separate ints; nothing here relates one to the other or to the
         * entry's position in the list.
         */
        private int episode;
        private int index;
        private boolean foreshow;
        private int view_count;
        private int posts_count;
        /**
         * An int, not a boolean, matching DataEntity.finished.
         */
        private int finished;
        private String video_online_mode;
        private String video_online_week_day;
        private String video_online_time;
        private int serie_status;
        private int video_status;
        private boolean offline;
        private String f1080p;
        /**
         * The one field with no counterpart in VideoDetail.DataEntity; it defaults to false until
         * setVisited is called.
         */
        private boolean visited;

        public void setSeries_name(String series_name) {
            this.series_name = series_name;
        }

        public void setSeries_id(int series_id) {
            this.series_id = series_id;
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

        public void setVisited(boolean visited) {
            this.visited = visited;
        }

        public String getSeries_name() {
            return series_name;
        }

        public int getSeries_id() {
            return series_id;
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

        /**
         * Boolean getters here are isForeshow, isOffline and isVisited; all others use the get
         * prefix.
         */
        public boolean isVisited() {
            return visited;
        }
    }
}
