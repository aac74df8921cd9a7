/*
 * Holds a reply made of an int err, a String msg and a list of QuoteMeEntity items. Each item
 * carries ids, a create_time, an inference_body, video and serie details, a list of quoted_clues
 * strings and a nested FromAccountEntity with an id, name and avater. Every level is a plain
 * holder whose setters store and getters return values as given. None of the three classes
 * overrides toString, so printing them gives Object's default class name and hash text rather than
 * field values.
 */
package com.lorvotor.elementary.entity;

import java.util.List;

/**
 * @interface: 引用我的
 */

public class QuoteMeInfo {

    private int err;
    private String msg;
    /**
     * getData returns this list by reference, so changing it from outside changes this object; it
     * is null until setData is called.
     */
    private List<QuoteMeEntity> data;

    public void setErr(int err) {
        this.err = err;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setData(List<QuoteMeEntity> data) {
        this.data = data;
    }

    public int getErr() {
        return err;
    }

    public String getMsg() {
        return msg;
    }

    public List<QuoteMeEntity> getData() {
        return data;
    }

    public static class QuoteMeEntity {

        private int id;
        private String create_time;
        private int messageable_id;
        /**
         * messageable_id and messageable_type are plain ints with no meaning assigned in this
         * class, and both default to 0 when unset.
         */
        private int messageable_type;
        /**
         * from_account is a separate object held by reference and stays null until setFrom_account
         * is called, so getFrom_account().getName() throws NullPointerException on an item whose
         * account was never set.
         */
        private FromAccountEntity from_account;
        private String inference_body;
        private int video_id;
        private String video_title;
        private int serie_id;
        private String serie_title;
        private int episode;
        /**
         * quoted_clues is null when never set and may also be an empty list, so readers should
         * tell the two apart before iterating.
         */
        private List<String> quoted_clues;

        public void setId(int id) {
            this.id = id;
        }

        public void setCreate_time(String create_time) {
            this.create_time = create_time;
        }

        public void setMessageable_id(int messageable_id) {
            this.messageable_id = messageable_id;
        }

        public void setMessageable_type(int messageable_type) {
            this.messageable_type = messageable_type;
        }

        public void setFrom_account(FromAccountEntity from_account) {
            this.from_account = from_account;
        }

        public void setInference_body(String inference_body) {
            this.inference_body = inference_body;
        }

        public void setVideo_id(int video_id) {
            this.video_id = video_id;
        }

        public void setVideo_title(String video_title) {
            this.video_title = video_title;
        }

        public void setSerie_id(int serie_id) {
            this.serie_id = serie_id;
        }

        public void setSerie_title(String serie_title) {
            this.serie_title = serie_title;
        }

        public void setEpisode(int episode) {
            this.episode = episode;
        }

        public void setQuoted_clues(List<String> quoted_clues) {
            this.quoted_clues = quoted_clues;
        }

        public int getId() {
            return id;
        }

        public String getCreate_time() {
            return create_time;
        }

        public int getMessageable_id() {
            return messageable_id;
        }

        public int getMessageable_type() {
            return messageable_type;
        }

        public FromAccountEntity getFrom_account() {
            return from_account;
        }

        public String getInference_body() {
            return inference_body;
        }

        public int getVideo_id() {
            return video_id;
        }

        public String getVideo_title() {
            return video_title;
        }

        public int getSerie_id() {
            return serie_id;
        }

        public String getSerie_title() {
            return serie_title;
        }

        public int getEpisode() {
            return episode;
        }

        public List<String> getQuoted_clues() {
            return quoted_clues;
        }

        /**
         * Static nested inside QuoteMeEntity, so it can be built on its own and even shared
         * between items; no field links it back to the item holding it.
         */
        public static class FromAccountEntity {

            private int id;
            private String name;
            private String avater;

            public void setId(int id) {
                this.id = id;
            }

            public void setName(String name) {
                this.name = name;
            }

            public void setAvater(String avater) {
                this.avater = avater;
            }

            public int getId() {
                return id;
            }

            public String getName() {
                return name;
            }

            public String getAvater() {
                return avater;
            }
        }
    }
}
