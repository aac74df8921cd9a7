/*
 * Wraps the clue list of one video as data.clue_list; data or the list stays null when the
 * response leaves it out.
 */
package com.lorvotor.elementary.entity;

import java.util.List;

/**
 * The clues of one video.
 */
public class ClueInfos {

    private ClueData data;

    public ClueData getData() {
        return data;
    }

    public static class ClueData {
        private List<Inference> clue_list;

        public List<Inference> getClue_list() {
            return clue_list;
        }
    }
}
