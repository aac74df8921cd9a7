/*
 * Plays one video, with PlayerViewController's view hosted in videoInfoWrapper. onCreate reads
 * intent extras (the from-history flag and position, serie id and video id), builds the VideoView,
 * MediaControlView and controller, then fetches the video detail. The detail response sets the
 * 540p URI and the titles. The prepared listener then seeks to playPosition and starts playback.
 * playPosition is the shared resume point: it is set from the intent, may be overridden in the
 * detail response, and is saved in onPause and in instance state. Back and the control view's
 * switchScreen toggle between a portrait layout and landscape fullscreen.
 */
package com.lorvotor.elementary.activity;

import android.content.Context;
import android.content.Intent;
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
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.lorvotor.elementary.R;
import com.lorvotor.elementary.api.ApiUrls;
import com.lorvotor.elementary.listener.InferenceListener;
import com.lorvotor.elementary.entity.Inference;
import com.lorvotor.elementary.entity.VideoDetail;
import com.lorvotor.elementary.utils.HttpUtils;
import com.lorvotor.elementary.utils.LogUtils;
import com.lorvotor.elementary.utils.DeviceUtils;
import com.lorvotor.elementary.view.MediaControlView;
import com.lorvotor.elementary.view.VideoView;
import com.lorvotor.elementary.view.panel.PlayerViewController;
import com.squareup.okhttp.Request;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class MediaPlayer4ClueProvideActivity extends AppCompatActivity {

    private Context context;
    private VideoView videoView;
    private MediaControlView mediaControlView;
    private RelativeLayout videoWrapper;
    private FrameLayout videoInfoWrapper;
    private PlayerViewController playerController;

    /**
     * Read from the "play_type" extra.
     */
    private boolean playFromHistory;//是否从指定进度开始播放
    private int videoId, serieId;// 视频Id、剧集Id
    private Uri videoUri;// 视频播放地址

    /**
     * Stays 0 unless the history extra, the detail response, onPause or restored state sets it.
     */
    private int playPosition = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        setContentView(R.layout.activity_media_player);
        context = this;

        playFromHistory = getIntent().getBooleanExtra("play_type", false);
        if (playFromHistory) {
            playPosition = getIntent().getIntExtra("video_point", 0);
            // The resume point is backed off by 10000 when possible: video_point 25000 gives
            // 15000, and 8000 gives 0.
            if (playPosition > 10000) {
                playPosition -= 10000;
            } else {
                playPosition = 0;
            }
        }

        serieId = getIntent().getIntExtra("serie_id", 0);
        videoId = getIntent().getIntExtra("video_id", 0);

        // Extras are read first because initViews passes videoId to PlayerViewController.
        initViews();
        initMediaControl();

        setListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);      //统计时长
        MobclickAgent.onPageStart("单独的提供线索页");
    }

    /**
     * Hides the controls and records the current position before pausing, so a later prepare or
     * restore seeks back there.
     */
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd("单独的提供线索页");
        if (videoView != null) {
            mediaControlView.hideControls();
            playPosition = videoView.getCurrentPosition();
            videoView.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (videoView != null) {
            videoView.release();
        }
        // Pairs with registerBatteryReceiver in setListeners.
        mediaControlView.unregisterBatteryReceiver();
    }

    /**
     * In landscape, back first dismisses an open popup and otherwise returns to portrait; only in
     * portrait does it finish. The panel's hidePanel and the control view's onBack both route
     * here.
     */
    @Override
    public void onBackPressed() {
        if (isLandscape()) {
            if (mediaControlView.getPopupWindow() != null && mediaControlView.getPopupWindow().isShowing()) {
                mediaControlView.getPopupWindow().dismiss();
            } else {
                toggleFullscreen();
            }
        } else {
            //直接返回
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under "position" and read back in onRestoreInstanceState, which seeks to it.
        outState.putInt("position", playPosition);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedState) {
        super.onRestoreInstanceState(savedState);
        playPosition = savedState.getInt("position");
        videoView.seekTo(playPosition);
    }

    private void initViews() {
        videoWrapper = (RelativeLayout) findViewById(R.id.rl_video_wrapper);
        videoView = (VideoView) findViewById(R.id.video_view);
        videoView.requestFocus();

        mediaControlView = (MediaControlView) findViewById(R.id.mcv_media_player);
        videoInfoWrapper = (FrameLayout) findViewById(R.id.fl_video_info_wrapper);

        // Built with a null third argument and the video id from the intent; the panel starts
        // hidden.
        playerController = new PlayerViewController(context, videoView, null, videoId);
        playerController.setPanelVisible(false);
        playerController.setPanelListener(new MediaPlayerActivity.PanelListener() {
            @Override
            public void showPanel(Class panelClazz) {
            }

            @Override
            public void hidePanel(Class panelClazz) {
                onBackPressed();
            }
        });
        // Inference events update the control view's donut progress; the fullscreen callbacks do
        // nothing.
        playerController.setControlListener(new InferenceListener() {
            @Override
            public void onInference(Inference inference) {
                mediaControlView.setDonutProgress(inference);
            }

            @Override
            public void onUpdateTitle() {
                mediaControlView.updateTitle();
            }

            @Override
            public void onHideFullscreen() {
            }

            @Override
            public void onShowFullscreen() {
            }
        });

        View videoInfoView = playerController.getView();
        videoInfoWrapper.addView(videoInfoView);
    }

    private void initMediaControl() {
        mediaControlView.setVideoId(videoId);
        mediaControlView.setSerieId(serieId);
        // The fullscreen button is hidden here, and setListeners also calls
        // setHideFullscreen(true).
        mediaControlView.hideFullscreenButton();

        loadVideoDetail();
    }

    private void loadVideoDetail() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("id", "" + videoId);
        // GET with the video id as "id". The a(Request, Exception) override only logs. The
        // a(VideoDetail) override sets the URI, shows loading, and fills in the control view's
        // details.
        HttpUtils.get(ApiUrls.getVideoDetailUrl(), params, new com.zhy.http.okhttp.a.a<VideoDetail>() {

            @Override
            public void a(Request request, Exception e) {
                LogUtils.d("Q_M:", "error---" + e.toString());
            }

            @Override
            public void a(VideoDetail response) {
                // The f540p field is used as the playback address.
                videoUri = Uri.parse(response.getData().getF540p());
                videoView.setVideoURI(videoUri);

                mediaControlView.showLoading();
                //设置控制面板信息
                mediaControlView.setVideoDetail(response);
                // Series "X", episode 3 and title "Y" give 「X」 第3集 Y; the same text goes to both
                // titles.
                mediaControlView.setCenterTitle("「" + response.getData().getSeries_name()
                        + "」 第" + response.getData().getEpisode() + "集 "
                        + response.getData().getTitle());
                mediaControlView.setMediaTitle("「" + response.getData().getSeries_name()
                        + "」 第" + response.getData().getEpisode() + "集 "
                        + response.getData().getTitle());

                int searchPlayTime = Application.getInstance().currentPage;
                // Any currentPage of 0 or more replaces the intent-derived position. For example,
                // 0 restarts playback from the beginning even if history gave 15000; -1 keeps the
                // intent value.
                if (searchPlayTime > -1) {
                    playPosition = searchPlayTime;
                }
            }
        });
    }

    private void setListeners() {
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
                //跳到记录的播放位置
                videoView.seekTo(playPosition);

                videoView.start();
                mediaControlView.hideLoading();
                mediaControlView.hideBackground();
                //准备完成之后才显示控制面板
                mediaControlView.showControls();
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
            }
        });
        videoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                switch (what) {
                    case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                        mediaControlView.showLoading();
                        break;
                    case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                        mediaControlView.hideLoading();
                        break;
                }
                return false;
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                mediaControlView.hideControls();
                return true;
            }
        });

        // Maps the control view's commands onto videoView; retry and selectEpisode are no-ops.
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
            public void seekTo(int i) {
                videoView.seekTo(i);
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
                toggleFullscreen();
            }

            @Override
            public void onBack() {
                onBackPressed();
            }

            @Override
            public void retry() {
            }

            @Override
            public void selectEpisode(int curEpisode) {
            }
        });
        // Controls start hidden and are shown in onPrepared.
        mediaControlView.hideControls();
        mediaControlView.setHideFullscreen(true);
        mediaControlView.registerBatteryReceiver();
    }

    /**
     * From landscape: clears the fullscreen flag, restores the system UI, sets the wrapper height
     * to 202dp and requests portrait. Otherwise: sets fullscreen, makes the wrapper fill both
     * dimensions and requests landscape.
     */
    private void toggleFullscreen() {
        if (isLandscape()) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().getRootView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);

            ViewGroup.LayoutParams layoutParams = videoWrapper.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = DeviceUtils.dpToPx(202);
            videoWrapper.setLayoutParams(layoutParams);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);

            ViewGroup.LayoutParams layoutParams = videoWrapper.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            videoWrapper.setLayoutParams(layoutParams);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    private boolean isLandscape() {
        // Any orientation other than portrait counts as landscape.
        return getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT;
    }
}
