/*
 * Lists the series the signed-in user follows, each with an id, title, cover and latest episode
 * number. SubscribeHistoryAdapter renders these rows.
 */
package com.lorvotor.elementary.entity;

import java.util.List;

/**
 * The series the signed-in user follows.
 */
public class SubscribeHistoryInfo {

    private List<SubscribeData> data;

    public List<SubscribeData> getData() {
        return data;
    }

    public static class SubscribeData {
        private int serie_id;
        private String title;
        private String cover;
        private int max_episode;

        public int getSerie_id() {
            return serie_id;
        }

        public String getTitle() {
            return title;
        }

        public String getCover() {
            return cover;
        }

        public int getMax_episode() {
            return max_episode;
        }
    }
}
