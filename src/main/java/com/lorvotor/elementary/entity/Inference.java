/*
 * Carries one clue between screens as a Parcelable. writeToParcel and CREATOR write and read the
 * five fields in one order: id, account name, start, end, title.
 */
package com.lorvotor.elementary.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A clue: a stretch of a video (start and end in seconds) with a title, supplied by an account.
 */
public class Inference implements Parcelable {

    private int id;
    private String account_name;
    private int start_time;
    private int end_time;
    private String title;

    public Inference(int id, String account_name, int start_time, int end_time, String title) {
        this.id = id;
        this.account_name = account_name;
        this.start_time = start_time;
        this.end_time = end_time;
        this.title = title;
    }

    public int getId() {
        return id;
    }

    public String getAccount_name() {
        return account_name;
    }

    public int getStart_time() {
        return start_time;
    }

    public int getEnd_time() {
        return end_time;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public int describeContents() {
        // None of the fields is a file descriptor, so no contents flag is reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match the reads in createFromParcel. Because start_time and end_time are
        // both ints, swapping them in only one place would silently exchange the two times.
        dest.writeInt(id);
        dest.writeString(account_name);
        dest.writeInt(start_time);
        dest.writeInt(end_time);
        dest.writeString(title);
    }

    public static final Creator<Inference> CREATOR = new Creator<Inference>() {
        @Override
        public Inference createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the reads run in written order and line
            // up with the constructor's parameter order.
            return new Inference(in.readInt(), in.readString(), in.readInt(), in.readInt(), in.readString());
        }

        @Override
        public Inference[] newArray(int size) {
            return new Inference[size];
        }
    };
}
