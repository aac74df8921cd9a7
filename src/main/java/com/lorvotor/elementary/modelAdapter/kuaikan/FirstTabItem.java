/*
 * Wraps either a section header or one video as a single list row, so one list can show both
 * kinds. The type field tells them apart: 1 for a section built from raw fields, 0 for a video
 * copied from a JsonOddVideo. Only the matching reference of mSection or mXKJsonOddVideo is set,
 * and the other is null.
 */
package com.lorvotor.elementary.modelAdapter.kuaikan;

import android.support.annotation.NonNull;

/**
 * Mixed item for first tab's listview
 */

public class FirstTabItem {
    public int type; // use to identify section or video.
    public Section mSection;
    public JsonOddVideo mXKJsonOddVideo;

    public FirstTabItem(int id, int display_order, String title,
                        String icon, String color, String time_alias, int day, int month){
        this.mSection = new Section(id, display_order, title, icon, color, time_alias, day, month);
        this.mXKJsonOddVideo = null;
        this.type = 1; // hard coded.
    }

    public FirstTabItem(JsonOddVideo json){
        this.mSection = null;
        // A fresh object is filled by copy, so later field changes on json do not reach this item,
        // though covers and posts are still shared references.
        this.mXKJsonOddVideo = new JsonOddVideo();
        mXKJsonOddVideo.copy(json);
        this.type = 0; // hard coded
    }

    public static class Section{
        public int id;
        public int display_order;

        public String title;
        public String icon;
        public String color;
        public String time_alias;

        public int day;
        public int month;
        public int hour;
        public String issue_time;

        public String created_at;
        public String updated_at;

        /**
         * hour, issue_time, created_at and updated_at are not set here and keep their defaults of
         * 0 or null.
         */
        public Section(int id, int display_order,
                       @NonNull String title, @NonNull String icon, @NonNull String color,
                       @NonNull  String time_alias, int day, int month){
            this.id = id;
            this.display_order = display_order;
            this.title = title;
            this.icon = icon;
            this.color = color;
            this.time_alias = time_alias;
            this.day = day;
            this.month = month;
        }
    }
}
