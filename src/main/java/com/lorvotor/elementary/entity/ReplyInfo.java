/*
 * Holds one page of replies to a comment under data.replies_list, together with data.reward_users,
 * the accounts that rewarded the comment, each with a name and avatar address.
 */
package com.lorvotor.elementary.entity;

import java.util.List;

/**
 * One page of the replies to a comment, with the accounts that rewarded it.
 */
public class ReplyInfo {

    private ReplyData data;

    public ReplyData getData() {
        return data;
    }

    public static class ReplyData {
        private List<RewardUser> reward_users;
        private List<Reply> replies_list;

        public List<RewardUser> getReward_users() {
            return reward_users;
        }

        public List<Reply> getReplies_list() {
            return replies_list;
        }
    }

    /**
     * Also used by DetailInference, whose like-and-reward row holds a list of these.
     */
    public static class RewardUser {
        private String name;
        private String avater;

        public String getName() {
            return name;
        }

        public String getAvater() {
            return avater;
        }
    }
}
