package com.lorvotor.elementary.utils.download;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One download as DownloadService reports it: the source url, the folder (dir) and name of the
 * file it is written to, and filePath, the full path of that file. Crosses the binder between the
 * ":download" process and LocalTaskService, hence Parcelable.
 */
public class TaskInfo implements Parcelable {
    public String url;
    public String fileName;
    public String filePath;
    public String dir;

    public TaskInfo() {
    }

    protected TaskInfo(Parcel in) {
        url = in.readString();
        fileName = in.readString();
        filePath = in.readString();
        dir = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeString(fileName);
        dest.writeString(filePath);
        dest.writeString(dir);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TaskInfo> CREATOR = new Creator<TaskInfo>() {
        @Override
        public TaskInfo createFromParcel(Parcel in) {
            return new TaskInfo(in);
        }

        @Override
        public TaskInfo[] newArray(int size) {
            return new TaskInfo[size];
        }
    };
}
