/*
 * Holds the unread counts per message kind under data. A kind missing from the response stays 0,
 * and data itself is null when it is absent.
 */
package com.lorvotor.elementary.entity;

/**
 * Unread message counts by kind.
 */
public class MessageCount {

    private Counts data;

    public Counts getData() {
        return data;
    }

    public static class Counts {
        private int reply_msg_count;
        private int quote_msg_count;
        private int system_msg_count;

        public int getReply_msg_count() {
            return reply_msg_count;
        }

        public int getQuote_msg_count() {
            return quote_msg_count;
        }

        public int getSystem_msg_count() {
            return system_msg_count;
        }
    }
}
