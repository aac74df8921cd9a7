/*
 * Turns one video into the four share fields QQ reads and hands them to the Tencent SDK, as a QQ
 * message or a Qzone post. The bundle is rebuilt on every share, and no listener is passed.
 */
package com.lorvotor.elementary.thirdparty.share;

import android.app.Activity;
import android.os.Bundle;

import com.lorvotor.elementary.api.ApiUrls;
import com.lorvotor.elementary.entity.VideoDetail;
import com.tencent.tauth.Tencent;

/**
 * Shares a video's web page to a QQ friend or to Qzone.
 */
public class QqShare {

    private final Activity activity;
    private final Tencent tencent;
    private final VideoDetail.DataEntity video;

    public QqShare(Activity activity, Tencent tencent, VideoDetail.DataEntity video) {
        this.activity = activity;
        this.tencent = tencent;
        this.video = video;
    }

    public void shareToQq() {
        tencent.shareToQQ(activity, params(), null);
    }

    public void shareToQzone() {
        tencent.shareToQzone(activity, params(), null);
    }

    /** What QQ shows: title, summary, the page and its picture. */
    Bundle params() {
        Bundle params = new Bundle();
        // Series "A", episode 3 and title "B" give the title 「A」 第3集 B.
        params.putString("title", "「" + video.getSeries_name() + "」 第" + video.getEpisode() + "集 " + video.getTitle());
        params.putString("summary", video.getDesc());
        params.putString("targetUrl", ApiUrls.serieVideoShowUrl(video.getSeries_id(), video.getVideo_id()));
        params.putString("imageUrl", video.getCover());
        return params;
    }
}
