package com.lorvotor.elementary.thirdparty.share;

import com.lorvotor.elementary.api.ApiUrls;
import com.lorvotor.elementary.entity.VideoDetail;
import com.tencent.mm.sdk.openapi.IWXAPI;

/**
 * Shares a video's web page to WeChat: scene 0 a chat, 1 moments, 2 favourites. WeChat answers
 * through the app's WXEntryActivity.
 */
public class WeChatShare {

    private final IWXAPI api;
    private final VideoDetail.DataEntity video;

    public WeChatShare(IWXAPI api, VideoDetail.DataEntity video) {
        this.api = api;
        this.video = video;
    }

    public void share(int scene) {
        com.tencent.b.b.f.h webpage = new com.tencent.b.b.f.h();
        webpage.a = ApiUrls.serieVideoShowUrl(video.getSeries_id(), video.getVideo_id());
        com.tencent.b.b.f.g message = new com.tencent.b.b.f.g();
        message.b = "「" + video.getSeries_name() + "」 第" + video.getEpisode() + "集 " + video.getTitle();
        message.c = video.getDesc();
        message.e = webpage;
        com.tencent.b.b.f.d.a_2 request = new com.tencent.b.b.f.d.a_2();
        request.a = "webpage" + System.currentTimeMillis();
        request.c = message;
        request.d = scene;
        // The SDK's send call is spelled as in the app's other WeChat code (wxapi/).
        if (api instanceof com.tencent.b.b.h.a_2) {
            ((com.tencent.b.b.h.a_2) api).a(request);
        }
    }
}
