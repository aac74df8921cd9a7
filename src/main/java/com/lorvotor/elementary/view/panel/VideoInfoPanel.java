/*
 * Builds the info panel view from a layout, wires its buttons, and at construction starts two
 * requests: the video detail by videoId and the series' episode list by serieId. The detail
 * response fills the title, counts and follow icon, and keeps the VideoDetail for sharing. The
 * episode response keeps the list for playEpisode and the episode button. Both results go to the
 * DetailListener, which is set by the owner after construction, as are the share APIs and the
 * PanelListener. serieId stays fixed while videoId changes with each played episode, and
 * setFollowed keeps the followed flag and its icon in step.
 */
package com.lorvotor.elementary.view.panel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvotor.elementary.R;
import com.lorvotor.elementary.activity.Application;
import com.lorvotor.elementary.activity.LoginActivity;
import com.lorvotor.elementary.activity.MediaPlayerActivity;
import com.lorvotor.elementary.api.ApiEndpoints;
import com.lorvotor.elementary.api.ApiUrls;
import com.lorvotor.elementary.entity.VideoDetail;
import com.lorvotor.elementary.entity.VideoEpisodes;
import com.lorvotor.elementary.receiver.FollowReceiver;
import com.lorvotor.elementary.thirdparty.share.QqShare;
import com.lorvotor.elementary.thirdparty.share.WeChatShare;
import com.lorvotor.elementary.thirdparty.share.WeiboShare;
import com.lorvotor.elementary.utils.HttpUtils;
import com.lorvotor.elementary.view.VideoView;
import com.squareup.okhttp.Request;
import com.tencent.mm.sdk.openapi.IWXAPI;

import java.util.HashMap;
import java.util.List;

/**
 * The panel under the player: the video's title and counts, follow, share, and the ways to the
 * detail (description and clues) and episode panels. It loads the video's detail and the series'
 * episodes and hands both to the DetailListener; playEpisode loads another episode the same way.
 */
public class VideoInfoPanel {

    /**
     * Receives the loaded results; onDetailLoaded fires only for loads made with play set
     * (construction and playEpisode), never for refresh.
     */
    public interface DetailListener {
        void onDetailLoaded(VideoDetail videoDetail);

        void onEpisodesLoaded(VideoEpisodes episodes);
    }

    private final Context context;
    private final VideoView videoView;
    private final int serieId;
    private int videoId;
    private final View view;
    private final TextView titleView;
    private final TextView countsView;
    private final ImageView followButton;
    /**
     * Mirrors the icon shown; toggleFollow reads it to pick follow or unfollow, so it must change
     * only through setFollowed.
     */
    private boolean followed;
    /**
     * Null until the first detail response; the share buttons do nothing while it is null.
     */
    private VideoDetail videoDetail;
    /**
     * Null until the episode response; playEpisode and the episode button do nothing until then.
     */
    private List<VideoEpisodes.VideoEpisode> episodes;
    private MediaPlayerActivity.PanelListener panelListener;
    private DetailListener detailListener;
    private com.sina.weibo.sdk.api.share.IWeiboShareAPI weiboShareApi;
    private com.tencent.tauth.Tencent tencent;
    private IWXAPI weiXinApi;

    public VideoInfoPanel(Context context, VideoView videoView, int serieId, int videoId) {
        this.context = context;
        this.videoView = videoView;
        this.serieId = serieId;
        this.videoId = videoId;
        view = LayoutInflater.from(context).inflate(R.layout.view_video_info_panel, null);
        titleView = (TextView) view.findViewById(R.id.tv_info_panel_title);
        countsView = (TextView) view.findViewById(R.id.tv_info_panel_counts);
        followButton = (ImageView) view.findViewById(R.id.iv_info_panel_follow);
        bindListeners();
        // The requests start here, before any setter can run, so a response that arrives before
        // setDetailListener is stored but not forwarded, because of the null checks in the
        // callbacks.
        loadDetail(true);
        loadEpisodes();
    }

    public View getView() {
        return view;
    }

    public void setPanelListener(MediaPlayerActivity.PanelListener panelListener) {
        this.panelListener = panelListener;
    }

    public void setDetailListener(DetailListener detailListener) {
        this.detailListener = detailListener;
    }

    public void setWeiboShareApi(com.sina.weibo.sdk.api.share.IWeiboShareAPI weiboShareApi) {
        this.weiboShareApi = weiboShareApi;
    }

    public void setTencent(com.tencent.tauth.Tencent tencent) {
        this.tencent = tencent;
    }

    public void setWeiXinApi(IWXAPI weiXinApi) {
        this.weiXinApi = weiXinApi;
    }

    /**
     * Public so the follow state can also be set from outside; flag and icon are updated together
     * in this one place.
     */
    public void setFollowed(boolean followed) {
        this.followed = followed;
        followButton.setImageResource(followed ? R.drawable.serie_detail_subscribe : R.drawable.serie_detail_unsubscribe);
    }

    public List<VideoEpisodes.VideoEpisode> getEpisodes() {
        return episodes;
    }

    /** Plays the episode at this position of the episode list. */
    public void playEpisode(int index) {
        // An index outside the list, or a call before the episodes have loaded, is ignored; e.g.
        // with 10 episodes, index 10 does nothing.
        if (episodes != null && index >= 0 && index < episodes.size()) {
            // Only videoId changes; the series and its episode list stay as loaded, so no new
            // episode request is made.
            videoId = episodes.get(index).getVideo_id();
            loadDetail(true);
        }
    }

    /** Reloads the video's detail (counts and follow state) without replaying it. */
    public void refresh() {
        loadDetail(false);
    }

    private void loadDetail(final boolean play) {
        HashMap<String, String> params = new HashMap<>();
        // The id is sent as a decimal string, e.g. 42 becomes "42".
        params.put("id", videoId + "");
        HttpUtils.get(ApiUrls.getVideoDetailUrl(), params, new com.zhy.http.okhttp.a.a<VideoDetail>() {
            @Override
            public void a(Request request, Exception e) {
                // This override only shows a short toast and leaves the panel's fields unchanged,
                // so the previous title and detail stay on screen.
                Toast.makeText(context, "网络加载错误，请检查网络!", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void a(VideoDetail detail) {
                // Stored before the views are filled, so the share buttons use the newest detail.
                videoDetail = detail;
                VideoDetail.DataEntity data = detail.getData();
                // Example: series "S", episode 3, title "T" gives 「S」 第3集 T.
                titleView.setText("「" + data.getSeries_name() + "」 第" + data.getEpisode() + "集 " + data.getTitle());
                // Example: 1200 views, 8 posts and 3 clues give "1200次播放 · 8条评论 · 3条线索".
                countsView.setText(data.getView_count() + "次播放 · " + data.getPosts_count() + "条评论 · "
                        + data.getClue_count() + "条线索");
                // The server's follow state overwrites the local one on every detail load, refresh
                // included.
                setFollowed(data.isFollowed());
                // With play false (refresh) the views update, but the listener's onDetailLoaded
                // work is skipped.
                if (play && detailListener != null) {
                    detailListener.onDetailLoaded(detail);
                }
            }
        });
    }

    private void loadEpisodes() {
        HashMap<String, String> params = new HashMap<>();
        params.put("serie_id", serieId + "");
        HttpUtils.get(ApiUrls.getSerieEpisodesUrl(), params, new com.zhy.http.okhttp.a.a<VideoEpisodes>() {
            // Empty body: if the episode request fails, episodes stays null, so the episode button
            // and playEpisode stay inert.
            @Override
            public void a(Request request, Exception e) {
            }

            @Override
            public void a(VideoEpisodes videoEpisodes) {
                // Replaces any earlier list; this is the list that playEpisode and getEpisodes
                // read.
                episodes = videoEpisodes.getData();
                if (detailListener != null) {
                    detailListener.onEpisodesLoaded(videoEpisodes);
                }
            }
        });
    }

    private void bindListeners() {
        view.findViewById(R.id.tv_info_panel_detail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (panelListener != null) {
                    // The panel passes a class, not an instance; the PanelListener decides what to
                    // show.
                    panelListener.showPanel(DetailPanel.class);
                }
            }
        });
        view.findViewById(R.id.tv_info_panel_episodes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The episode panel opens only once the list has loaded.
                if (panelListener != null && episodes != null) {
                    panelListener.showPanel(EpisodePanel.class);
                }
            }
        });
        followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFollow();
            }
        });
        view.findViewById(R.id.tv_info_panel_wechat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing needs both the loaded detail and the API set through setWeiXinApi;
                // otherwise the tap is ignored.
                if (videoDetail != null && weiXinApi != null) {
                    if (weiXinApi.isWXAppInstalled()) {
                        new WeChatShare(weiXinApi, videoDetail.getData()).share(0);
                    } else {
                        Toast.makeText(context, "请安装微信客户端", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        view.findViewById(R.id.tv_info_panel_qq).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoDetail != null && tencent != null) {
                    // The cast requires context to be an Activity; any other Context throws
                    // ClassCastException here, and likewise in the Weibo share.
                    new QqShare((Activity) context, tencent, videoDetail.getData()).shareToQq();
                }
            }
        });
        view.findViewById(R.id.tv_info_panel_weibo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same guard as the other share buttons: with no detail or no API, the tap does
                // nothing.
                if (videoDetail != null && weiboShareApi != null) {
                    if (weiboShareApi.a()) {
                        new WeiboShare((Activity) context, weiboShareApi, videoDetail.getData()).share(true, true);
                    } else {
                        Toast.makeText(context, "请安装微博客户端", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * Signed out, the sign-in screen opens. Otherwise the series is followed or unfollowed on the
     * server; once it agrees, the new state is broadcast to the player's FollowReceiver.
     */
    private void toggleFollow() {
        // Checked on every tap, so signing in elsewhere takes effect at once.
        if (Application.getInstance().getAccountInfo() == null) {
            context.startActivity(new Intent(context, LoginActivity.class));
            return;
        }
        // The target state is fixed before the request, and the callback applies that state even
        // if followed changed meanwhile.
        final boolean follow = !followed;
        HashMap<String, String> params = new HashMap<>();
        // The series, not the single video, is followed, so the state holds across all its
        // episodes.
        params.put("followable_id", serieId + "");
        params.put("followable_type", "Serie");
        HttpUtils.post(follow ? ApiEndpoints.getFollowUrl() : ApiEndpoints.getUnfollowUrl(), params,
                new com.zhy.http.okhttp.a.a<String>() {
                    @Override
                    public void a(Request request, Exception e) {
                    }

                    @Override
                    public void a(String result) {
                        // Icon and flag change only after the server answers; a failed request
                        // leaves both as they were.
                        setFollowed(follow);
                        Intent followIntent = new Intent(FollowReceiver.ACTION_UPDATE_FOLLOW_UI);
                        followIntent.putExtra("state", follow);
                        // The boolean extra "state" is true after following and false after
                        // unfollowing.
                        context.sendBroadcast(followIntent);
                    }
                });
    }
}
