package com.lorvotor.elementary.wxapi;

import android.content.Context;

import com.lorvotor.elementary.model.HomeBanner;
import com.lorvotor.elementary.model.Video;

/**
 * Shares a home banner to WeChat (scene 0 = session, 1 = timeline). The flow is
 * WXWrapperSerieBanner's, which already takes the share text from the first home banner; the
 * video reported with the share is the banner's share_video_id.
 */
public class WXWrapperHomeBanner extends WXWrapperSerieBanner {

	public WXWrapperHomeBanner(Context ctx, HomeBanner banner, int scene) {
		super(ctx, null, sharedVideo(banner), scene);
	}

	private static Video sharedVideo(HomeBanner banner) {
		Video video = new Video();
		video.id = banner.share_video_id;
		return video;
	}
}
