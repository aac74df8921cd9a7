/*
 * Lists the articles of one series, each with a title, cover address and creation time, kept as
 * strings exactly as the response gives them.
 */
package com.lorvotor.elementary.entity;

import java.util.List;

/**
 * The articles of one series.
 */
public class SerieArticleInfo {

    private List<Article> data;

    public List<Article> getData() {
        return data;
    }

    public static class Article {
        private String title;
        private String cover;
        private String created_at;

        public String getTitle() {
            return title;
        }

        public String getCover() {
            return cover;
        }

        public String getCreated_at() {
            return created_at;
        }
    }
}
