/*
 * Pairs a source tag with a destination tag for a user-leave hint.
 */
package com.lorvotor.elementary.event;

public class UserLeaveHintEvent {

    public String fromTag;
    public String toTag;

    public UserLeaveHintEvent(final String fromTag, final String toTag) {
        this.fromTag = fromTag;
        this.toTag = toTag;
    }

}
