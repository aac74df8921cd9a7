package com.lorvotor.elementary.entity;

import java.util.List;

/**
 * One page of play history, newest first; data may be missing.
 */
public class PlayHistoryWrapper {

    private List<PlayHistory> data;

    public List<PlayHistory> getData() {
        return data;
    }
}
