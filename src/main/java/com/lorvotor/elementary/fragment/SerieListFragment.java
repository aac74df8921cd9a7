/*
 * A scrolling list of series in which the row nearest the center plays one of its two episodes
 * inline, in one static video player, with pull-to-refresh and paged load-more. Rows come from a
 * loader that queries the local database by the id list in the app config. Refresh and load-more
 * fetch the config and series from the server through the loadHandler message chain, and every
 * finished load asks selectCenteredItem which row to play. Playback is a small state machine:
 * callers set selectedIndex and nextState, then applyStateChange drives transitionState between
 * the play, pause and stop codes, with the 0x200 bit marking fullscreen. A played video's JSON is
 * fetched first, then held on videoHandler until the old player is released, and only then does
 * onVideo build a new player.
 */
package com.lorvotor.elementary.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Select;
import com.lorvotor.elementary.ApiManager.ApiBase;
import com.lorvotor.elementary.R;
import com.lorvotor.elementary.account.ConfigService;
import com.lorvotor.elementary.account.SerieService;
import com.lorvotor.elementary.activity.Application;
import com.lorvotor.elementary.adapter.SerieListAdapter2;
import com.lorvotor.elementary.adapter.SwitchAdapter;
import com.lorvotor.elementary.api.ApiUrls;
import com.lorvotor.elementary.api.AvatarSizes;
import com.lorvotor.elementary.db.ModelLoader;
import com.lorvotor.elementary.media.player.IMediaPlayer;
import com.lorvotor.elementary.media.video.TextureVideoView;
import com.lorvotor.elementary.model.Config;
import com.lorvotor.elementary.model.Serie;
import com.lorvotor.elementary.model.Video;
import com.lorvotor.elementary.modelAdapter.JsonConfig;
import com.lorvotor.elementary.modelAdapter.JsonVideo;
import com.lorvotor.elementary.modelAdapter.ViewLocInfo;
import com.lorvotor.elementary.modelAdapter.share.ShareInfo;
import com.lorvotor.elementary.utils.AppContextHolder;
import com.lorvotor.elementary.utils.DateUtils;
import com.lorvotor.elementary.utils.DeviceUtils;
import com.lorvotor.elementary.utils.LogUtils;
import com.lorvotor.elementary.utils.ShareHelper;
import com.lorvotor.elementary.utils.SharedPrefsUtils;
import com.lorvotor.elementary.utils.StatusBarUtil;
import com.lorvotor.elementary.utils.handler.HandlerCallback;
import com.lorvotor.elementary.utils.handler.HandlerFactory;
import com.lorvotor.elementary.utils.net.NetworkUtils;
import com.lorvotor.elementary.viewitems.MyZrcListView;
import com.lorvotor.elementary.wxapi.WXWrapperHomeCell;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;

import pl.droidsonroids.gif.GifDrawable;

import zrc.widget.ZrcAbsListView;
import zrc.widget.ZrcListView;

public class SerieListFragment extends Fragment {
    private WeakReference<FragmentActivity> activityRef;
    private PlayerReceiver playerReceiver;
    private IntentFilter playerFilter;
    private SeriesLoaderCallbacks loaderCallbacks;
    private View rootView;
    private MyZrcListView listView;
    /**
     * Every row delivered by the loader, sorted by seriesIds; the adapter shows only the pages up
     * to pageIndex.
     */
    private List<Serie> seriesList;
    /**
     * The previous delivery, compared on the initial load so that equal data leaves the adapter
     * untouched.
     */
    private List<Serie> oldSeries;
    private SerieListAdapter2 adapter;
    /**
     * Each handler carries its own message codes: timerHandler 12 and 13, uiHandler 14, 15 and the
     * MSG_ codes, loadHandler 10, 11 and 110 to 113, and progressHandler and videoHandler 0.
     */
    private Handler timerHandler, uiHandler, loadHandler, progressHandler, videoHandler;
    private int originalUiVisibility;
    // 20 刷新，21 加载更多，22 初始加载
    private int loadAction;
    /**
     * 0 takes ids from popular_series, 2 from sports_series and any other value from phone_series.
     */
    private int loaderId;
    private String orderSql;
    private Bundle arguments;
    private String[] seriesIds;
    private long lastClickTime;
    /**
     * View holder of the row that hosts the player, set in showVideoOnItem and read by the
     * episode, buffering, countdown and fullscreen code.
     */
    private SerieListAdapter2.SerieViewHolder holder;
    private GifDrawable loadingGif;
    private NetworkStatusChangedListener networkListener;
    private IntentFilter connectivityFilter;
    private NetworkAlertDialogFragment alertDialog;
    private NetworkAlertReceiver alertReceiver;
    /**
     * Static, so it is shared by all instances: set when a share starts and cleared by
     * ShareListener. While it is set, onPause only pauses the player and onResume starts it again,
     * instead of stopping it.
     */
    public static boolean sharing = false;

    /* 分享 */
    private ShareHintDialogFragment shareDialog;
    private ShareResultReceiver shareResultReceiver;
    private IntentFilter shareFilter;
    private ShareReceiver shareReceiver;
    private ShareInfo shareInfo;

    // 状态值：64 播放，320 暂停，384 停止；0x200 位表示全屏
    // 原始state
    private int prevState = 384;
    // 目标state
    private int nextState = 384;
    private RelativeLayout.LayoutParams savedLayoutParams;
    // 全局的视频播放器
    private static TextureVideoView videoView;
    /**
     * Like the player, audioManager and the seek and cast flags below are static, so every
     * instance of this fragment shares them.
     */
    private static AudioManager audioManager;
    private static boolean seeking = false;
    private static boolean casting = false;

    /**
     * 滚动监听事件
     */
    private final ZrcListView.d scrollListener = new ZrcListView.d() {

        @Override
        public void a(ZrcAbsListView view, int scrollState) {
            // State 0 resumes image loading and, when a player exists, reposts message 14 after
            // 200 ms so that the row nearest the center is chosen and played. States 1 and 2 pause
            // image loading.
            switch (scrollState) {
                case 0:
                    ImageLoader.getInstance().resume();
                    if (videoView != null) {
                        uiHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Dropping any queued 14 before sending keeps at most one
                                // selection pending.
                                uiHandler.removeMessages(14);
                                uiHandler.obtainMessage(14).sendToTarget();
                            }
                        }, 200);
                    }
                    break;
                case 1:
                    ImageLoader.getInstance().pause();
                    break;
                case 2:
                    ImageLoader.getInstance().pause();
                    break;
                default:
                    break;
            }
        }

        @Override
        public void a(ZrcAbsListView view, int firstVisibleItem,
                      int visibleItemCount, int totalItemCount) {

        }
    };

    /**
     * 进度条拖动结束后按进度跳转播放位置
     */
    private final SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // While seeking is set, updateCountdown returns 0 without touching the labels, so the
            // tick loop keeps running but stops overwriting the remaining time during a drag. Any
            // pending tick 13 is also dropped.
            seeking = true;
            timerHandler.removeMessages(13);
            // The music stream is muted only while casting; onStopTrackingTouch unmutes it in
            // every case.
            if (casting) {
                audioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
            }
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Progress is read as per-mille of the duration: a 120000 ms video at progress 250
            // seeks to 120000 * 250 / 1000 = 30000 ms. No seek happens while casting or when the
            // player has no data source.
            if (!casting && videoView != null && videoView.getDataSource() != null) {
                videoView.seekTo(videoView.getDuration() * seekBar.getProgress() / 1000L);
            }
            timerHandler.removeMessages(13);
            audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);

            seeking = false;

            // The countdown restarts one second after the drag ends and after seeking is cleared,
            // so the first tick shows the new remaining time.
            timerHandler.sendEmptyMessageDelayed(13, 1000);
        }
    };

    // 每页数据的个数
    private final int pageSize = 20;
    /**
     * requestCount is sent as the count of every series request. pageSize sets the 20-row pages
     * that getPageEnd and clampPageEnd compute.
     */
    private final int requestCount = 20;
    private final int firstPageSize = 20;

    /**
     * uiHandler codes posted by the player listeners: advance to the next episode, playback error
     * and playback completion.
     */
    private final int MSG_NEXT_PLAY = 1111;
    private final int MSG_PLAY_ERROR = 2222;
    private final int MSG_PLAY_DONE = 3333;

    //视频播放相关变量
    private int playingIndex = -1;
    /**
     * selectedIndex is the row the next applyStateChange moves to, and playingIndex is the row it
     * last moved to; -1 means no row.
     */
    private int selectedIndex = -1;
    /**
     * Current episode of the row: 0 for video_one, 1 for video_two. Message 15 refuses any other
     * value.
     */
    private int episodeIndex = 0;
    /**
     * Once it is set, applyStateChange uses seekPosition 0 instead of reading the player, and
     * transitions into play skip startVideoAt. PlayerReceiver sets it when switching episodes
     * within the same row.
     */
    private boolean resetPosition = false;
    private int lastPopularIndex = 0;
    private int lastPhoneIndex = 0;

    /**
     * Row position from the last PlayerReceiver broadcast; onResume resets it to -1.
     */
    private int clickedIndex = -1;//点击的position
    private Video currentVideo = null;
    /**
     * Index of the last page shown, counted from 0. Page p covers rows p*20 up to p*20+20.
     */
    private int pageIndex = 0;

    /**
     * Runs on timerHandler. Message 12 puts the loading animation on the current row and schedules
     * message 15 on uiHandler 500 ms later to start the episode. Message 13 is the one-second
     * countdown tick driven by updateCountdown.
     */
    private final HandlerCallback timerCallback = new HandlerCallback() {
        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what) {
                case 12:
                    if (holder != null) {
                        holder.playTip.setImageDrawable(loadingGif);
                        loadingGif.start();
                        uiHandler.removeMessages(15);
                        uiHandler.sendEmptyMessageDelayed(15, 500);
                    }
                    break;
                case 13: {
                    /* 倒计时 */
                    long retVal = updateCountdown(-1);
                    if (retVal != -1L) {
                        Message msg0 = timerHandler.obtainMessage(13);
                        // retVal is whole seconds left, so ticks are one second apart. A return of
                        // 0 (no player, or seeking) keeps ticking; -1
                        // stops the loop until message 13 is sent again.
                        timerHandler.sendMessageDelayed(msg0, 1000);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Runs on uiHandler. 14 picks the centered row and plays its first episode, 15 plays the
     * episode at episodeIndex, and the three MSG_ codes react to player events. Advancing to an
     * episode tears the player down, then goes through 12 and 15, so the next episode starts about
     * a second later.
     */
    private final HandlerCallback uiCallback = new HandlerCallback() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 14:
                    if (selectCenteredItem()) {
                        episodeIndex = 0;
                        // Only nextState is set here; selectCenteredItem has just written
                        // selectedIndex.
                        nextState = 64;
                        applyStateChange();
                    }
                    break;
                case 15:
                    if (holder != null) {
                        // Only episodes 0 and 1 exist. A row with no video_one, or an index
                        // outside that range after advancing, shows a toast instead of playing.
                        if (holder.serie.video_one == null || episodeIndex <= -1 || episodeIndex >= 2) {
                            Toast.makeText(activityRef.get(), "该系列下没有视频", Toast.LENGTH_SHORT).show();
                        } else {
                            playVideo(episodeIndex == 0 ? holder.serie.video_one : holder.serie.video_two);
                        }
                    }
                    break;
                case MSG_NEXT_PLAY:
                    // The current player is torn down before the index moves on, so the next
                    // episode gets a fresh player.
                    stopProgressTimer();
                    //切换到下一集
                    episodeIndex++;
                    timerHandler.removeMessages(12);
                    timerHandler.sendEmptyMessageDelayed(12, 500);
                    break;
                case MSG_PLAY_ERROR:
                    // Both tests reduce to episodeIndex >= 1. An error on the second episode ends
                    // playback, while an error on the first moves on to the second.
                    if (episodeIndex >= 2 || (episodeIndex + 1 >= 2)) {
                        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                            Toast.makeText(activityRef.get(), "播放错误", Toast.LENGTH_SHORT).show();
                        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            Toast.makeText(activityRef.get(), "播放错误,退出全屏", Toast.LENGTH_SHORT).show();
                            // In landscape the activity's back handling runs 500 ms later to leave
                            // fullscreen, and the player is torn down at once. In portrait only
                            // the toast appears.
                            uiHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // 退出全屏
                                    activityRef.get().onBackPressed();
                                }
                            }, 500);
                            stopProgressTimer();
                        }
                        break;
                    } else {
                        uiHandler.removeMessages(MSG_NEXT_PLAY);
                        uiHandler.sendEmptyMessage(MSG_NEXT_PLAY);
                        Toast.makeText(activityRef.get(), "播放错误，尝试播放下一集", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case MSG_PLAY_DONE:
                    // Completion of episode 0 advances to episode 1 through MSG_NEXT_PLAY.
                    // Completion of episode 1 only shows a hint, because the completion listener
                    // has already torn the player down.
                    if (episodeIndex >= 2 || (episodeIndex + 1 >= 2)) {
                        Toast.makeText(activityRef.get(), "点击更多，没准会有惊喜", Toast.LENGTH_SHORT).show();
                    } else {
                        uiHandler.removeMessages(MSG_NEXT_PLAY);
                        uiHandler.obtainMessage(MSG_NEXT_PLAY).sendToTarget();
                        Toast.makeText(activityRef.get(), "开始播放下一集", Toast.LENGTH_SHORT).show();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Whether playback is in fullscreen. stopProgressTimer, enterFullscreen, exitFullscreen and
     * onConfigurationChanged set it, and a pause click reads it to choose between 320 and 832.
     */
    private boolean fullscreen = false;
    /**
     * Position in ms passed to setVideoPath when the next player is built; applyStateChange and
     * onConfigurationChanged update it.
     */
    private long seekPosition = 0;

    /**
     * 加载的代理回调
     */
    private final HandlerCallback loadCallback = new HandlerCallback() {

        @Override
        public void handleMessage(Message msg) {
            // Runs on loadHandler, which carries the load chain. 110 loads the config, 111 hands
            // on to 112, 112 requests every page of ids up to the current one, and 113 requests
            // the next page. 11 comes from finishLoading and triggers autoplay through uiHandler,
            // and 10 reports a failed load.
            switch (msg.what) {
                case 10:
                    Toast.makeText(activityRef.get(), "数据加载错误，请稍候重试", Toast.LENGTH_SHORT).show();
                    break;
                case 11:
                    uiHandler.removeMessages(14);
                    uiHandler.sendEmptyMessage(14);
                    break;
                case 110:
                    loadConfig();
                    break;
                case 111:
                    loadHandler.removeMessages(112);
                    loadHandler.sendEmptyMessage(112);
                    break;
                case 112:
                    if (seriesIds != null) {
                        // Requests ids from 0 to the end of the current page. With pageIndex 1 and
                        // 33 configured ids, clampPageEnd gives 33, so all 33 ids are requested.
                        loadSeries(String.valueOf(requestCount), JsonConfig.getIds(seriesIds, 0, clampPageEnd(pageIndex, seriesIds.length)));
                    }
                    break;
                case 113:
                    if (seriesIds != null) {
                        // Requests only the next page of ids: pageIndex 0 with 45 ids asks for ids
                        // 20 up to 40. With pageIndex 2 and 45 ids both bounds are 45.
                        loadSeries(String.valueOf(requestCount), JsonConfig.getIds(seriesIds, clampPageEnd(pageIndex, seriesIds.length), clampPageEnd(pageIndex + 1, seriesIds.length)));
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Only when this is set does onConfigurationChanged move the player between the row and the
     * window.
     */
    private boolean canRotate = false;
    /**
     * True once the old player is gone. videoCallbackHandler holds back a new video until it is
     * true, and onVideo clears it after building a player.
     */
    private boolean playerReleased = false;

    /**
     * Builds a new player for the fetched video, but only while KuaiKanFragment.fullScreen is
     * true. The player goes into the current row's playerParent, opens at seekPosition, and gets
     * listeners that route buffering, errors, completion and release back into this fragment's
     * handlers.
     */
    private final VideoCallback videoCallback = new VideoCallback() {

        @Override
        public void onVideo(final JsonVideo jsonVideo) {
            if (jsonVideo != null && KuaiKanFragment.fullScreen) {
                // 启用新的播放器
                videoView = new TextureVideoView(activityRef.get());
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                videoView.setLayoutParams(lp);
                holder.playerParent.addView(videoView);

                if (jsonVideo.getVideoUrl() != null) {
                    videoView.setVideoPath(jsonVideo.getVideoUrl(), seekPosition);
                    videoView.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
                        @Override
                        public boolean onInfo(IMediaPlayer mp, int what, int extra) {
                            switch (what) {
                                case 701: // 开始缓冲
                                    loadingGif.start();
                                    break;
                                case 702: // 缓冲结束
                                    holder.cover.setVisibility(View.INVISIBLE);
                                    loadingGif.stop();
                                    timerHandler.sendEmptyMessage(13);
                                    // Once buffering ends, the countdown starts and the player and
                                    // fullscreen anchor get their click handlers for the row at
                                    // playingIndex.
                                    bindPlayerAt(playingIndex);
                                    break;
                                default:
                                    break;
                            }
                            return false;
                        }
                    });

                    videoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
                        @Override
                        public boolean onError(IMediaPlayer mp, int what, int extra) {
                            // Returning true marks the error as handled. The player is torn down,
                            // and MSG_PLAY_ERROR decides between trying the next episode and
                            // giving up.
                            holder.cover.setVisibility(View.INVISIBLE);
                            loadingGif.stop();
                            stopProgressTimer();
                            uiHandler.removeMessages(MSG_PLAY_ERROR);
                            uiHandler.sendEmptyMessage(MSG_PLAY_ERROR);
                            return true;
                        }
                    });
                    videoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(IMediaPlayer iMediaPlayer) {
                            stopProgressTimer();
                            uiHandler.removeMessages(MSG_PLAY_DONE);
                            uiHandler.sendEmptyMessage(MSG_PLAY_DONE);
                        }
                    });

                    videoView.setOnReleaseListener(new TextureVideoView.ReleaseListener() {
                        @Override
                        public void onReleased() {
                            // On release the row's controls are reset, and any video waiting in
                            // videoCallbackHandler can go through.
                            updateDetailControls();
                            playerReleased = true;
                        }
                    });
                } else {
                    Toast.makeText(activityRef.get(), "无法播放视频", Toast.LENGTH_SHORT).show();
                }
                // Cleared whenever the fullScreen check let this block run, even when no URL was
                // given.
                playerReleased = false;
            }
        }

    };

    /**
     * 停止并移除当前播放器
     */
    private final HandlerCallback progressCallback = new HandlerCallback() {
        @Override
        public void handleMessage(Message msg) {
            // Runs for message 0, which stopProgressTimer sends. A player in playback state is
            // paused, stopped and detached from its parent, and then the row's controls are reset.
            // playerReleased becomes true either way, which frees any video waiting in
            // videoCallbackHandler.
            if (videoView != null) {
                if (videoView.isInPlaybackState()) {
                    videoView.pause();
                    videoView.stopPlayback();
                    if (videoView.getParent() != null) {
                        ((ViewGroup) videoView.getParent()).removeView(videoView);
                    }

                    updateDetailControls();

                }
                playerReleased = true;
            } else {
                playerReleased = true;
            }

        }
    };

    // 等旧播放器释放后再播放新视频
    private final HandlerCallback videoCallbackHandler = new HandlerCallback() {

        @Override
        public void handleMessage(Message msg) {
            // Hands the video to videoCallback only after playerReleased is true; until then
            // message 0 is scheduled again 10 ms later.
            if (playerReleased) {
                JsonVideo jsonVideo = msg.getData().getParcelable("becon_json_video");
                videoCallback.onVideo(jsonVideo);
            } else {
                videoHandler.removeMessages(0);
                videoHandler.sendEmptyMessageDelayed(0, 10);
            }
        }
    };

    private int pendingIndex;
    private boolean networkOk = false;

    /**
     * 是否显示网络不可用对话框
     */
    private boolean alertShown;

    /**
     * Returns the whole seconds left and writes them to both duration labels of a row: holder when
     * selectedIndex is -1, otherwise the row at that position. It returns 0 with no changes when
     * there is no player or a seek is under way. It returns -1 when the player is not playing, the
     * row has no holder or the duration is not positive. Example: 95000 ms and position 30500 ms
     * give (95000 - 30500) / 1000 = 64.
     */
    private long updateCountdown(int selectedIndex) {
        long retVal = 0;
        if (videoView != null && !seeking) {
            final SerieListAdapter2.SerieViewHolder itemHolder;
            if (selectedIndex == -1) {
                itemHolder = holder;
            } else {
                Object tag = listView.b(selectedIndex).getTag();
                if (tag != null) {
                    itemHolder = (SerieListAdapter2.SerieViewHolder) tag;
                } else {
                    itemHolder = null;
                }
            }
            if (videoView != null && videoView.isPlaying() && itemHolder != null) {
                // Positions arrive as long milliseconds and are narrowed to int before
                // subtracting.
                int current = Long.valueOf(videoView.getCurrentPosition()).intValue();
                int duration = Long.valueOf(videoView.getDuration()).intValue();
                if (duration > 0) {
                    int left = (duration - current) / 1000;
                    itemHolder.highDuration.setText(DateUtils.formatMinutesSeconds(left));
                    itemHolder.lowDuration.setText(DateUtils.formatMinutesSeconds(left));
                    retVal = left;
                } else {
                    retVal = -1L;
                }
            } else {
                retVal = -1L;
            }
        }
        return retVal;
    }

    /**
     * Expects arguments holding Loader_ID and Order_Sql. The loader id chooses which id list of
     * the app config this page shows, and all five handlers exist before any message can be
     * posted.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 获取参数包
        arguments = getArguments();
        loaderId = arguments.getInt("Loader_ID");
        orderSql = arguments.getString("Order_Sql");
        shareFilter = new IntentFilter("com.lorvotor.elementary.activity.SerieListActivity.SHARE");
        shareReceiver = new ShareReceiver();
        activityRef = new WeakReference<FragmentActivity>(getActivity());
        seriesList = new ArrayList<Serie>();
        oldSeries = new ArrayList<Serie>();
        adapter = new SerieListAdapter2(activityRef.get(), null);
        playerReceiver = new PlayerReceiver();
        playerFilter = new IntentFilter("com.lorvotor.elementary.fragment.SerieListFragment");
        loaderCallbacks = new SeriesLoaderCallbacks();
        AppContextHolder.init(activityRef.get());

        // 设置获取ID数组
        if (loaderId == 0) {
            // This comma-separated id list decides both which ids are requested page by page and
            // the display order applied in loadSeriesList.
            seriesIds = Application.getInstance().getJsonConfig().popular_series.split(",");
        } else if (loaderId == 2) {
            seriesIds = Application.getInstance().getJsonConfig().sports_series.split(",");
        } else {
            seriesIds = Application.getInstance().getJsonConfig().phone_series.split(",");
        }

        // Each handler wraps its own callback, so removeMessages on one handler never drops work
        // queued on another.
        timerHandler = HandlerFactory.create(timerCallback);
        uiHandler = HandlerFactory.create(uiCallback);
        loadHandler = HandlerFactory.create(loadCallback);
        progressHandler = HandlerFactory.create(progressCallback);
        videoHandler = HandlerFactory.create(videoCallbackHandler);
        // 保存原始的UI visibility
        originalUiVisibility = activityRef.get().getWindow().getDecorView().getSystemUiVisibility();
        // 默认的数据加载方式
        loadAction = 22;

        networkListener = new NetworkStatusChangedListener();
        connectivityFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);

        // 音量控制
        if (activityRef != null && activityRef.get() != null) {
            // Each instance that is created reassigns the static audioManager.
            audioManager = (AudioManager) activityRef.get().getSystemService(Context.AUDIO_SERVICE);
        }
    }

    /**
     * Inflates the list, hooks scrolling, pull-to-refresh and load-more to this fragment, and
     * loads the loading animation from the app assets. If the asset cannot be opened, the stack
     * trace is printed and loadingGif stays null.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // 获取根View
        rootView = inflater.inflate(R.layout.fragment_serielist, null, false);
        // 获取listview
        listView = (MyZrcListView) rootView.findViewById(R.id.fragment_serielist_list);

        // 添加监听
        listView.setOnScrollListener(scrollListener);
        // 设置适配器
        listView.setAdapter(adapter);
        zrc.widget.e header = new zrc.widget.e(activityRef.get());
        header.a(0xffff6f64);
        header.b(0xffff6f64);
        listView.setHeadable(header);

        zrc.widget.d footer = new zrc.widget.d(activityRef.get());
        footer.a(0xffff6f64);
        listView.setFootable(footer);

        // 添加事件
        listView.setOnRefreshStartListener(new ZrcListView.f() {
            @Override
            public void a() {
                refreshList();
            }
        });
        listView.setOnLoadMoreStartListener(new ZrcListView.f() {
            @Override
            public void a() {
                loadMore();
                loadAction = 21;
            }
        });

        try {
            AssetFileDescriptor assetFileDescriptor = activityRef.get().getAssets().openFd("loading_small.gif");
            loadingGif = new GifDrawable(assetFileDescriptor);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return rootView;
    }

    /**
     * Uses the activity's loader manager, so the id is shared across the activity and each page
     * needs its own. A loader is initialised when it is absent or not started. onPause destroys
     * it, so every resume queries the database again and delivers to SeriesLoaderCallbacks.
     */
    private void initLoader2() {
        // 初始化loader
        if (activityRef != null) {
            if (activityRef.get().getSupportLoaderManager().getLoader(loaderId) == null) {
                activityRef.get().getSupportLoaderManager().initLoader(loaderId, null, loaderCallbacks);
            } else if (!(activityRef.get().getSupportLoaderManager().getLoader(loaderId)).isStarted()) {
                activityRef.get().getSupportLoaderManager().initLoader(loaderId, null, loaderCallbacks);

            }
        }
    }

    /**
     * Once the loader is destroyed, no further list delivery reaches this paused page.
     */
    private void destroyLoader2() {
        // 销毁loader
        if (activityRef != null && activityRef.get() != null) {
            if ((activityRef.get().getSupportLoaderManager().getLoader(loaderId)) != null) {
                activityRef.get().getSupportLoaderManager().destroyLoader(loaderId);
            }
        }
    }

    /**
     * Registers everything that onPause removes: the loader, the EventBus subscription, the share
     * and player local receivers and the system connectivity receiver.
     */
    @Override
    public void onResume() {
        super.onResume();
        LogUtils.debug(Thread.currentThread().getStackTrace()[2].getMethodName());
        // 初始化点击时间
        lastClickTime = 0;
        // 启用loader
        initLoader2();

        // 订阅事件总线
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        LocalBroadcastManager.getInstance(activityRef.get()).registerReceiver(shareReceiver, shareFilter);
        LocalBroadcastManager.getInstance(activityRef.get()).registerReceiver(playerReceiver, playerFilter);
        // Returning from a share with a live player restarts it and moves the state to play,
        // because onPause only paused it.
        if (sharing && videoView != null) {
            videoView.start();
            nextState = 64;
            applyStateChange();
        }
        // clickedIndex is consumed and reset to -1 here.
        if (clickedIndex != -1) {
            Object tag = listView.b(clickedIndex).getTag();
            if (tag != null) {
                SerieListAdapter2.SerieViewHolder holder = (SerieListAdapter2.SerieViewHolder) tag;
                if (adapter != null) {
                }
            }
            clickedIndex = -1;
        }

        activityRef.get().registerReceiver(networkListener, connectivityFilter);
    }

    /**
     * Undoes onResume: the loader is destroyed and the receivers and EventBus subscription are
     * removed. The playing row is remembered per list, and playingIndex is reset to -1 so the next
     * applyStateChange starts from no row.
     */
    @Override
    public void onPause() {
        super.onPause();

        destroyLoader2();

        // 保存当前播放的序号
        if (playingIndex > -1) {
            // Loader 0 keeps its index in lastPopularIndex; every other loader id writes
            // lastPhoneIndex.
            if (loaderId == 0) {
                lastPopularIndex = playingIndex;
            } else {
                lastPhoneIndex = playingIndex;
            }
        }
        // Unless sharing, stops the current item before receivers are removed, so no broadcast can
        // restart it.
        if (!sharing) {
            selectedIndex = playingIndex;
            nextState = 384;
            applyStateChange();
            if (playingIndex >= 0 && playingIndex <= seriesList.size()) {
                stopProgressTimer();
            }
        }

        // 清空事件监听
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (activityRef.get() != null) {
            LocalBroadcastManager.getInstance(activityRef.get()).unregisterReceiver(playerReceiver);
        }
        LocalBroadcastManager.getInstance(activityRef.get()).unregisterReceiver(shareReceiver);
        // While sharing, the player is only paused so onResume can start it again; otherwise the
        // row is taken to the stop state.
        if (sharing) {
            // 分享使视频播放器处于暂停状态
            if (videoView != null) {
                videoView.pause();
            }
        } else {
            selectedIndex = playingIndex;
            nextState = 384;
            applyStateChange();
        }
        playingIndex = -1;

        // Pairs with the registerReceiver call in onResume; unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        activityRef.get().unregisterReceiver(networkListener);
    }

    /**
     * 下拉刷新：停止播放并重新获取配置
     */
    private void refreshList() {
        // Stops the current row, then sets loadAction 20 so that finishLoading ends the
        // pull-to-refresh and loadSeriesList replaces the adapter contents. Message 110 starts the
        // config and series chain.
        selectedIndex = playingIndex;
        nextState = 384;
        applyStateChange();

        // 设置动作标志
        loadAction = 20;
        loadHandler.removeMessages(110);
        loadHandler.sendEmptyMessage(110);
    }

    /**
     * 加载更多
     */
    private void loadMore() {
        // Stops the current row and sets loadAction 21. The branches below either fetch the next
        // page of ids or show rows that are already loaded.
        selectedIndex = playingIndex;
        nextState = 384;
        applyStateChange();

        // 设置动作标志
        loadAction = 21;
        if (seriesList.size() >= clampPageEnd(pageIndex, seriesList.size())) {
            // Online, message 113 requests the next page of ids and the loader delivers the rows
            // later. Offline, the rows past the current page end are shown at once and pageIndex
            // jumps to the last page: from pageIndex 0 with 45 rows, rows 20 to 45 are added and
            // pageIndex becomes (45 - 1) / 20 = 2.
            if (NetworkUtils.isNetworkAvailable(activityRef.get())) {
                loadHandler.removeMessages(113);
                loadHandler.sendEmptyMessage(113);
            } else {
                adapter.addSeries(seriesList.subList(clampPageEnd(pageIndex, seriesList.size()), seriesList.size()));
                pageIndex = (seriesList.size() - 1) / pageSize;
                finishLoading();
            }
        } else if (seriesList.size() >= clampPageEnd(pageIndex + 1, seriesList.size())) {
            // Adds the next slice and advances one page: pageIndex 0 with 45 rows adds rows 20 up
            // to 40.
            adapter.addSeries(seriesList.subList(clampPageEnd(pageIndex, seriesList.size()), clampPageEnd(pageIndex + 1, seriesList.size())));
            pageIndex++;
            finishLoading();
        } else {
            // An empty list restarts paging at 0 and requests ids through message 113.
            if (seriesList.size() == 0) {
                pageIndex = 0;
                loadHandler.removeMessages(113);
                loadHandler.sendEmptyMessage(113);
            }
        }
    }

    /**
     * Ends the pull-to-refresh or load-more indicator that matches loadAction (22 ends neither),
     * then posts 11, which leads to message 14 and autoplay of the centered row. Every load path
     * calls it, on success and on failure.
     */
    private void finishLoading() {
        if (loadAction == 20) {
            listView.setRefreshSuccess();
        } else if (loadAction == 21) {
            listView.setLoadMoreSuccess();
        }
        loadHandler.removeMessages(11);
        loadHandler.obtainMessage(11).sendToTarget();
    }

    /**
     * Exclusive end row of a page, for example page 2 ends at 2 * 20 + 20 = 60. Unlike
     * clampPageEnd, it is not limited by the list size.
     */
    private int getPageEnd(int pageindex) {
        return (pageindex * pageSize) + pageSize;
    }

    /**
     * Page end limited to num: page 1 of 33 items gives min(40, 33) = 33, and page 0 gives 20. The
     * result never exceeds num, so it works as a subList bound.
     */
    private int clampPageEnd(int pageindex, int num) {
        int pageend = (pageindex * pageSize) + pageSize;
        if (num >= pageend)
            return pageend;
        return num;
    }

    /**
     * 播放器释放后恢复条目控件
     */
    private void updateDetailControls() {
        // Runs after a player is released. When a row is current, it stops the animation, shows
        // the cover and play icon, and greys the selected episode label. The fullscreen anchor
        // then forwards clicks to highLayer until bindControlsClick binds it again.
        if (playingIndex > -1 && listView != null && holder != null) {
            loadingGif.stop();
            holder.cover.setVisibility(View.VISIBLE);
            holder.highPlayPause.setImageResource(R.drawable.play_pause_btn_play);
            int oldIndex = holder.selectList.getSelectedItemPosition();
            if (oldIndex != -1) {
                ((SwitchAdapter.SwitchViewHolder) holder.selectList.k(oldIndex).getTag()).label.setTextColor(Color.parseColor("#999999"));
                ((SwitchAdapter.SwitchViewHolder) holder.selectList.k(oldIndex).getTag()).label.setBackgroundResource(R.drawable.serice_icon_weixuanzhong_normal);
            }

            Video active = oldIndex == 0 ? holder.serie.video_one : holder.serie.video_two;

            holder.highFullscreenAnchor.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    holder.highLayer.callOnClick();
                }
            });
        }
    }

    //停止timer
    private void stopProgressTimer() {
        // Clears the fullscreen flag and queues a single message 0 on progressHandler, whose
        // callback stops and detaches the player.
        fullscreen = false;
        progressHandler.removeMessages(0);
        progressHandler.sendEmptyMessage(0);
    }

    /**
     * Without networkOk, the network check runs instead and may start playback on Wi-Fi or show a
     * dialog. With it, the current player is stopped and dropped, and the video's JSON is
     * requested with the session token. A parsed result goes through postVideoMessage and is built
     * once the old player is released.
     */
    private void playVideo(Video video) {
        if (networkOk) {
            if (videoView != null) {
                videoView.stopPlayback();
                videoView = null;
            }
            holder.playTip.setVisibility(View.INVISIBLE);
            loadingGif.stop();
            String url = ApiUrls.videoUrl(String.valueOf(video.id), Application.getInstance().getSession().access_token);

            Application.getInstance().get(url, new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    String videoData = new String(responseBody);
                    JsonVideo jsonObject;
                    // A body that contains the text found is treated as unusable and only raises a
                    // toast.
                    if (videoData.contains("found")) {
                        Toast.makeText(activityRef.get(), "视频数据有误，无法播放", Toast.LENGTH_SHORT).show();
                    } else {
                        jsonObject = new Gson().fromJson(videoData,
                                new TypeToken<JsonVideo>() {
                                }.getType());

                        postVideoMessage(jsonObject);
                    }

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    Toast.makeText(activityRef.get(), "无可用的视频数据", Toast.LENGTH_SHORT).show();

                }
            });
        } else {
            checkNetworkAndPlay();
        }
    }

    /**
     * Packs the video into message 0 under the key that videoCallbackHandler reads. Any queued
     * message 0 is dropped first, so only the latest video gets played.
     */
    private void postVideoMessage(JsonVideo jsonVideo) {
        Message msg = new Message();
        Bundle data = new Bundle();
        data.putParcelable("becon_json_video", jsonVideo);
        msg.setData(data);
        msg.what = 0;
        videoHandler.removeMessages(0);
        videoHandler.sendMessage(msg);
    }

    /**
     * Binds the player click and the fullscreen anchor for the given row.
     */
    private void bindPlayerAt(int playingIndex) {
        setupPlayerClick();
        bindControlsClick(playingIndex);
    }

    // 设置holder中的属性
    private void updateItemView(SerieListAdapter2.SerieViewHolder itemHolder, int episode) {
        // Marks the episode as selected in the row's switch list and shows its episode string and
        // title. Labels are coloured: the chosen one white on the selected drawable, the rest
        // #999999 on the unselected one. Episode 0 maps to video_one and any other value to
        // video_two.
        if (itemHolder != null) {
            itemHolder.selectList.setSelectionInt(episode);
            // 设置视频名称
            Video temp = episode == 0 ? itemHolder.serie.video_one : itemHolder.serie.video_two;
            if (temp != null && temp.title != null) {
                itemHolder.videoTitle.setText(temp.getEpisodeStr(true, true) + " " + temp.title);
            }
            for (int i = 0; i < itemHolder.episodeCount; i++) {
                if (i != episode) {
                    ((SwitchAdapter.SwitchViewHolder) itemHolder.selectList.k(i).getTag()).label.setTextColor(Color.parseColor("#999999"));
                    ((SwitchAdapter.SwitchViewHolder) itemHolder.selectList.k(i).getTag()).label.setBackgroundResource(R.drawable.serice_icon_weixuanzhong_normal);
                } else {
                    ((SwitchAdapter.SwitchViewHolder) itemHolder.selectList.k(i).getTag()).label.setTextColor(activityRef.get().getResources().getColor(R.color.white));
                    ((SwitchAdapter.SwitchViewHolder) itemHolder.selectList.k((i)).getTag()).label.setBackgroundResource(R.drawable.serice_icon_xuanzhong_click);
                }
            }
        }
    }

    /**
     * 判断滚动后应播放的条目，选中项有变化时返回true
     */
    private boolean selectCenteredItem() {
        LogUtils.debug(Thread
                .currentThread().getStackTrace()[2].getMethodName());
        // Returns true when the row to play differs from playingIndex, leaving the choice in
        // selectedIndex. With two rows visible, it picks the first row only at the top of the list
        // and the last only at its end; otherwise selectedIndex keeps its value.
        boolean retVal = false;
        if (listView.getLastVisiblePosition() - listView.getFirstVisiblePosition() == 1) {
            if (listView.getFirstVisiblePosition() == 0) {
                selectedIndex = 0;
            }
            if (listView.getCount() == listView.getLastVisiblePosition() + 1) {
                selectedIndex = listView.getLastVisiblePosition();
            }
            retVal = playingIndex != selectedIndex;
        }
        // With more than two rows visible, each row's window position is recorded and the rows are
        // ranked by how far a point below their top lies from KuaiKanFragment.contentCenterY. The
        // point is 53 dp plus half the banner height down. Example: top 500 px, 53 dp at density 3
        // = 159 px and banner 300 px give 500 + 159 + 150 = 809, which is 9 from a center of 800.
        if (listView.getLastVisiblePosition() > 0 && listView.getLastVisiblePosition() - listView.getFirstVisiblePosition() > 1) {

            int first = listView.getFirstVisiblePosition();
            int last = listView.getLastVisiblePosition();
            List<ViewLocInfo> locInfos = new ArrayList<>();
            for (int i = first; i < last + 1; i++) {
                Rect rtOut = new Rect();
                listView.b(i).getLocalVisibleRect(rtOut);
                int loc[] = new int[2];
                listView.b(i).getLocationInWindow(loc);
                locInfos.add(new ViewLocInfo(rtOut, i, loc));
            }
            if (last - first == 1) {// 可见两项
                Collections.sort(locInfos, new Comparator<ViewLocInfo>() {
                    @Override
                    public int compare(ViewLocInfo lhs, ViewLocInfo rhs) {
                        int t1 = Math.abs(KuaiKanFragment.contentCenterY - (lhs.left_top_cordinates[1] + DeviceUtils.dpToPx(53.0F) + KuaiKanFragment.bannerHeight / 2));
                        int t2 = Math.abs(KuaiKanFragment.contentCenterY - (rhs.left_top_cordinates[1] + DeviceUtils.dpToPx(53.0F) + KuaiKanFragment.bannerHeight / 2));
                        int diff = t1 - t2;
                        if (diff == 0) {
                            // Rows at equal distance put the row at playingIndex first.
                            return isPlaying(lhs.position) ? -1 : 1;

                        } else {
                            return (diff < 0) ? -1 : 1;
                        }

                    }

                    private boolean isPlaying(int pos) {
                        return pos == playingIndex;
                    }
                });
            } else {
                // 找出最接近center y的view
                Collections.sort(locInfos, new Comparator<ViewLocInfo>() {
                    @Override
                    public int compare(ViewLocInfo lhs, ViewLocInfo rhs) {
                        int t1 = Math.abs(KuaiKanFragment.contentCenterY - (lhs.left_top_cordinates[1] + DeviceUtils.dpToPx(53.0F) + KuaiKanFragment.bannerHeight / 2));
                        int t2 = Math.abs(KuaiKanFragment.contentCenterY - (rhs.left_top_cordinates[1] + DeviceUtils.dpToPx(53.0F) + KuaiKanFragment.bannerHeight / 2));
                        return (t1 < t2) ? -1 : 1;
                    }
                });
            }
            // The nearest row wins, and it becomes selectedIndex only when it differs from the
            // playing row.
            int nextSelectedIndex = locInfos.get(0).position;
            if (playingIndex != nextSelectedIndex) {
                selectedIndex = nextSelectedIndex;
                retVal = true;
            }
        }
        return retVal;
    }

    /**
     * Requests the series for the given ids and count. On success they are saved together with all
     * three configured id lists; every other callback ends the load and posts error toast 10.
     * Offline, a toast is shown and the load indicator is ended.
     */
    private void loadSeries(String num, String ids) {
        if (NetworkUtils.isNetworkAvailable(activityRef.get())) {
            SerieService.fetchSeries(Application.getInstance().getSession().access_token, "", num, ids, new ApiBase.ApiCallback() {
                @Override
                public void onSuccess(Object series) {
                    SerieService.saveSeries(series, Application.getInstance().getJsonConfig().phone_series, Application.getInstance().getJsonConfig().popular_series, Application.getInstance().getJsonConfig().sports_series);
                    finishLoading();
                }

                @Override
                public void onHttpError(int errorCode) {
                    finishLoading();
                    loadHandler.removeMessages(10);
                    loadHandler.sendEmptyMessage(10);
                }

                @Override
                public void onComplete() {
                    finishLoading();
                    loadHandler.removeMessages(10);
                    loadHandler.sendEmptyMessage(10);
                }

                @Override
                public void onNetworkError() {
                    finishLoading();
                    loadHandler.removeMessages(10);
                    loadHandler.sendEmptyMessage(10);
                }
            });
        } else {
            Toast.makeText(activityRef.get(), R.string.no_available_network, Toast.LENGTH_SHORT).show();
            finishLoading();
        }
    }

    /**
     * Clears the three handlers that carry delayed posts and runnables, so nothing queued there
     * runs after destruction.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        loadHandler.removeCallbacksAndMessages(null);
        timerHandler.removeCallbacksAndMessages(null);
        uiHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Gives the player a single-use click handler. A click more than 100 ms after the previous one
     * pauses the current row, using 832 (320 | 0x200) in fullscreen, and then removes the handler.
     * hideItemControls and bindPlayerAt install it again.
     */
    private void setupPlayerClick() {
        if (videoView != null) {
            if (fullscreen) {
                // In fullscreen, the player's parent is asked not to intercept touches, so taps
                // reach the player.
                videoView.getParent().requestDisallowInterceptTouchEvent(true);
            }
            videoView.setOnClickListener(null);
            videoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 忽略100ms内的重复点击
                    if (SystemClock.elapsedRealtime() - lastClickTime >= 100) {
                        lastClickTime = SystemClock.elapsedRealtime();
                        selectedIndex = playingIndex;
                        nextState = 320;
                        if (fullscreen) {
                            nextState = nextState | 0x200;
                        }
                        applyStateChange();
                        v.setOnClickListener(null);
                    }
                }
            });
        }
    }

    /**
     * Binds the row's fullscreen anchor to toggle fullscreen through enterFullscreen or
     * exitFullscreen, and records index as selectedIndex on each click. Nothing is bound for index
     * -1 or for a row with a null tag.
     */
    private void bindControlsClick(final int index) {
        if (index == -1) {
            return;
        }
        if (listView.b(index).getTag() == null) {
            return;
        }
        holder.highFullscreenAnchor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                selectedIndex = index;
                if (fullscreen) {
                    exitFullscreen();
                } else {
                    enterFullscreen();
                }

            }
        });
    }

    /**
     * Sets both fullscreen icons and stores the fullscreen flag as each icon's tag. The low icon
     * always gets the out drawable; only the high icon switches to the in drawable while
     * fullscreen.
     */
    private void updateFullscreenIcons() {
        if (fullscreen) {
            holder.lowFullscreen.setImageResource(R.drawable.mediacontroller_fullscreen_out_btn);
            holder.lowFullscreen.setTag(fullscreen);
            holder.highFullscreen.setImageResource(R.drawable.mediacontroller_fullscreen_in_btn);
            holder.highFullscreen.setTag(fullscreen);
        } else {
            holder.lowFullscreen.setImageResource(R.drawable.mediacontroller_fullscreen_out_btn);
            holder.lowFullscreen.setTag(fullscreen);
            holder.highFullscreen.setImageResource(R.drawable.mediacontroller_fullscreen_out_btn);
            holder.highFullscreen.setTag(fullscreen);
        }
    }

    /**
     * 横竖屏切换：记住当前进度，把播放视图移到全屏或移回条目
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        // Moves the row's video view between the list and the window's decor view and saves
        // seekPosition first, so the state change resumes near the same point. Landscape enters
        // fullscreen and applies 576 (64 | 0x200). Any other orientation returns the view to
        // videoViewParent and applies 64.
        if (canRotate) {
            if (videoView != null) {
                // 1.记住当前播放的position
                seekPosition = videoView.getCurrentPosition();
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {// 竖屏切换到横：全屏
                    holder.videoViewParent.removeView(holder.videoView);
                    videoView.setBackgroundColor(Color.BLACK);
                    holder.lowLayer.setVisibility(View.GONE);
                    holder.highSeekBar.setVisibility(View.VISIBLE);
                    // FILL_PARENT is the older name of MATCH_PARENT.
                    ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                            ViewGroup.LayoutParams.FILL_PARENT);
                    holder.videoView.setLayoutParams(params);
                    StatusBarUtil.setFullscreen(activityRef
                            .get(), true);
                    activityRef.get().getWindow().getDecorView()
                            .setOnClickListener(null);
                    ((ViewGroup) activityRef.get().getWindow().getDecorView())
                            .addView(holder.videoView);
                    // The anchor is rebound for the row at selectedIndex, which is then set to
                    // playingIndex so that the transition applies to the playing row.
                    bindControlsClick(selectedIndex);

                    fullscreen = true;
                    // 改变图标状态
                    updateFullscreenIcons();
                    selectedIndex = playingIndex;
                    nextState = 576;
                    applyStateChange();
                } else {// 横向切换到竖屏：退出全屏
                    holder.videoView.setBackgroundColor(Color.TRANSPARENT);
                    ((ViewGroup) holder.videoView.getParent())
                            .removeView(holder.videoView);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    holder.videoView.setLayoutParams(params);
                    StatusBarUtil.setFullscreen(activityRef.get(), false);
                    holder.videoViewParent.addView(holder.videoView);
                    holder.lowLayer.setVisibility(View.VISIBLE);
                    holder.highSeekBar.setVisibility(View.GONE);

                    fullscreen = false;
                    updateFullscreenIcons();
                    restoreLayoutParams();
                    selectedIndex = playingIndex;
                    nextState = 64;
                    applyStateChange();
                }

            }
        }
        super.onConfigurationChanged(newConfig);
    }

    /**
     * 恢复初始布局参数
     */
    private void restoreLayoutParams() {
        // Only applies when layout params were saved earlier; otherwise the anchor keeps its
        // current params.
        if (savedLayoutParams != null) {
            holder.highFullscreenAnchor.setLayoutParams(savedLayoutParams);
        }
    }

    /**
     * EventBus calls this on the main thread for each posted ScreenEvent while the fragment is
     * registered between onResume and onPause. screenOn true tears the player down; false
     * reselects and plays the centered row.
     */
    public void onEventMainThread(KuaiKanFragment.ScreenEvent screenEvent) {
        if (screenEvent.screenOn) {
            stopProgressTimer();
        } else {
            uiHandler.removeMessages(14);
            uiHandler.obtainMessage(14).sendToTarget();
        }
    }

    /**
     * With a network, a config stamped less than 3600 seconds ago is kept and the chain moves
     * straight to 111. Otherwise a new config is fetched, with a time 43200 seconds ahead of now.
     * Offline, the load simply ends.
     */
    private void loadConfig() {
        if (NetworkUtils.isNetworkAvailable(activityRef.get())) {
            if (System.currentTimeMillis() / 1000 - Application.getInstance().getJsonConfig().time < 3600L) {
                loadHandler.removeMessages(111);
                loadHandler.obtainMessage(111).sendToTarget();
            } else {
                long time_new = System.currentTimeMillis() / 1000 + 43200L;
                ConfigService.fetchConfig(String.valueOf(time_new), new ApiBase.ApiCallback() {
                    @Override
                    public void onSuccess(final Object configObj) {
                        // 保存和应用配置
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // On a background thread, the config becomes the app's current
                                // config and is written to the database in one ActiveAndroid
                                // transaction. Posting 111 from this thread is allowed because a
                                // Handler accepts messages from any thread.
                                JsonConfig config = (JsonConfig) configObj;
                                Config configModel = new Config();
                                configModel.clonefromJson(config);
                                Application.getInstance().setJsonConfig(config);
                                ActiveAndroid.beginTransaction();
                                configModel.update();
                                ActiveAndroid.setTransactionSuccessful();
                                ActiveAndroid.endTransaction();
                                loadHandler.removeMessages(111);
                                loadHandler.obtainMessage(111).sendToTarget();
                            }
                        }).start();
                    }

                    @Override
                    public void onHttpError(int errorCode) {
                        // Each failure callback ends the load indicator and posts error toast 10.
                        finishLoading();
                        loadHandler.removeMessages(10);
                        loadHandler.sendEmptyMessage(10);
                    }

                    @Override
                    public void onComplete() {
                        finishLoading();
                        loadHandler.removeMessages(10);
                        loadHandler.sendEmptyMessage(10);
                    }

                    @Override
                    public void onNetworkError() {
                        finishLoading();
                        loadHandler.removeMessages(10);
                        loadHandler.sendEmptyMessage(10);
                    }

                });
            }
        } else {
            finishLoading();
        }
    }

    /**
     * 状态切换入口
     */
    private void applyStateChange() {
        // Callers set selectedIndex and nextState first. If another row is selected while one
        // plays, the old row goes from prevState to stop and the new one from stop to nextState,
        // from the start. Otherwise the same row moves from prevState to nextState and keeps its
        // position unless resetPosition is set. Example: row 3 at 64, selectedIndex 5 and
        // nextState 64 give transitionState(3, 64, 384), then (5, 384, 64).
        if (playingIndex != -1 && playingIndex != selectedIndex) {
            seekPosition = 0;
            // 切换前
            transitionState(playingIndex, prevState, 384);
            // 切换后
            transitionState(selectedIndex, 384, nextState);

        } else {
            // 获取当前播放器的位置
            if (!resetPosition && videoView != null && videoView.isPlayable()) {
                seekPosition = videoView.getCurrentPosition();

            } else if (resetPosition) {
                seekPosition = 0;
            }

            transitionState(selectedIndex, prevState, nextState);
        }

        // The recorded state and row are what the next call compares against; without them the
        // same transition would run again.
        prevState = nextState;

        playingIndex = selectedIndex;
    }

    /**
     * Performs the view and player steps for one row moving between two state codes. 576, 832 and
     * 896 are the play, pause and stop codes plus the fullscreen bit 512. Pairs not listed do
     * nothing, including every move out of 896 and every move out of 384 other than into 64.
     */
    private void transitionState(int index, int prevFlag, int nextFlag) {
        switch (prevFlag) {
            case 64:
                switch (nextFlag) {
                    case 320:
                        showItemControls(index);
                        pauseVideoAt(index);
                        break;
                    case 384:
                        stopVideoAt(index);
                        hideVideoOnItem(index);
                        showItemControls(index);
                        break;
                    case 832:
                        pauseVideoAt(index);
                        showItemControls(index);
                        // Moving from play to paused fullscreen pauses, shows the controls, then
                        // broadcasts the fullscreen request.
                        enterFullscreen();
                        break;
                    default:
                        break;
                }
                break;
            case 320:
                switch (nextFlag) {
                    case 64:
                        hideItemControls(index);
                        // With resetPosition set, the paused player is not started again.
                        if (resetPosition) {
                            emptyHook(index, episodeIndex);
                        } else {
                            startVideoAt(index);
                        }
                        break;
                    case 320:
                        emptyHook(index, episodeIndex);
                        break;
                    case 384:
                        stopVideoAt(index);
                        hideVideoOnItem(index);
                        showItemControls(index);
                        break;
                    case 576:
                        emptyHook(index, episodeIndex);
                        hideItemControls(index);
                        break;
                    case 832:
                        pauseVideoAt(index);
                        showItemControls(index);
                        enterFullscreen();
                        break;
                    default:
                        break;
                }
                break;
            case 384:
                switch (nextFlag) {
                    case 64:
                        hideItemControls(index);
                        emptyHook(index, episodeIndex);
                        // This is the only transition that attaches the player view to a row,
                        // through showVideoOnItem.
                        showVideoOnItem(index);
                        break;
                    default:
                        break;
                }
                break;
            case 576:
                switch (nextFlag) {
                    case 64:
                        hideItemControls(index);
                        emptyHook(index, episodeIndex);
                        break;
                    case 320:
                        pauseVideoAt(index);
                        exitFullscreen();
                        showItemControls(index);
                        break;
                    case 384:
                        stopVideoAt(index);
                        // Leaving fullscreen for stop also broadcasts the exit request.
                        exitFullscreen();
                        hideVideoOnItem(index);
                        showItemControls(index);
                        break;
                    case 832:
                        pauseVideoAt(index);
                        showItemControls(index);
                        break;
                    default:
                        break;
                }
                break;
            case 832:
                switch (nextFlag) {
                    case 64:
                        hideItemControls(index);
                        emptyHook(index, episodeIndex);
                        break;
                    case 320:
                        pauseVideoAt(index);
                        showItemControls(index);
                        exitFullscreen();
                        break;
                    case 384:
                        stopVideoAt(index);
                        exitFullscreen();
                        hideVideoOnItem(index);
                        showItemControls(index);
                        break;
                    case 576:
                        if (resetPosition) {
                            emptyHook(index, episodeIndex);
                        } else {
                            startVideoAt(index);
                        }
                        hideItemControls(index);
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    private void emptyHook(int selectedIndex, int episodeIndex) {

    }

    /**
     * 把播放器放到指定条目上
     */
    private void showVideoOnItem(final int playingIndex) {
        // Attaches the shared player to the row at the position and makes that row's holder the
        // current one. Needs at least one child, a real index and networkOk. The player is first
        // detached from its old parent, because a view can have only one parent.
        if (listView.getChildCount() >= 1 && playingIndex != -1 && networkOk) {
            Object tag = listView.b(playingIndex).getTag();
            if (tag != null) {
                holder = (SerieListAdapter2.SerieViewHolder) tag;
                holder.cover.setVisibility(View.GONE);
                holder.videoView.setVisibility(View.VISIBLE);
                if (videoView != null) {
                    if (videoView.getParent() != null) {
                        ((ViewGroup) videoView.getParent()).removeView(videoView);
                    }
                    holder.playerParent.addView(videoView);
                }
            }
        }
    }

    /**
     * 显示封面并移除播放器
     */
    private void hideVideoOnItem(final int playingIndex) {
        // Shows the row's cover and detaches the player from wherever it is attached.
        if (listView.getChildCount() >= 1 && playingIndex != -1) {
            Object tag = listView.b(playingIndex).getTag();
            if (tag != null) {
                ((SerieListAdapter2.SerieViewHolder) tag).cover.setVisibility(View.VISIBLE);
                if (videoView != null && videoView.getParent() != null) {
                    ((ViewGroup) videoView.getParent()).removeView(videoView);
                }
            }
        }
    }

    /**
     * Here and in the two methods below, the index only guards against -1; the call always acts on
     * the one static player.
     */
    private void stopVideoAt(final int playingIndex) {
        if (playingIndex != -1 && videoView != null) {
            videoView.stopPlayback();
        }
    }

    private void pauseVideoAt(final int playingIndex) {
        if (playingIndex != -1 && videoView != null) {
            videoView.pause();
        }
    }

    private void startVideoAt(final int playingIndex) {
        if (playingIndex != -1 && videoView != null) {
            videoView.start();
        }
    }

    /**
     * 隐藏条目控件层，绑定播放器点击并开始倒计时
     */
    private void hideItemControls(int index) {
        // Hides the row's control layer, arms the single-use player click, and restarts the
        // countdown at once, dropping any queued tick.
        if (listView.getChildCount() >= 1 && index != -1) {
            Object tag = listView.b(index).getTag();
            if (tag != null) {
                SerieListAdapter2.SerieViewHolder holder = (SerieListAdapter2.SerieViewHolder) tag;
                if (holder != null) {
                    holder.highLayer.setVisibility(View.INVISIBLE);
                    setupPlayerClick();
                    timerHandler.removeMessages(13);
                    timerHandler.sendEmptyMessage(13);
                }
            }
        }
    }

    /**
     * Shows the row's control layer and refreshes its episode labels for episodeIndex. In
     * fullscreen, the seek bar is also shown and wired to seekListener.
     */
    private void showItemControls(int index) {
        if (listView.getChildCount() >= 1 && index != -1) {
            Object tag = listView.b(index).getTag();
            if (tag != null) {
                SerieListAdapter2.SerieViewHolder holder = (SerieListAdapter2.SerieViewHolder) tag;
                if (holder != null) {
                    holder.highLayer.setVisibility(View.VISIBLE);
                    updateItemView(holder, episodeIndex);
                    if (fullscreen) {
                        holder.highSeekBar.setVisibility(View.VISIBLE);
                        holder.highSeekBar.setOnSeekBarChangeListener(seekListener);
                    }

                }
            }
        }
    }

    /**
     * 发送广播要求进入全屏
     */
    private void enterFullscreen() {
        // Sets fullscreen before sending, then broadcasts the fullscreen action with
        // FULLSCREEN_INTENT 1; exitFullscreen below sends 0. Nothing is sent once the activity is
        // gone.
        if (activityRef.get() != null) {
            fullscreen = true;
            Intent intent = new Intent("com.lorvotor.elementary.activity.NewTabMainActivityFULLORNOT");
            intent.putExtra("FULLSCREEN_INTENT", 1);
            LocalBroadcastManager.getInstance(activityRef.get()).sendBroadcast(intent);

        }
    }

    /**
     * 发送广播要求退出全屏
     */
    private void exitFullscreen() {
        if (activityRef.get() != null) {
            fullscreen = false;
            Intent intent = new Intent("com.lorvotor.elementary.activity.NewTabMainActivityFULLORNOT");
            intent.putExtra("FULLSCREEN_INTENT", 0);
            LocalBroadcastManager.getInstance(activityRef.get()).sendBroadcast(intent);
        }
    }

    /**
     * 检测网络状态：wifi下直接播放，移动网络或无网络时弹出提示
     */
    private void checkNetworkAndPlay() {
        // On Wi-Fi, playback is allowed. nextState becomes 576 if prevState carries the fullscreen
        // bit, or 64 otherwise, and prevState is rewritten as paused (832 or 320) when the player
        // can resume, or stopped (896 or 384) when it cannot. applyStateChange runs only if
        // nextState changed. Example: prevState 576, nextState 832, player in playback: the result
        // is 832 to 576, which starts the video.
        if (NetworkUtils.isWifiConnected(activityRef.get())) {
            networkOk = true;
            boolean preparePlay = false;
            // prevState & 0x200 is 512 only for the fullscreen codes, for example 576 & 512 = 512
            // while 320 & 512 = 0.
            if ((prevState & 0x200) == 512) {
                if (nextState != 576) {
                    nextState = 576;
                    preparePlay = true;
                }
            } else {
                if (nextState != 64) {
                    nextState = 64;
                    preparePlay = true;
                }
            }
            if (videoView != null && videoView.isInPlaybackState()) {
                if ((prevState & 0x200) == 512) {
                    prevState = 832;
                } else {
                    prevState = 320;
                }
            } else {
                if ((prevState & 0x200) == 512) {
                    prevState = 896;
                } else {
                    prevState = 384;
                }
            }
            if (preparePlay) {
                applyStateChange();
            }

        } else {
            // On mobile data, a warning dialog appears only when the stored preference equals 2
            // and no dialog is shown yet. Without any connection, a no-network dialog appears
            // once. Neither dialog can be cancelled; both answer through the NetworkAlertReceiver
            // registered here, and alertShown is cleared when Wi-Fi returns.
            if (NetworkUtils.isMobileConnected(activityRef.get()) && !alertShown) {
                if (SharedPrefsUtils.getInt(activityRef.get(), "TWOG_THREEG_FOURG_NOTIFICATION") == 2) {
                    Bundle args = new Bundle();
                    args.putString(
                            "INFO_TXT_ID",
                            "<font color=#e73849>当前为移动网络，会产生<p>流量费哦<img src=\"serice_icon_ku_normal\"/>，是否观看视频?</p></font>");
                    alertDialog = new NetworkAlertDialogFragment();
                    alertDialog.setArguments(args);
                    alertDialog.setCancelable(false);
                    alertDialog.show(getActivityFragmentManager(), "");
                    alertShown = true;
                    alertReceiver = new NetworkAlertReceiver();
                    IntentFilter filter = new IntentFilter("com.lorvotor.elementary.fragment.NetWorkAlertDialog");
                    LocalBroadcastManager.getInstance(activityRef.get()).registerReceiver(alertReceiver, filter);
                }
            } else {
                if (!alertShown) {
                    Bundle args = new Bundle();
                    args.putString(
                            "INFO_TXT_ID",
                            "<font color=#e73849>网络不给力<img src=\"serice_icon_daku_normal\"/>,<p>请检查网络设置</p></font>");
                    alertDialog = new NetworkAlertDialogFragment();
                    alertDialog.setArguments(args);
                    alertDialog.setCancelable(false);
                    alertDialog.show(getActivityFragmentManager(), "");

                    alertReceiver = new NetworkAlertReceiver();
                    IntentFilter filter = new IntentFilter("com.lorvotor.elementary.fragment.NetWorkAlertDialog");
                    LocalBroadcastManager.getInstance(activityRef.get()).registerReceiver(alertReceiver, filter);
                    alertShown = true;
                }
            }
        }
    }

    /**
     * Dialogs use the activity's support fragment manager, not this fragment's child manager.
     */
    private FragmentManager getActivityFragmentManager() {
        return activityRef.get().getSupportFragmentManager();
    }

    /**
     * Clears the static sharing flag however the share ends, so later pauses stop the player
     * again.
     */
    private final class ShareListener implements PlatformActionListener {

        @Override
        public void onComplete(Platform platform, int action,
                               HashMap<String, Object> result) {
            sharing = false;
        }

        @Override
        public void onError(Platform platform, int action, Throwable throwable) {
            throwable.printStackTrace();
            sharing = false;
        }

        @Override
        public void onCancel(Platform platform, int action) {
            sharing = false;
        }

    }

    /**
     * 分享对话框的选择结果
     */
    private final class ShareResultReceiver extends BroadcastReceiver {
        /**
         * Dismisses the share dialog and acts on RESULT_ID: 3 shares through ShareHelper, 1 and 2
         * build a WXWrapperHomeCell with type 0 or 1, and 0 unregisters this receiver. Other
         * values only dismiss.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if (shareDialog != null) {
                shareDialog.dismiss();
            }
            if (intent.getIntExtra("RESULT_ID", -1) == 3) {
                ShareHelper.shareVideo(activityRef.get(), shareInfo.serie, shareInfo.video, false, null, new ShareListener());
            } else if (intent.getIntExtra("RESULT_ID", -1) == 1) {
                //微信
                if (shareInfo != null) new WXWrapperHomeCell(Application.getInstance().getApplicationContext(), shareInfo, 0);
            } else if (intent.getIntExtra("RESULT_ID", -1) == 2) {
                //朋友圈
                if (shareInfo != null) new WXWrapperHomeCell(Application.getInstance().getApplicationContext(), shareInfo, 1);

            } else if (intent.getIntExtra("RESULT_ID", -1) == 0) {
                LocalBroadcastManager.getInstance(activityRef.get()).unregisterReceiver(shareResultReceiver);
            }
        }
    }

    /**
     * "分享"事件广播接收
     */
    private final class ShareReceiver extends BroadcastReceiver {
        /**
         * Stores the ShareInfo from the intent. If the config lists at least one home banner, it
         * shows the share dialog and registers its result receiver; otherwise it shares directly.
         * sharing is set so that onPause pauses rather than stops the player.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            // Both list pages are resumed at once; only the page on screen handles the share.
            if (!getUserVisibleHint()) return;
            shareInfo = intent.getParcelableExtra("KEY_4_SHARE");
            if (Application.getInstance().getJsonConfig().a_app_home_banners.size() > 0) {
                shareDialog = new ShareHintDialogFragment();
                shareDialog.show(getActivityFragmentManager(), "HDFenXiangDialog");
                shareResultReceiver = new ShareResultReceiver();
                IntentFilter filter = new IntentFilter("com.lorvotor.elementary.fragment.HDFenXiangDialog");
                LocalBroadcastManager.getInstance(activityRef.get()).registerReceiver(shareResultReceiver, filter);
            } else {
                ShareHelper.shareVideo(activityRef.get(), shareInfo.serie, shareInfo.video, false, null, new ShareListener());
            }
            sharing = true;
        }
    }

    /**
     * 网络监听事件
     */
    public final class NetworkStatusChangedListener extends BroadcastReceiver {
        /**
         * On mobile data with no dialog shown yet, playback is blocked. A playing fullscreen row
         * goes to 832 and runs the network check, which can show the dialog; any other playing row
         * is paused with 320. Reaching Wi-Fi clears alertShown, so a later switch to mobile warns
         * again.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if (NetworkUtils.isMobileConnected(activityRef.get()) && !alertShown) {
                networkOk = false;
                if (videoView != null && videoView.isInPlaybackState()) {
                    if ((prevState & 0x200) == 512) {
                        nextState = 832;
                        checkNetworkAndPlay();
                    } else {
                        nextState = 320;
                    }
                    applyStateChange();
                }
            }
            if (NetworkUtils.isWifiConnected(activityRef.get())) {
                alertShown = false;
            }
        }

    }

    /**
     * 网络提示对话框返回点击事件的广播接收
     */
    private final class NetworkAlertReceiver extends BroadcastReceiver {
        /**
         * Handles the dialog answer after dismissing it. RESULT_ID 0 continues: still on mobile
         * data, it sets the play code, rewrites prevState as checkNetworkAndPlay does and applies
         * it; otherwise it sets a stop code and opens the wireless settings with no state change.
         * 1 stops playback, and 2 unregisters this receiver. Example for 1: prevState 320 with the
         * player in playback goes from 320 to 384.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if (null != alertDialog) {
                alertDialog.dismiss();
            }
            if (intent.getIntExtra("RESULT_ID", -1) == 0) { // 继续
                if (NetworkUtils.isMobileConnected(activityRef.get())) {
                    networkOk = true;
                    if ((prevState & 0x200) == 512) {
                        nextState = 576;
                    } else {
                        nextState = 64;
                    }
                    if (videoView != null && videoView.isInPlaybackState()) {
                        if ((prevState & 0x200) == 512) {
                            prevState = 832;
                        } else {
                            prevState = 320;
                        }
                    } else if ((prevState & 0x200) == 512) {
                        prevState = 896;
                    } else {
                        prevState = 384;
                    }
                    applyStateChange();
                } else {
                    networkOk = false;
                    if ((prevState & 0x200) == 512) {
                        nextState = 896;
                    } else {
                        nextState = 384;
                    }
                    Intent i = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                    activityRef.get().startActivity(i);
                }
            } else if (intent.getIntExtra("RESULT_ID", -1) == 1) { // 取消

                networkOk = false;

                if ((prevState & 0x200) == 512) {
                    nextState = 896;
                } else {
                    nextState = 384;
                }
                if (videoView != null && videoView.isInPlaybackState()) {
                    if ((prevState & 0x200) == 512) {
                        prevState = 832;
                    } else {
                        prevState = 320;
                    }
                } else {
                    prevState = 384;
                }
                applyStateChange();
            } else if (intent.getIntExtra("RESULT_ID", -1) == 2) {
                LocalBroadcastManager.getInstance(activityRef.get()).unregisterReceiver(alertReceiver);
            }
        }
    }

    /**
     * Receives row taps and page changes. viewpager_select other than -1 and 1 pauses the playing
     * row, and 1 sets play for the current selection. Without it, a tap on the playing row resumes
     * it or switches episode, and a tap on another row plays that row from the episode of the sent
     * video. Any video not equal to video_one counts as episode 1.
     */
    private final class PlayerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            int index = intent.getIntExtra("KEY_4_PLAYER_POS", -1);
            clickedIndex = intent.getIntExtra("KEY_4_CLICK_POS", -1);
            int curVp = intent.getIntExtra("viewpager_select", -1);
            if ((curVp != -1) && (curVp != 1)) {
                selectedIndex = playingIndex;
                nextState = 320;
                applyStateChange();
            } else if (curVp == 1) {
                nextState = 64;
                applyStateChange();
            } else {
                Video videoLight = intent.getParcelableExtra("KEY_4_VIDEO");
                // 检查数据状态
                if (videoView == null) {
                    // Row taps are ignored until a player has been built.
                    return;
                }

                if (index == playingIndex) {
                    // 同一集
                    if (videoLight == null || ((videoLight.equals(holder.serie.video_one) ? 0 : 1) == episodeIndex)) {
                        selectedIndex = playingIndex;
                        if (fullscreen) {
                            nextState = 576;
                        } else {
                            nextState = 64;
                        }
                        applyStateChange();
                    }
                    // 不同集
                    else if ((videoLight.equals(holder.serie.video_one) ? 0 : 1) != episodeIndex) {
                        selectedIndex = playingIndex;
                        // Subtracts 256 when prevState is a pause or stop code. prevState 320 and
                        // nextState 320 give 320 - 256 = 64, which is play; with prevState 64 the
                        // bit is clear and nextState stays unchanged.
                        nextState -= (prevState & 0x100);
                        episodeIndex = (videoLight.equals(holder.serie.video_one)) ? 0
                                : 1;
                        resetPosition = true;
                        applyStateChange();
                    }
                } else {
                    // 切换到新的节目
                    selectedIndex = index;
                    nextState = 64;
                    episodeIndex = 0;
                    if (videoLight != null) {
                        Object tag = listView.b(selectedIndex).getTag();
                        if (tag != null) {
                            SerieListAdapter2.SerieViewHolder itemHolder = (SerieListAdapter2.SerieViewHolder) tag;
                            episodeIndex = (videoLight.equals(itemHolder.serie.video_one)) ? 0
                                    : 1;
                        }
                    }
                    applyStateChange();
                }
            }
        }

    }

    // 刷新的loader回调
    private class SeriesLoaderCallbacks implements
            LoaderManager.LoaderCallbacks {

        /**
         * Feeds the loader's rows into the list. onCreateLoader queries shown Series whose _id
         * appears in this loader id's config list, with loader 2 also ordered by Order_Sql, and
         * gives no loader for any other id. onLoaderReset empties the adapter.
         */
        @Override
        public void onLoadFinished(Loader loader, Object data) {
            loadSeriesList(loader, (List<Serie>) data);
        }

        @Override
        public Loader<List<Serie>> onCreateLoader(int id, Bundle bundle) {
            // The configured comma-separated id list is placed directly inside the IN clause.
            if (loaderId == 1) {
                return new ModelLoader<>(
                        activityRef.get(),
                        Serie.class,
                        new Select().from(Serie.class)
                                .where("show_type = ?", AvatarSizes.showFlags.get("SHOW"))
                                .and("_id in (" + Application.getInstance().getJsonConfig().phone_series + ")"), false);
            } else if (loaderId == 0) {
                return new ModelLoader<>(
                        activityRef.get(),
                        Serie.class,
                        new Select().from(Serie.class)
                                .where("show_type = ?", AvatarSizes.showFlags.get("SHOW"))
                                .and("_id in (" + Application.getInstance().getJsonConfig().popular_series + ")"), false);
            } else if (loaderId == 2) {
                return new ModelLoader<>(
                        activityRef.get(),
                        Serie.class,
                        new Select().from(Serie.class)
                                .where("show_type = ?", AvatarSizes.showFlags.get("SHOW"))
                                .and("_id in (" + Application.getInstance().getJsonConfig().sports_series + ")")
                                .orderBy(orderSql), false);
            }
            return null;
        }

        @Override
        public void onLoaderReset(Loader lader) {
            adapter.clear();
        }

        public void loadSeriesList(Loader<List<Serie>> loader,
                                   List<Serie> data) {
            // Null or empty deliveries are ignored and leave the list as it was. Otherwise the
            // previous rows go to oldSeries, the new rows are sorted, and loadAction decides how
            // the adapter is updated; afterwards a visible page starts playback 500 ms later.
            if (data != null && data.size() > 0) {
                // 用新数据替换旧数据
                oldSeries.clear();
                oldSeries.addAll(seriesList);
                seriesList.clear();
                seriesList.addAll(data);
                // Series has no order columns: the rows follow the configured id list.
                Collections.sort(seriesList, new Comparator<Serie>() {
                    @Override
                    public int compare(Serie lhs, Serie rhs) {
                        // Example: ids 7,3,9 and rows 3, 9, 7 sort to 7, 3, 9. A row whose id is
                        // not listed gets index -1 and sorts first.
                        return Arrays.asList(seriesIds).indexOf(String.valueOf(lhs.id)) - Arrays.asList(seriesIds).indexOf(String.valueOf(rhs.id));
                    }
                });
                if (loadAction == 20) { // 刷新动作
                    // Refresh shows rows 0 up to the current page end: pageIndex 1 with 33 rows
                    // shows all 33, and pageIndex 0 shows 20.
                    adapter.replaceSeries(seriesList.subList(
                            0,
                            seriesList.size() < clampPageEnd(pageIndex,
                                    seriesList.size()) ? seriesList.size()
                                    : clampPageEnd(pageIndex, seriesList.size())));
                    finishLoading();
                } else if (loadAction == 21) { // 加载更多
                    // 是否还有更多数据
                    if (getPageEnd(pageIndex + 1) <= seriesList.size()) {
                        // pageIndex 0 with 45 rows: 40 <= 45, so rows 20 up to 40 are added and
                        // pageIndex becomes 1. The next time, 60 > 45, so rows 40 up to 45 are
                        // added and pageIndex stays 1.
                        adapter.addSeries(seriesList.subList(getPageEnd(pageIndex),
                                getPageEnd(pageIndex + 1)));
                        // 设置页数
                        pageIndex++;
                        finishLoading();
                    } else { // 取出剩下的元素
                        adapter.addSeries(seriesList.subList(clampPageEnd(pageIndex, seriesList.size()),
                                seriesList.size()));
                        finishLoading();
                    }
                } else {
                    if (loadAction == 22) { // 初始化动作
                        // The initial load replaces the adapter rows only when the sorted rows
                        // differ from the previous delivery under List.equals. A resume that
                        // delivers equal rows therefore leaves the list as it is.
                        if (!oldSeries.equals(seriesList)) {
                            adapter.replaceSeries(seriesList
                                    .subList(
                                            0,
                                            seriesList.size() > clampPageEnd(
                                                    pageIndex,
                                                    seriesList.size()) ? clampPageEnd(
                                                    pageIndex, seriesList.size())
                                                    : seriesList.size()));
                            if (seriesList.size() > 0) {
                                listView.k();
                            }
                        }
                    }
                }
                // The state change reuses the current selectedIndex. It runs after 500 ms, and
                // only if the fragment is visible when the data arrives.
                nextState = 64;
                if (isVisible()) {
                    uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            applyStateChange();
                        }
                    }, 500);
                }
            }
        }
    }

    /**
     * Single callback through which videoCallbackHandler passes a parsed video to the player
     * builder.
     */
    private interface VideoCallback {
        void onVideo(JsonVideo jsonVideo);
    }

}
