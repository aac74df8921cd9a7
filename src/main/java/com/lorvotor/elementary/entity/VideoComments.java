/*
 * Holds a reply made of an int err, a String msg and a list of VideoComment items, each one
 * comment with its text, counters, flags and account details. Only VideoComment implements
 * Android's Parcelable, so a single comment can be packed into a Bundle or Intent and rebuilt on
 * the other side, while the outer VideoComments cannot. Writing goes through writeToParcel and
 * reading through the Parcel constructor, which is reached via CREATOR, and both walk the fields
 * in one fixed order.
 */
package com.lorvotor.elementary.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * @interface: 视频评论
 */

public class VideoComments {

    private int err;
    private String msg;
    /**
     * Stored and returned by reference; toString prints it via List.toString, so a list that was
     * never set shows as data=null and an empty one as data=[].
     */
    private List<VideoComment> data;

    public void setErr(int err) {
        this.err = err;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setData(List<VideoComment> data) {
        this.data = data;
    }

    public int getErr() {
        return err;
    }

    public String getMsg() {
        return msg;
    }

    public List<VideoComment> getData() {
        return data;
    }

    @Override
    public String toString() {
        return "VideoComments{" +
                "err=" + err +
                ", msg='" + msg + '\'' +
                ", data=" + data +
                '}';
    }

    /**
     * Getters and setters do no checks; ints default to 0, booleans to false and Strings to null.
     */
    public static class VideoComment implements Parcelable{

        private int post_id;
        private String title;
        private String date;
        private String content;
        private String fat_content;
        private int like_count;
        private int replies_count;
        private boolean hot;
        private int serie_id;
        private int account_id;
        private String account_avater;
        private String account_name;
        private String duty;
        private String role_name;
        private boolean liked;

        public int getPost_id() {
            return post_id;
        }

        public void setPost_id(int post_id) {
            this.post_id = post_id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getDate() {
            return date;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getFat_content() {
            return fat_content;
        }

        public void setFat_content(String fat_content) {
            this.fat_content = fat_content;
        }

        public int getLike_count() {
            return like_count;
        }

        public void setLike_count(int like_count) {
            this.like_count = like_count;
        }

        public int getReplies_count() {
            return replies_count;
        }

        public void setReplies_count(int replies_count) {
            this.replies_count = replies_count;
        }

        public boolean isHot() {
            return hot;
        }

        public void setHot(boolean hot) {
            this.hot = hot;
        }

        public int getSerie_id() {
            return serie_id;
        }

        public void setSerie_id(int serie_id) {
            this.serie_id = serie_id;
        }

        public int getAccount_id() {
            return account_id;
        }

        public void setAccount_id(int account_id) {
            this.account_id = account_id;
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

        public String getDuty() {
            return duty;
        }

        public void setDuty(String duty) {
            this.duty = duty;
        }

        public String getRole_name() {
            return role_name;
        }

        public void setRole_name(String role_name) {
            this.role_name = role_name;
        }

        public boolean isLiked() {
            return liked;
        }

        public void setLiked(boolean liked) {
            this.liked = liked;
        }

        @Override
        public String toString() {
            // Prints all 15 fields in declaration order; a null String shows as quoted null text.
            return "VideoComment{" +
                    "post_id=" + post_id +
                    ", title='" + title + '\'' +
                    ", date='" + date + '\'' +
                    ", content='" + content + '\'' +
                    ", fat_content='" + fat_content + '\'' +
                    ", like_count=" + like_count +
                    ", replies_count=" + replies_count +
                    ", hot=" + hot +
                    ", serie_id=" + serie_id +
                    ", account_id=" + account_id +
                    ", account_avater='" + account_avater + '\'' +
                    ", account_name='" + account_name + '\'' +
                    ", duty='" + duty + '\'' +
                    ", role_name='" + role_name + '\'' +
                    ", liked=" + liked +
                    '}';
        }

        /**
         * Declared explicitly because adding the Parcel constructor removes the implicit
         * no-argument one; without it, new VideoComment() would not compile.
         */
        public VideoComment() {
        }

        @Override
        public int describeContents() {
            // Returns 0 because no field holds a file descriptor, which is the special content
            // this value reports.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Writes 15 values in a fixed order: an int, four Strings, two ints, a byte, two ints,
            // four Strings and a byte. A Parcel carries no field names, so the Parcel constructor
            // must read the same types in the same order. Adding, removing or moving a field here
            // without the same change there shifts every later read. flags is not used.
            dest.writeInt(this.post_id);
            dest.writeString(this.title);
            dest.writeString(this.date);
            dest.writeString(this.content);
            dest.writeString(this.fat_content);
            dest.writeInt(this.like_count);
            dest.writeInt(this.replies_count);
            // Booleans go out as one byte, 1 for true and 0 for false; for example hot = true
            // writes 1, and the reader turns 1 != 0 back into true.
            dest.writeByte(this.hot ? (byte) 1 : (byte) 0);
            dest.writeInt(this.serie_id);
            dest.writeInt(this.account_id);
            dest.writeString(this.account_avater);
            dest.writeString(this.account_name);
            dest.writeString(this.duty);
            dest.writeString(this.role_name);
            dest.writeByte(this.liked ? (byte) 1 : (byte) 0);
        }

        protected VideoComment(Parcel in) {
            // Reads the fields back in exactly the order writeToParcel wrote them; a null String
            // written with writeString comes back as null from readString.
            this.post_id = in.readInt();
            this.title = in.readString();
            this.date = in.readString();
            this.content = in.readString();
            this.fat_content = in.readString();
            this.like_count = in.readInt();
            this.replies_count = in.readInt();
            this.hot = in.readByte() != 0;
            this.serie_id = in.readInt();
            this.account_id = in.readInt();
            this.account_avater = in.readString();
            this.account_name = in.readString();
            this.duty = in.readString();
            this.role_name = in.readString();
            this.liked = in.readByte() != 0;
        }

        /**
         * Android looks up this static field by the name CREATOR to rebuild comments from a
         * Parcel. createFromParcel calls the Parcel constructor, and newArray returns an array of
         * the given size with every slot null.
         */
        public static final Parcelable.Creator<VideoComment> CREATOR = new Parcelable.Creator<VideoComment>() {
            @Override
            public VideoComment createFromParcel(Parcel source) {
                return new VideoComment(source);
            }

            @Override
            public VideoComment[] newArray(int size) {
                return new VideoComment[size];
            }
        };
    }
}
