/*
 * Holds a reply made of an int err, a String msg and a list of PersonalRewardEntity records, each
 * pairing a from_user id and an amount with a target account, a serie and a post. Setters store
 * and getters return values as given, with no checks or conversion. Both toString methods nest, so
 * printing the model prints every entry.
 */
package com.lorvotor.elementary.entity;

import java.util.List;

public class PersonalRewardModel {

    private int err;
    private String msg;
    /**
     * getData returns the stored List itself rather than a copy, so edits by a caller show up in
     * this model.
     */
    private List<PersonalRewardEntity> data;

    public void setErr(int err) {
        this.err = err;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setData(List<PersonalRewardEntity> data) {
        this.data = data;
    }

    public int getErr() {
        return err;
    }

    public String getMsg() {
        return msg;
    }

    public List<PersonalRewardEntity> getData() {
        return data;
    }

    /**
     * Static nested, so entries can exist without an outer model; ints default to 0 and Strings to
     * null until set.
     */
    public static class PersonalRewardEntity {

        private int id;
        private int from_user;
        /**
         * amount is kept as a String, so no rounding or number parsing happens here; any caller
         * doing arithmetic must parse it and handle text that is not a number.
         */
        private String amount;
        private String create_time;
        private int serie_id;
        private int target_account_id;
        private int post_id;
        private String serie_title;
        private String target_account_name;
        private String post_body;
        private String duty;
        private String serie_cover;

        public String getSerie_cover() {
            return serie_cover;
        }

        public void setSerie_cover(String serie_cover) {
            this.serie_cover = serie_cover;
        }

        public String getDuty() {
            return duty;
        }

        public void setDuty(String duty) {
            this.duty = duty;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setFrom_user(int from_user) {
            this.from_user = from_user;
        }

        public void setAmount(String amount) {
            this.amount = amount;
        }

        public void setCreate_time(String create_time) {
            this.create_time = create_time;
        }

        public void setSerie_id(int serie_id) {
            this.serie_id = serie_id;
        }

        public void setTarget_account_id(int target_account_id) {
            this.target_account_id = target_account_id;
        }

        public void setPost_id(int post_id) {
            this.post_id = post_id;
        }

        public void setSerie_title(String serie_title) {
            this.serie_title = serie_title;
        }

        public void setTarget_account_name(String target_account_name) {
            this.target_account_name = target_account_name;
        }

        public void setPost_body(String post_body) {
            this.post_body = post_body;
        }

        public int getId() {
            return id;
        }

        public int getFrom_user() {
            return from_user;
        }

        public String getAmount() {
            return amount;
        }

        public String getCreate_time() {
            return create_time;
        }

        public int getSerie_id() {
            return serie_id;
        }

        public int getTarget_account_id() {
            return target_account_id;
        }

        public int getPost_id() {
            return post_id;
        }

        public String getSerie_title() {
            return serie_title;
        }

        public String getTarget_account_name() {
            return target_account_name;
        }

        public String getPost_body() {
            return post_body;
        }

        @Override
        public String toString() {
            // Prints every field except serie_cover, in declaration order; a null String shows as
            // quoted null text, for example amount='null'.
            return "PersonalRewardEntity{" +
                    "id=" + id +
                    ", from_user=" + from_user +
                    ", amount='" + amount + '\'' +
                    ", create_time='" + create_time + '\'' +
                    ", serie_id=" + serie_id +
                    ", target_account_id=" + target_account_id +
                    ", post_id=" + post_id +
                    ", serie_title='" + serie_title + '\'' +
                    ", target_account_name='" + target_account_name + '\'' +
                    ", post_body='" + post_body + '\'' +
                    ", duty='" + duty + '\'' +
                    '}';
        }
    }


    @Override
    public String toString() {
        // The data part comes from List.toString: data=[] for an empty list and data=null when
        // setData was never called.
        return "PersonalRewardModel{" +
                "err=" + err +
                ", msg='" + msg + '\'' +
                ", data=" + data +
                '}';
    }
}
