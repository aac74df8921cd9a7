/*
 * Builds three more https addresses on ApiBase's host: the app configuration address, a series'
 * video list with token and limit, and a post's replies. Values are appended without encoding.
 */
package com.lorvotor.elementary.api;

import android.support.annotation.NonNull;

public class PostUrls extends ApiBase {

    public static final String configuresAppUrl() {
        return "https://" + host() + "/v1/configures/app";
    }

    public static final String seriesVideosUrl(@NonNull String serieId,
            @NonNull String token, @NonNull String limit) {
        return "https://" + host() + "/v1/series/" + serieId + "/videos?token="
                + token + "&limit=" + limit;
    }

    public static final String postRepliesUrl(@NonNull String postId, @NonNull String token) {
        return "https://" + host() + "/v1/posts/" + postId + "/replies?token=" + token;
    }
}
