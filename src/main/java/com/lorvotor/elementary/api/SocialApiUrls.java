/*
 * Holds api/v3 addresses built on one base string that is fixed when the class loads, so
 * elementary.server must be set before first use to have effect. Several constants end in an open
 * query key such as id= or phone=, and callers append the value. The two callback methods mirror
 * those in ApiUrls but under the v3 base.
 */
package com.lorvotor.elementary.api;

import android.support.annotation.NonNull;

public class SocialApiUrls extends ApiBase {
    private static final String apiV3BaseUrl = "https://" + host() + "/api/v3/";
    public static final String seriesShowPrefixUrl = apiV3BaseUrl + "series/show?id=";
    public static final String accountShowPrefixUrl = apiV3BaseUrl + "account/show?account_id=";
    public static final String videosBySerieIdsUrl = apiV3BaseUrl + "videos?serie_ids=";
    public static final String forgetPasswordUrl = apiV3BaseUrl + "forget_password";

    public static final String sendPhoneTokenUrl = apiV3BaseUrl + "accounts/send_phone_token?phone=";
    public static final String accountCreateUrl = apiV3BaseUrl + "accounts/create";
    public static final String sessionCreateUrl = apiV3BaseUrl + "sessions/create";
    public static final String seriesUrl = apiV3BaseUrl + "series";
    public static final String videosUrl = apiV3BaseUrl + "videos";

    public static final String qqCallbackUrl(@NonNull String accessToken, @NonNull String uid) {
        return apiV3BaseUrl + "accounts/qq_callback?access_token="
                + accessToken + "&uid=" + uid;
    }
    public static final String weiboCallbackUrl(@NonNull String accessToken, @NonNull String uid) {
        return apiV3BaseUrl + "accounts/weibo_callback?access_token="
                + accessToken + "&uid=" + uid;
    }
}
