package com.lorvotor.elementary.api;

/**
 * Endpoints the second-generation screens post to, under the /api/v3/ base of the app's host.
 * Each is built on every call, so the host setting of ApiBase is read when the request is made.
 */
public class ApiEndpoints extends ApiBase {

    static String apiV3(String path) {
        return "https://" + host() + "/api/v3/" + path;
    }

    /** post_id, msg and, for an answer to a reply, reply_id. */
    public static String getPostReplyUrl() {
        return apiV3("replies/create");
    }

    /** type: 1 quoted me, 2 replied to me, 3 followed series, 4 system. */
    public static String getMarkMessageReadUrl() {
        return apiV3("messages/read");
    }

    /** video_id and time (ms). */
    public static String getPlayRecordUrl() {
        return apiV3("play_records/create");
    }

    /** serie_id, video_id and msg. */
    public static String commentUrl() {
        return apiV3("comments/create");
    }

    /** name and gender. */
    public static String updateUserInfoUrl() {
        return apiV3("account/update");
    }

    /** serie_id, type, video_id, title, msg and, when the text quotes, fat=1. */
    public static String publishInferenceUrl() {
        return apiV3("inferences/create");
    }

    /** followable_id and followable_type. */
    public static String getFollowUrl() {
        return apiV3("follows/create");
    }

    /** followable_id (one id or a comma list) and followable_type. */
    public static String getUnfollowUrl() {
        return apiV3("follows/destroy");
    }

    /** video_id, start_time and end_time (s) and title. */
    public static String provideClueUrl() {
        return apiV3("clues/create");
    }
}
