package com.lorvotor.elementary.entity;

import java.util.List;

/**
 * Texts shown in the pull-to-refresh header, one picked at random.
 */
public class HintHeaderText {

    private List<Hint> data;

    public List<Hint> getData() {
        return data;
    }

    public static class Hint {
        private String msg;

        public String getMsg() {
            return msg;
        }
    }
}
