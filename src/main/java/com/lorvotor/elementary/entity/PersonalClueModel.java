/*
 * Lists the clues the signed-in user supplied. Each one carries its series and video titles and
 * ids, its own title, the second it starts at, how many times it was quoted, and its review
 * status.
 */
package com.lorvotor.elementary.entity;

import java.util.List;

/**
 * The clues the signed-in user has supplied.
 */
public class PersonalClueModel {

    /**
     * Left null when the response has no data field.
     */
    private List<PersonalClueEntity> data;

    public List<PersonalClueEntity> getData() {
        return data;
    }

    public static class PersonalClueEntity {
        /** 1 once the clue has passed review. */
        private int status;
        /**
         * Number of times this clue has been quoted.
         */
        private int quote_count;
        private String serie_title;
        private String video_title;
        private String title;
        /** Seconds into the video. */
        private int start_time;
        private int video_id;
        private int serie_id;

        public int getStatus() {
            return status;
        }

        public int getQuote_count() {
            return quote_count;
        }

        public String getSerie_title() {
            return serie_title;
        }

        public String getVideo_title() {
            return video_title;
        }

        public String getTitle() {
            return title;
        }

        public int getStart_time() {
            return start_time;
        }

        public int getVideo_id() {
            return video_id;
        }

        public int getSerie_id() {
            return serie_id;
        }
    }
}
