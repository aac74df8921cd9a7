/*
 * Builds one line from the video and sends it to Weibo through sendRequest. The two flags pick its
 * parts: the series, episode and title, the page link, or both.
 */
package com.lorvotor.elementary.thirdparty.share;

import android.app.Activity;

import com.lorvotor.elementary.api.ApiUrls;
import com.lorvotor.elementary.entity.VideoDetail;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;

/**
 * Shares a video to Weibo: with text and with the video's web page, as asked. Weibo answers
 * through the activity's onNewIntent.
 */
public class WeiboShare {

    private final Activity activity;
    private final IWeiboShareAPI api;
    private final VideoDetail.DataEntity video;

    public WeiboShare(Activity activity, IWeiboShareAPI api, VideoDetail.DataEntity video) {
        this.activity = activity;
        this.api = api;
        this.video = video;
    }

    public void share(boolean hasText, boolean hasWebpage) {
        StringBuilder message = new StringBuilder();
        if (hasText) {
            message.append("「").append(video.getSeries_name()).append("」 第").append(video.getEpisode())
                    .append("集 ").append(video.getTitle());
        }
        if (hasWebpage) {
            // The leading space parts the link from the text; trim drops it when there is no text,
            // and with both flags false an empty string is sent.
            message.append(' ').append(ApiUrls.serieVideoShowUrl(video.getSeries_id(), video.getVideo_id()));
        }
        api.sendRequest(activity, message.toString().trim());
    }
}
