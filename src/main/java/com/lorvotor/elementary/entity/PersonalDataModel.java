/*
 * Wraps the side-menu figures of the signed-in user: counts of clues, inferences, rewards,
 * followed series with unseen episodes and unread messages, plus a list of recent plays.
 */
package com.lorvotor.elementary.entity;

import java.util.List;

/**
 * The signed-in user's side-menu data: counts and the latest play history.
 */
public class PersonalDataModel {

    private PersonalData data;

    public PersonalData getData() {
        return data;
    }

    public static class PersonalData {
        private int clue_count;
        private int inference_count;
        private int reward_count;
        private int follow_serie_count;
        private int msg_count;
        /**
         * Left null when the response carries no history. Its entries are the same PlayHistory
         * type used in the play-history pages.
         */
        private List<PlayHistory> history;

        public int getClue_count() {
            return clue_count;
        }

        public int getInference_count() {
            return inference_count;
        }

        public int getReward_count() {
            return reward_count;
        }

        /** Followed series with episodes not yet seen. */
        public int getFollow_serie_count() {
            return follow_serie_count;
        }

        /** Unread messages. */
        public int getMsg_count() {
            return msg_count;
        }

        public List<PlayHistory> getHistory() {
            return history;
        }
    }
}
