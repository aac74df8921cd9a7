/*
 * Lists replies written to the signed-in user. Each entry pairs the reply with the post it belongs
 * to, the sending account and the time. The sender type comes from QuoteMeInfo, so both message
 * lists share one account shape.
 */
package com.lorvotor.elementary.entity;

import java.util.List;

/**
 * Messages of type 2: replies to the signed-in user's posts and replies.
 */
public class ReplyMeInfo {

    private List<ReplyMeEntity> data;

    public List<ReplyMeEntity> getData() {
        return data;
    }

    public static class ReplyMeEntity {
        private String create_time;
        private QuoteMeInfo.QuoteMeEntity.FromAccountEntity from_account;
        /** The reply that was written to the user. */
        private ReplyEntity reply;
        /** The post the reply belongs to. */
        private SourceEntity source;

        public String getCreate_time() {
            return create_time;
        }

        public QuoteMeInfo.QuoteMeEntity.FromAccountEntity getFrom_account() {
            return from_account;
        }

        public ReplyEntity getReply() {
            return reply;
        }

        public SourceEntity getSource() {
            return source;
        }
    }

    public static class ReplyEntity {
        /**
         * The reply id arrives as a string, while SourceEntity's post_id is an int.
         */
        private String id;
        private String body;

        public String getId() {
            return id;
        }

        public String getBody() {
            return body;
        }
    }

    public static class SourceEntity {
        /**
         * Id of the post the reply was written under, separate from the reply's own id.
         */
        private int post_id;
        private String body;

        public int getPost_id() {
            return post_id;
        }

        public String getBody() {
            return body;
        }
    }
}
