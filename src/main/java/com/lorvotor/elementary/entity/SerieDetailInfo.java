/*
 * Wraps what a series detail screen shows: whether the signed-in user follows the series and how
 * many articles it has. It also carries serie_info with the title, description, cover, finish flag
 * and latest episode number.
 */
package com.lorvotor.elementary.entity;

/**
 * One series as its detail screen shows it.
 */
public class SerieDetailInfo {

    private SerieDetail data;

    public SerieDetail getData() {
        return data;
    }

    public static class SerieDetail {
        private boolean followed;
        private int article_count;
        private SerieInfo serie_info;

        public boolean isFollowed() {
            return followed;
        }

        public int getArticle_count() {
            return article_count;
        }

        public SerieInfo getSerie_info() {
            return serie_info;
        }
    }

    public static class SerieInfo {
        private String title;
        private String description;
        private String cover;
        /** 0 while the series is still running. */
        private int finished;
        private int max_episode;

        public String getTitle() {
            return title;
        }

        public String getDescription() {
            return description;
        }

        public String getCover() {
            return cover;
        }

        /**
         * Returned as an int, not a boolean; test it against 0 rather than treating it as a true
         * or false value.
         */
        public int getFinished() {
            return finished;
        }

        public int getMax_episode() {
            return max_episode;
        }
    }
}
