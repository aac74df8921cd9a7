/*
 * Holds a reply made of an int err, a String msg and a list of PersonalInferenceEntity records,
 * each a flat set of ids, counters, flags and text for one post. Nothing here computes or checks
 * values: each setter stores its argument as given and each getter returns the stored value. Ints
 * start at 0, booleans at false and references at null until set. The two toString methods nest,
 * so printing the outer model prints every entity through its own toString.
 */
package com.lorvotor.elementary.entity;

import java.util.List;

public class PersonalInferenceModel {

    /**
     * err and msg are plain values; this class gives no err number any meaning and never reads msg
     * itself.
     */
    private int err;
    private String msg;
    /**
     * getData returns the same List object that setData stored, not a copy, so a caller adding or
     * removing items changes this model's contents.
     */
    private List<PersonalInferenceEntity> data;

    public void setErr(int err) {
        this.err = err;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setData(List<PersonalInferenceEntity> data) {
        this.data = data;
    }

    public int getErr() {
        return err;
    }

    public String getMsg() {
        return msg;
    }

    public List<PersonalInferenceEntity> getData() {
        return data;
    }

    /**
     * Static nested, so an entity can be made without an outer model; each one holds one list
     * entry and shares no state with the others or with the outer object.
     */
    public static class PersonalInferenceEntity {

        private int id;
        private String title;
        private String body;
        /**
         * post_type and post_for_type are stored untouched, and no code here maps their values to
         * cases, so any meaning lives with the code that reads them.
         */
        private int post_type;
        private int serie_id;
        private int account_id;
        /**
         * created_at and updated_at are plain Strings with no parsing here, so their format is
         * whatever the setter was given, and nothing checks how the two relate.
         */
        private String created_at;
        private String updated_at;
        /**
         * The count fields are ints with no range check, so a negative value passed to a setter is
         * kept as is.
         */
        private int replies_count;
        private int likes_count;
        private int shares_count;
        private int complaints_count;
        private int video_id;
        /**
         * Flags default to false, so an entry whose flags were never set reads as not deleted, not
         * on top, not feed, not hot, without reward and not liked.
         */
        private boolean deleted;
        private boolean ontop;
        private boolean is_feed;
        private String post_for_type;
        private int post_for_id;
        private int account_serie_likes_count;
        private int pictures_count;
        private boolean hot;
        /**
         * source is typed Object, so it keeps whatever value it was given along with its runtime
         * type; readers must check the type before casting, and a null prints as null in toString.
         */
        private Object source;
        private boolean with_reward;
        private String fat_body;
        /**
         * These account, date, episode and title fields, and post_id further down, have getters
         * and setters but are left out of toString.
         */
        private String account_avater;
        private String account_name;
        private String date;
        private int episode;
        private String video_title;
        private String serie_title;
        private boolean liked;

        public String getSerie_title() {
            return serie_title;
        }

        public void setSerie_title(String serie_title) {
            this.serie_title = serie_title;
        }

        /**
         * episode, video_title and serie_title are stored apart from video_id and serie_id, and
         * nothing here keeps them in step, so setting an id does not update the matching title.
         */
        public int getEpisode() {
            return episode;
        }

        public void setEpisode(int episode) {
            this.episode = episode;
        }

        public String getVideo_title() {
            return video_title;
        }

        public void setVideo_title(String video_title) {
            this.video_title = video_title;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setBody(String body) {
            this.body = body;
        }

        public void setPost_type(int post_type) {
            this.post_type = post_type;
        }

        public void setSerie_id(int serie_id) {
            this.serie_id = serie_id;
        }

        public void setAccount_id(int account_id) {
            this.account_id = account_id;
        }

        public void setCreated_at(String created_at) {
            this.created_at = created_at;
        }

        public void setUpdated_at(String updated_at) {
            this.updated_at = updated_at;
        }

        public void setReplies_count(int replies_count) {
            this.replies_count = replies_count;
        }

        public void setLikes_count(int likes_count) {
            this.likes_count = likes_count;
        }

        public void setShares_count(int shares_count) {
            this.shares_count = shares_count;
        }

        public void setComplaints_count(int complaints_count) {
            this.complaints_count = complaints_count;
        }

        public void setVideo_id(int video_id) {
            this.video_id = video_id;
        }

        public void setDeleted(boolean deleted) {
            this.deleted = deleted;
        }

        public void setOntop(boolean ontop) {
            this.ontop = ontop;
        }

        public void setIs_feed(boolean is_feed) {
            this.is_feed = is_feed;
        }

        public void setPost_for_type(String post_for_type) {
            this.post_for_type = post_for_type;
        }

        public void setPost_for_id(int post_for_id) {
            this.post_for_id = post_for_id;
        }

        public void setAccount_serie_likes_count(int account_serie_likes_count) {
            this.account_serie_likes_count = account_serie_likes_count;
        }

        public void setPictures_count(int pictures_count) {
            this.pictures_count = pictures_count;
        }

        public void setHot(boolean hot) {
            this.hot = hot;
        }

        public void setSource(Object source) {
            this.source = source;
        }

        public void setWith_reward(boolean with_reward) {
            this.with_reward = with_reward;
        }

        public void setFat_body(String fat_body) {
            this.fat_body = fat_body;
        }

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }

        public int getPost_type() {
            return post_type;
        }

        public int getSerie_id() {
            return serie_id;
        }

        public int getAccount_id() {
            return account_id;
        }

        public String getCreated_at() {
            return created_at;
        }

        public String getUpdated_at() {
            return updated_at;
        }

        public int getReplies_count() {
            return replies_count;
        }

        public int getLikes_count() {
            return likes_count;
        }

        public int getShares_count() {
            return shares_count;
        }

        public int getComplaints_count() {
            return complaints_count;
        }

        public int getVideo_id() {
            return video_id;
        }

        public boolean isDeleted() {
            return deleted;
        }

        public boolean isOntop() {
            return ontop;
        }

        public boolean isIs_feed() {
            return is_feed;
        }

        public String getPost_for_type() {
            return post_for_type;
        }

        public int getPost_for_id() {
            return post_for_id;
        }

        public int getAccount_serie_likes_count() {
            return account_serie_likes_count;
        }

        public int getPictures_count() {
            return pictures_count;
        }

        public boolean isHot() {
            return hot;
        }

        public Object getSource() {
            return source;
        }

        public boolean isWith_reward() {
            return with_reward;
        }

        public String getFat_body() {
            return fat_body;
        }

        public String getAccount_avater() {
            return account_avater;
        }

        public void setAccount_avater(String account_avater) {
            this.account_avater = account_avater;
        }

        public String getAccount_name() {
            return account_name;
        }

        public void setAccount_name(String account_name) {
            this.account_name = account_name;
        }

        /**
         * post_id is declared among the methods but is an ordinary field like the rest; it
         * defaults to 0, is independent of id, and neither setter touches the other field.
         */
        private int post_id;

        public int getPost_id() {
            return post_id;
        }

        public void setPost_id(int post_id) {
            this.post_id = post_id;
        }

        public String getDate() {
            return date;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public boolean isLiked() {
            return liked;
        }

        public void setLiked(boolean liked) {
            this.liked = liked;
        }

        @Override
        public String toString() {
            // Builds the text by concatenation in declaration order, covering 24 fields from id
            // through fat_body. A null String shows as quoted null text, so id 7 with a null title
            // and hot set gives PersonalInferenceEntity{id=7, title='null', ..., hot=true, ...}.
            return "PersonalInferenceEntity{" +
                    "id=" + id +
                    ", title='" + title + '\'' +
                    ", body='" + body + '\'' +
                    ", post_type=" + post_type +
                    ", serie_id=" + serie_id +
                    ", account_id=" + account_id +
                    ", created_at='" + created_at + '\'' +
                    ", updated_at='" + updated_at + '\'' +
                    ", replies_count=" + replies_count +
                    ", likes_count=" + likes_count +
                    ", shares_count=" + shares_count +
                    ", complaints_count=" + complaints_count +
                    ", video_id=" + video_id +
                    ", deleted=" + deleted +
                    ", ontop=" + ontop +
                    ", is_feed=" + is_feed +
                    ", post_for_type='" + post_for_type + '\'' +
                    ", post_for_id=" + post_for_id +
                    ", account_serie_likes_count=" + account_serie_likes_count +
                    ", pictures_count=" + pictures_count +
                    ", hot=" + hot +
                    ", source=" + source +
                    ", with_reward=" + with_reward +
                    ", fat_body='" + fat_body + '\'' +
                    '}';
        }
    }


    @Override
    public String toString() {
        // The data part comes from List.toString, which calls each entity's toString inside square
        // brackets; a list that was never set prints data=null and an empty one prints data=[].
        return "PersonalInferenceModel{" +
                "err=" + err +
                ", msg='" + msg + '\'' +
                ", data=" + data +
                '}';
    }
}
