/*
 * Holds one page of the "more series" list, where each entry carries a series id with its title,
 * cover and description.
 */
package com.lorvotor.elementary.entity;

import java.util.List;

/**
 * One page of the "more series" list.
 */
public class SeriesInfos {

    /**
     * Left null when the response has no data field.
     */
    private List<SerieEntity> data;

    public List<SerieEntity> getData() {
        return data;
    }

    public static class SerieEntity {
        private int id;
        private String title;
        private String cover;
        private String description;

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getCover() {
            return cover;
        }

        public String getDescription() {
            return description;
        }
    }
}
