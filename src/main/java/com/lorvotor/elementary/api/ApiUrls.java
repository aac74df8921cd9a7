/*
 * Builds the endpoint addresses the app calls as plain strings by joining a scheme, a server name
 * from ApiBase, a path and query values as the caller passes them, with no URL encoding. Most
 * https addresses use host(), which gives ApiBase's default host name unless the system property
 * elementary.server is set. The WeChat ones pass the WeChat API host name to host(name), so that
 * same property redirects them too. The two http addresses use httpHost and its own property. The
 * api/v3 addresses come from ApiEndpoints.apiV3, and their parameters travel apart from the
 * string.
 */
package com.lorvotor.elementary.api;

import android.support.annotation.NonNull;

public class ApiUrls extends ApiBase {
    /**
     * Constant fields read the server setting once, when the class is first loaded; a later change
     * to the property affects only the methods, which read it on each call.
     */
    public static final String randomAccountUrl =
            "https://" + host() + "/v1/accounts/random";
    public static final String startupPicsUrl =
            "https://" + host() + "/v1/startup_pics";

    public static final String discoveriesUrl =
            "https://" + host() + "/v1/discoveries";

    public static final String weixinAccessTokenUrl(@NonNull String appId,
            @NonNull String appSecret,
            @NonNull String code) {
        // Example: appId A, appSecret S and code C give the path
        // /sns/oauth2/access_token?appid=A&secret=S&code=C&grant_type=authorization_code on the
        // WeChat host.
        return "https://" + host("api.weixin.qq.com") + "/sns/oauth2/access_token?appid="
            + appId
            + "&secret="+ appSecret
            + "&code=" + code + "&grant_type=authorization_code";
    }

    public static final String weixinUserInfoUrl(@NonNull String accessToken,
            @NonNull String openId) {
        return "https://" + host("api.weixin.qq.com") + "/sns/userinfo?access_token=" + accessToken
            + "&openid=" + openId;
    }

    public static final String cardCodesUrl(@NonNull String token, @NonNull String cardNumber) {
        return "https://" + host() + "/v1/card_codes?token=" +
                token + "&card_num="+ cardNumber;
    }

    public static final String videoUrl(@NonNull String videoId, @NonNull String token) {
        // Always adds platform=Android after the token.
        return "https://" + host() + "/v1/videos/" +
                videoId + "?token="+ token +"&platform=Android";
    }

    public static final String weixinSupportersCreateUrl() {
        // Goes through httpHost, so only elementary.server.http moves this address, not
        // elementary.server.
        return "http://" + httpHost("media.example") + "/weixin_supporters/create";
    }

    public static final String serieVideoShowUrl(int serieId, int videoId) {
        // The ints become decimal text through String.valueOf. Example: serieId 5 and videoId 12
        // give the path /serie/5/videos/show/12.
        return "http://" + httpHost("media.example") + "/serie/"+ String.valueOf(serieId) + "/videos/show/"+String.valueOf(videoId);
    }

    public static final String qqCallbackUrl(@NonNull String accessToken, @NonNull String uid) {
        return "https://" + host() + "/v1/accounts/qq_callback?access_token="
                + accessToken + "&uid=" + uid;
    }

    public static final String weiboCallbackUrl(@NonNull String accessToken, @NonNull String uid) {
        return "https://" + host() + "/v1/accounts/weibo_callback?access_token="
                + accessToken + "&uid=" + uid;
    }

    public static final String accountUrl(@NonNull String accountId, @NonNull String token) {
        return "https://" + host() + "/v1/accounts/" + accountId + "?token=" + token;
    }

    /**
     * PUT with the picture as form values "filename" and "data" (base64); answers the account.
     */
    public static final String avatarUploadUrl(@NonNull String accountId, @NonNull String token) {
        return "https://" + host() + "/v1/accounts/" + accountId + "/avatar?token=" + token;
    }

    public static final String weixinLoginUrl(@NonNull String openId, @NonNull String headImgUrl,
            @NonNull String nickname) {
        // All three values, including the nickname and picture address, go into the query exactly
        // as passed.
        return "https://" + host() + "/v1/accounts/weixin_login?openid="
                + openId + "&headimgurl=" + headImgUrl + "&nickname=" + nickname;
    }

    public static final String qqCallbackTokenUrl(@NonNull String accessToken,
            @NonNull String uid, @NonNull String token) {
        // Appends the token to the plain QQ callback address, giving
        // .../qq_callback?access_token=A&uid=U&token=T; weixinLoginTokenUrl below does the same
        // for the WeChat login address.
        return qqCallbackUrl(accessToken, uid) + "&token=" + token;
    }

    public static final String weixinLoginTokenUrl(@NonNull String openId, @NonNull
            String headImgUrl, @NonNull String nickname, @NonNull String token) {
        return weixinLoginUrl(openId, headImgUrl, nickname) + "&token=" + token;
    }

    public static final String accountsUrl() {
        return "https://" + host() + "/v1/accounts";
    }

    public static final String sessionsUrl() {
        return "https://" + host() + "/v1/sessions";
    }

    public static final String autoCompleteUrl(@NonNull String key) {

        return "https://" + host() + "/v1/search/auto_complete?key=" + key;
    }

    public static final String searchUrl(@NonNull String key, int accountId) {
        // accountId is written as decimal text; key is placed as given.
        return "https://" + host() + "/v1/search?key=" + key
                + "&account_id=" + String.valueOf(accountId);
    }

    public static final String recommendedSearchUrl() {
        return "https://" + host() + "/v1/search/recommended";
    }

    public static final String configuresUrl(long time) {
        // time goes in as a decimal long; for example, 1500 gives ?time=1500.
        return "https://" + host() + "/v1/configures?time=" + String.valueOf(time);
    }

    public static final String seriesUrl(@NonNull String tag, @NonNull String token) {
        return "https://" + host() + "/v1/series?tag=" + tag + "&token=" + token;
    }

    public static final String likesUrl(@NonNull String token) {
        return "https://" + host() + "/v1/likes?token=" + token;
    }

    public static final String followsUrl(@NonNull String type, @NonNull String token) {
        return "https://" + host() + "/v1/follows/" + type + "?token=" + token;
    }

    public static final String postsUrl(@NonNull String serieId,
            @NonNull String postForType, @NonNull String postForId,
            @NonNull String body, @NonNull String token) {
        // Sends the post's fields as bracketed query keys, in the order serie_id, post_for_type,
        // post_for_id, body, then token; the body text goes into the query as passed.
        return "https://" + host() + "/v1/posts?post[serie_id]=" + serieId
                + "&post[post_for_type]=" + postForType + "&post[post_for_id]="
                + postForId + "&post[body]=" + body + "&token=" + token;
    }

    public static final String likesCreateUrl(@NonNull String likeableType,
            @NonNull String likeableId, @NonNull String token) {
        // Uses the same bracketed form as postsUrl under like[...]; followsCreateUrl below uses
        // follow[...].
        String url = "https://" + host()
                + "/v1/likes?like[likeable_type]="
                + likeableType + "&like[likeable_id]="
                + likeableId + "&token=" + token;

        return url;
    }

    public static final String followsCreateUrl(@NonNull String followableType,
            @NonNull String followableId, @NonNull String token) {
        String url = "https://" + host()
                + "/v1/follows?follow[followable_type]="
                + followableType + "&follow[followable_id]="
                + followableId + "&token=" + token;

        return url;
    }

    public static final String videoPostsUrl(@NonNull String videoId, @NonNull String token) {
        return "https://" + host() + "/v1/videos/" + videoId + "/posts?token=" + token;
    }

    public static final String accountSeriesUrl(@NonNull String serieId, @NonNull String token) {
        return "https://" + host() + "/v1/series/" + serieId + "/account_series?token=" + token;
    }

    /**
     * Takes token first and serieId second, unlike accountSeriesUrl above, yet still puts the id
     * in the path and the token in the query.
     */
    public static final String seriesShowUrl(@NonNull String token, @NonNull String serieId) {
        return "https://" + host() + "/v1/series/" + serieId + "?token=" + token;
    }

    // Second-generation screens (api/v3). Their parameters travel as a map through HttpUtils,
    // which adds the token.

    public static final String getMessageCountUrl() {
        // Only the path segment is given here; the base address comes from ApiEndpoints.apiV3.
        return ApiEndpoints.apiV3("messages/count");
    }

    /** type (1 quoted me, 2 replied to me, 4 system) and page_no. */
    public static final String getMessageListUrl() {
        return ApiEndpoints.apiV3("messages");
    }

    /** comment_id and page_no. */
    public static final String getRepliesUrl() {
        return ApiEndpoints.apiV3("replies");
    }

    public static final String getPersonalDataUrl() {
        return ApiEndpoints.apiV3("account/personal_data");
    }

    public static final String getPersonalClueUrl() {
        return ApiEndpoints.apiV3("account/clues");
    }

    public static final String getPersonalInferenceUrl() {
        return ApiEndpoints.apiV3("account/inferences");
    }

    public static final String getPersonalRewardUrl() {
        return ApiEndpoints.apiV3("account/rewards");
    }

    /** video_id. */
    public static final String clueListUrl() {
        return ApiEndpoints.apiV3("clues");
    }

    /** id. */
    public static final String getSerieDetailUrl() {
        return ApiEndpoints.apiV3("series/show");
    }

    /** serie_id. */
    public static final String getSerieEpisodesUrl() {
        return ApiEndpoints.apiV3("series/episodes");
    }

    /** id (of the series). */
    public static final String getSerieArticlesUrl() {
        return ApiEndpoints.apiV3("series/articles");
    }

    public static final String getSubscribeHistoryUrl() {
        return ApiEndpoints.apiV3("follows");
    }

    /** id (of the video). */
    public static final String getVideoDetailUrl() {
        return ApiEndpoints.apiV3("videos/show");
    }

    /** page_no. */
    public static final String playHistoryUrl() {
        return ApiEndpoints.apiV3("play_records");
    }

    public static final String getHintTextUrl() {
        return ApiEndpoints.apiV3("hint_text");
    }
}
