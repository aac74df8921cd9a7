/*
 * Holds one play history entry: a serie's cover, name and id, one video's id, title and episode,
 * an int last_time_point and a visit_time String. It is a plain holder with no checks, so ints
 * start at 0 and Strings at null until set. toString prints all eight fields in declaration order.
 */
package com.lorvotor.elementary.entity;

public class PlayHistory {

    private String cover;
    private String serie_name;
    private int serie_id;
    private int video_id;
    private String video_title;
    private int episode;
    /**
     * last_time_point is stored as given, with no unit or range check here; a value that was never
     * set reads as 0.
     */
    private int last_time_point;
    /**
     * visit_time stays a String, so this class does no date parsing or ordering on it.
     */
    private String visit_time;

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setSerie_name(String serie_name) {
        this.serie_name = serie_name;
    }

    public void setSerie_id(int serie_id) {
        this.serie_id = serie_id;
    }

    public void setVideo_id(int video_id) {
        this.video_id = video_id;
    }

    public void setVideo_title(String video_title) {
        this.video_title = video_title;
    }

    public void setEpisode(int episode) {
        this.episode = episode;
    }

    public void setLast_time_point(int last_time_point) {
        this.last_time_point = last_time_point;
    }

    public void setVisit_time(String visit_time) {
        this.visit_time = visit_time;
    }

    public String getCover() {
        return cover;
    }

    public String getSerie_name() {
        return serie_name;
    }

    public int getSerie_id() {
        return serie_id;
    }

    public int getVideo_id() {
        return video_id;
    }

    public String getVideo_title() {
        return video_title;
    }

    public int getEpisode() {
        return episode;
    }

    public int getLast_time_point() {
        return last_time_point;
    }

    public String getVisit_time() {
        return visit_time;
    }

    @Override
    public String toString() {
        return "PlayHistory{" +
                "cover='" + cover + '\'' +
                ", serie_name='" + serie_name + '\'' +
                ", serie_id=" + serie_id +
                ", video_id=" + video_id +
                ", video_title='" + video_title + '\'' +
                ", episode=" + episode +
                ", last_time_point=" + last_time_point +
                ", visit_time='" + visit_time + '\'' +
                '}';
    }
}
