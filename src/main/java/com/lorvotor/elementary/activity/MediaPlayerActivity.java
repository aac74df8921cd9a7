package com.lorvotor.elementary.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lorvotor.elementary.R;
import com.lorvotor.elementary.api.ApiEndpoints;
import com.lorvotor.elementary.listener.FollowListener;
import com.lorvotor.elementary.listener.InferenceListener;
import com.lorvotor.elementary.entity.Inference;
import com.lorvotor.elementary.entity.VideoDetail;
import com.lorvotor.elementary.entity.VideoEpisodes;
import com.lorvotor.elementary.receiver.FollowReceiver;
import com.lorvotor.elementary.utils.DeviceUtils;
import com.lorvotor.elementary.utils.HttpUtils;
import com.lorvotor.elementary.utils.net.NetReceiver;
import com.lorvotor.elementary.view.ConfirmDialog;
import com.lorvotor.elementary.view.MediaControlView;
import com.lorvotor.elementary.view.VideoView;
import com.lorvotor.elementary.view.panel.DetailPanel;
import com.lorvotor.elementary.view.panel.EpisodePanel;
import com.lorvotor.elementary.view.panel.PlayerViewController;
import com.lorvotor.elementary.view.panel.VideoInfoPanel;
import com.sina.weibo.sdk.api.share.e;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.squareup.okhttp.Request;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * 视频播放器页面
 */
public class MediaPlayerActivity extends AppCompatActivity implements e.a {

    //视频播放的窗口容器
    private RelativeLayout videoWrapper;
    //视频播放器
    private VideoView videoView;
    //悬浮的视频控制面板
    private MediaControlView mediaControlView;
    //视频下方的信息面板
    private FrameLayout infoContainer;
    //视频详情的信息面板
    private VideoInfoPanel videoInfoPanel;
    //视频简介面板
    private DetailPanel detailPanel;
    //评论面板
    private PlayerViewController replyPanel;
    //选集面板
    private EpisodePanel episodePanel;

    private Context context;
    private int playPosition = 0;
    private int serieId;
    private int videoId;
    private String videoUrl;
    private boolean resumeFromHistory;

    private TranslateAnimation slideInAnimation;
    private TranslateAnimation slideOutAnimation;

    private FollowReceiver followReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        setContentView(R.layout.activity_media_player);
        wxApi = WXAPIFactory.createWXAPI(this, "");
        weiboShareApi = WeiboShareSDK.createWeiboAPI(this, "");
        weiboShareApi.b();
        tencent = com.tencent.tauth.Tencent.createInstance("", getApplicationContext());
        context = this;
        resumeFromHistory = getIntent().getBooleanExtra("play_type", false);
        if(resumeFromHistory) {
            playPosition = getIntent().getIntExtra("video_point", 0);
            if(playPosition > 10000) {
                playPosition = playPosition - 10000;
            }
            else {
                playPosition = 0;
            }
        }
        serieId = getIntent().getIntExtra("serie_id", 0);
        videoId = getIntent().getIntExtra("video_id", 0);
        bindViews();
        setupAnimations();
        setupListeners();
        followReceiver = new FollowReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(FollowReceiver.ACTION_UPDATE_FOLLOW_UI);
        registerReceiver(followReceiver, filter);
        followReceiver.setFollowListener(new FollowListener() {
            @Override
            public void onFollowStateChanged(boolean followed) {
                if(videoInfoPanel != null) videoInfoPanel.setFollowed(followed);
                if(mediaControlView != null) mediaControlView.setFollowed(followed);
            }
        });
    }

    private com.tencent.tauth.Tencent tencent;
    private IWXAPI wxApi;

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        if (tencent != null) {
            com.tencent.tauth.Tencent.onActivityResultData(requestCode, resultCode, data, null);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart("");
    }

    private void playByNetState(final VideoDetail videoDetail) {
        NetReceiver.NetState netState = new NetReceiver().getNetState(this);
        switch (netState) {
            case NET_2G:
            case NET_3G:
            case NET_4G:
                mediaControlView.hideLoading();
                final ConfirmDialog dialog = new ConfirmDialog(this);
                dialog.setTitle("");
                dialog.setMessage("目前使用数据网络，播放视频可能产生超额流量费");
                dialog.setCancelable(true);
                dialog.setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        videoView.stopPlayback();
                        mediaControlView.hideLoading();
                    }
                });
                dialog.setPositiveButton("继续播放", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        videoView.setVideoURI(Uri.parse(videoDetail.getData().getF540p()));
                        mediaControlView.showLoading();
                    }
                });
                break;
            case NET_NO:
                mediaControlView.hideLoading();
                break;
            case NET_WIFI:
                videoView.setVideoURI(Uri.parse(videoDetail.getData().getF540p()));
                break;
            case NET_UNKNOWN:
                videoView.setVideoURI(Uri.parse(videoDetail.getData().getF540p()));
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("");
        MobclickAgent.onPause(this);
        if (videoView != null) {
            mediaControlView.hideControls();
            playPosition = videoView.getCurrentPosition();
            videoView.pause();
            Application.getInstance().currentPage = playPosition;
        }
        if (Application.getInstance().getAccountInfo() != null)
            reportWatchProgress();
    }


    private void reportWatchProgress() {
        HashMap<String, String> params = new HashMap<>();
        params.put("video_id", videoId + "");
        params.put("time", videoView.getCurrentPosition() + "");
        HttpUtils.post(ApiEndpoints.getPlayRecordUrl(), params, new com.zhy.http.okhttp.a.a<String>() {
            @Override
            public void a(final Request request, final Exception e) {

            }

            @Override
            public void a(final String result) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (videoView != null) {
            videoView.stopPlayback();
        }
        mediaControlView.unregisterBatteryReceiver();
        unregisterReceiver(followReceiver);
        wxApi.unregisterApp();
    }

    @Override
    public void onBackPressed() {
        if (isLandscape()) {
            if(mediaControlView.getPopupWindow() != null && mediaControlView.getPopupWindow().isShowing()) {
                mediaControlView.getPopupWindow().dismiss();
            }
            else {
                toggleFullscreen();
            }
        } else if (replyPanel != null) {
            View view = replyPanel.getView();
            view.startAnimation(slideOutAnimation);
            infoContainer.removeView(view);
            replyPanel = null;
        } else if (detailPanel != null) {
            View view = detailPanel.getView();
            view.startAnimation(slideOutAnimation);
            infoContainer.removeView(view);
            detailPanel = null;
        } else if (episodePanel != null) {
            View view = episodePanel.getView();
            view.startAnimation(slideOutAnimation);
            infoContainer.removeView(view);
            episodePanel = null;
        } else {
            this.finish();
        }
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        weiboShareApi.a(intent, this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("position", playPosition);
    }

    @Override
    public void onRestoreInstanceState(final Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        playPosition = savedInstanceState.getInt("position");
        videoView.seekTo(playPosition);
    }

    private IWeiboShareAPI weiboShareApi = null;

    @Override
    public void a(final com.sina.weibo.sdk.api.share.c baseResponse) {
        switch (baseResponse.b) {
            case 0:
                Toast.makeText(this, "微博分享成功", Toast.LENGTH_LONG).show();
                break;
            case 1:
                Toast.makeText(this, "", Toast.LENGTH_LONG).show();
                break;
            case 2:
                Toast.makeText(this, "微博分享出错" + "Error Message: " + baseResponse.c,
                        Toast.LENGTH_LONG).show();
                break;
        }
    }

    private void bindViews() {
        videoWrapper = (RelativeLayout) findViewById(R.id.rl_video_wrapper);
        videoView = (VideoView) findViewById(R.id.video_view);
        videoView.requestFocus();
        mediaControlView = (MediaControlView) findViewById(R.id.mcv_media_player);
        mediaControlView.setmWeiboShareAPI(weiboShareApi);
        mediaControlView.setmTencent(tencent);
        mediaControlView.setWeiXinApi(wxApi);
        infoContainer = (FrameLayout) findViewById(R.id.fl_video_info_wrapper);
        videoInfoPanel = new VideoInfoPanel(context, videoView, serieId, videoId);
        videoInfoPanel.setPanelListener(panelListener);
        infoContainer.addView(videoInfoPanel.getView());
        videoInfoPanel.setWeiboShareApi(weiboShareApi);
        videoInfoPanel.setTencent(tencent);
        videoInfoPanel.setWeiXinApi(wxApi);
    }

    private void setupAnimations() {
        mediaControlView.setVideoId(videoId);
        mediaControlView.setSerieId(serieId);
        slideInAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1,
                Animation.RELATIVE_TO_SELF, 0);
        slideInAnimation.setDuration(300);
        slideOutAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1);
        slideOutAnimation.setDuration(500);
    }

    private void setupListeners() {
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(final MediaPlayer mp) {
                videoView.seekTo(playPosition);
                videoView.start();
                mediaControlView.hideLoading();
                mediaControlView.hideBackground();
                mediaControlView.showControls();
                MobclickAgent.onEvent(context, "");
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(final MediaPlayer mp) {

            }
        });
        videoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(final MediaPlayer mp, final int what, final int extra) {
                switch (what) {
                    case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                        mediaControlView.showLoading();
                        mediaControlView.setLoaded(true);
                    break;
                    case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                        mediaControlView.hideLoading();
                        mediaControlView.setLoaded(false);
                    break;
                }
                return false;
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(final MediaPlayer mp, final int what, final int extra) {
                mediaControlView.hideControls();
                playPosition = videoView.getCurrentPosition();
                mediaControlView.showError();
                mediaControlView.setPlayError(true);
                return true;
            }
        });
        mediaControlView.setMediaPlayer(new MediaControlView.PlayerControl() {
            @Override
            public void start() {
                videoView.start();
            }

            @Override
            public void pause() {
                videoView.pause();
            }

            @Override
            public int getDuration() {
                return videoView.getDuration();
            }

            @Override
            public int getCurrentPosition() {
                return videoView.getCurrentPosition();
            }

            @Override
            public void seekTo(final int pos) {
                videoView.seekTo(pos);
            }

            @Override
            public boolean isPlaying() {
                return videoView.isPlaying();
            }

            @Override
            public int getBufferPercentage() {
                return videoView.getBufferPercentage();
            }

            @Override
            public void switchScreen() {
                MediaPlayerActivity.this.toggleFullscreen();
            }

            @Override
            public void onBack() {
                onBackPressed();
            }

            @Override
            public void retry() {
                videoView.setVideoURI(Uri.parse(videoUrl));
                mediaControlView.setPlayError(false);
                mediaControlView.hideError();
            }

            @Override
            public void selectEpisode(int episode) {
                videoInfoPanel.playEpisode(episode);
            }
        });
        mediaControlView.hideControls();
        mediaControlView.registerBatteryReceiver();
        videoInfoPanel.setDetailListener(new VideoInfoPanel.DetailListener() {
            @Override
            public void onDetailLoaded(final VideoDetail videoDetail) {
                // Loading shows first: playByNetState hides it again when nothing will play.
                mediaControlView.showLoading();
                playByNetState(videoDetail);
                videoUrl = videoDetail.getData().getF540p();
                mediaControlView.setCenterTitle("" + videoDetail.getData().getSeries_name() +
                        "" + videoDetail.getData().getEpisode() + "" + videoDetail.getData().getTitle());
                mediaControlView.setMediaTitle("" + videoDetail.getData().getSeries_name() +
                        "" + videoDetail.getData().getEpisode() + "" + videoDetail.getData().getTitle());
                mediaControlView.setVideoId(videoDetail.getData().getVideo_id());
                mediaControlView.setSerieId(videoDetail.getData().getSeries_id());
                mediaControlView.setFollowed(videoDetail.getData().isFollowed());
                mediaControlView.setVideoDetail(videoDetail);
                videoId = videoDetail.getData().getVideo_id();
                serieId = videoDetail.getData().getSeries_id();
                removeOverlays();
            }

            @Override
            public void onEpisodesLoaded(final VideoEpisodes episodes) {
                mediaControlView.setEpisode(episodes);
            }
        });
    }

    private void removeOverlays() {
        // remove detailPanel
        if (detailPanel != null) {
            infoContainer.removeView(detailPanel.getView());
            detailPanel = null;
        }
        // remove episodePanel
        if (episodePanel != null) {
            infoContainer.removeView(episodePanel.getView());
            episodePanel = null;
        }
        // remove replyPanel
        if (replyPanel != null) {
            infoContainer.removeView(replyPanel.getView());
            replyPanel = null;
        }
    }

    private void toggleFullscreen() {
        if (isLandscape()) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().getRootView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            ViewGroup.LayoutParams params = videoWrapper.getLayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = DeviceUtils.dpToPx(202);
            videoWrapper.setLayoutParams(params);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            ViewGroup.LayoutParams params = videoWrapper.getLayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            videoWrapper.setLayoutParams(params);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
    }

    private boolean isLandscape() {
        return getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT;
    }

    private InferenceListener controlListener = new InferenceListener() {
        @Override
        public void onInference(final Inference inference) {
            mediaControlView.setDonutProgress(inference);
        }

        @Override
        public void onUpdateTitle() {
            mediaControlView.updateTitle();
        }

        @Override
        public void onHideFullscreen() {
            mediaControlView.setHideFullscreen(true);
        }

        @Override
        public void onShowFullscreen() {
            mediaControlView.setHideFullscreen(false);
        }
    };

    private PanelListener panelListener = new PanelListener() {
        @Override
        public void showPanel(final Class panelClass) {
            if (panelClass == DetailPanel.class) {
                detailPanel = new DetailPanel(context, videoView, serieId, videoId);
                detailPanel.setPanelListener(panelListener);
                detailPanel.setControlListener(controlListener);
                View view = detailPanel.getView();
                view.startAnimation(slideInAnimation);
                infoContainer.addView(view);
            } else if (panelClass == PlayerViewController.class) {
                replyPanel = new PlayerViewController(context, videoView, detailPanel.getView(), videoId);
                replyPanel.setPanelListener(panelListener);
                replyPanel.setControlListener(controlListener);
                View view = replyPanel.getView();
                view.startAnimation(slideInAnimation);
                infoContainer.addView(view);
            } else if (panelClass == EpisodePanel.class) {
                episodePanel = new EpisodePanel(context, videoInfoPanel.getEpisodes(), serieId, videoId);
                episodePanel.setPanelListener(panelListener);
                View view = episodePanel.getView();
                view.startAnimation(slideInAnimation);
                infoContainer.addView(view);
            }
        }

        @Override
        public void hidePanel(final Class panelClass) {
            if (panelClass == DetailPanel.class) {
                infoContainer.removeView(detailPanel.getView());
                detailPanel = null;
            } else if (panelClass == PlayerViewController.class) {
                infoContainer.removeView(replyPanel.getView());
                replyPanel = null;
                if (detailPanel != null) {
                    detailPanel.refresh();
                }
            } else if (panelClass == EpisodePanel.class) {
                infoContainer.removeView(episodePanel.getView());
                episodePanel = null;
            }
        }
    };

    public interface PanelListener {
        void showPanel(Class panelClass);

        void hidePanel(Class panelClass);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (videoInfoPanel != null) {
            videoInfoPanel.refresh();
        }
    }
}
