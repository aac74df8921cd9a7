/*
 * Plays one episode at a time inside a retained fragment. A local broadcast delivers the chosen
 * Video, and the fragment waits until both that video and a network confirmation have arrived. It
 * then fetches the video record, saves a watch record and hands the returned URL to a prepared
 * TextureVideoView. Player callbacks move playerState and lastState through setPlayState, while
 * progressHandler redraws the seek bar each second and hides the controls after three seconds. The
 * serie bar fills in once the view exists and a serie is restored, and share, episode, next and
 * fullscreen requests go to the host activity as local broadcasts.
 */
package com.lorvotor.elementary.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Delete;
import com.activeandroid.query.From;
import com.activeandroid.query.Select;
import com.lorvotor.elementary.ApiManager.ApiCalls;
import com.lorvotor.elementary.ApiManager.ApiBase.ApiCallback;
import com.lorvotor.elementary.R;
import com.lorvotor.elementary.activity.Application;
import com.lorvotor.elementary.api.ApiUrls;
import com.lorvotor.elementary.db.ModelLoader2;
import com.lorvotor.elementary.db.ModelTask;
import com.lorvotor.elementary.jpush.JPushUtils;
import com.lorvotor.elementary.media.player.IMediaPlayer;
import com.lorvotor.elementary.media.video.TextureVideoView;
import com.lorvotor.elementary.model.Follow;
import com.lorvotor.elementary.model.Serie;
import com.lorvotor.elementary.model.Video;
import com.lorvotor.elementary.model.WatchRecord;
import com.lorvotor.elementary.modelAdapter.JsonVideo;
import com.lorvotor.elementary.utils.AppContextHolder;
import com.lorvotor.elementary.utils.DeviceUtils;
import com.lorvotor.elementary.utils.LogUtils;
import com.lorvotor.elementary.utils.SharedPrefsUtils;
import com.lorvotor.elementary.utils.WeakHandler;
import com.lorvotor.elementary.utils.net.NetworkUtils;
import com.lorvotor.elementary.utils.net.ResponseCallback;
import com.lorvotor.elementary.utils.net.UrlValidator;
import com.lorvotor.elementary.utils.task.CallbackTask;
import com.lorvotor.elementary.utils.task.ResultCallback;
import com.lorvotor.elementary.utils.task.TaskFunction;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;

import org.apache.commons.lang3.time.DateFormatUtils;
import org.apache.http.Header;

public class MediaPlayerFragment extends Fragment {
    private static final String TAG = "com.lorvotor.elementary.fragment.MediaPlayerFragment";
    /**
     * What codes for the three WeakHandler instances below; each handler only reacts to its own
     * codes, so the values only need to be distinct within one handler.
     */
    private static final int MSG_HIDE_CONTROLS = 11;
    private static final int MSG_UPDATE_PROGRESS = 12;
    private static final int MSG_VIDEO_CHANGED = 20;
    private static final int MSG_NETWORK_CHECKED = 23;
    /**
     * Loader id passed to initLoader once the serie bar is ready; it must stay unique within this
     * fragment's LoaderManager.
     */
    private static final int LOADER_FOLLOW = 5;
    //  player states
    private static final int ERROR = -1;
    private static final int IDLE = 0;
    private static final int BUFFERING = 1;
    private static final int PREPARED = 2;
    private static final int PLAYING = 3;
    private static final int PAUSED = 4;
    private static final int STOPPED = 5;
    /**
     * Written by systemUiVisibilityChangeListener and read by updateFullscreenState to decide the
     * bar paddings in fullscreen.
     */
    private int systemUiVisibility;   //  last reported system UI visibility flags
    private View rootView;
    private View playArea;
    private View serieBar;
    private View loadingView;
    private View bottomControlBar;
    private View followAnchor;
    private View shareAnchor;
    private View selectEpisodeAnchor;
    private TextureVideoView videoView;
    private LinearLayout videoShell;
    private TextView fullscreenTitle;
    private TextView followCount;
    private TextView shareCount;
    private TextView episodeCount;
    private TextView timeOfNowText;
    private TextView leftTimeText;
    private SeekBar seekBar;
    private ImageView playPauseButton;
    private ImageView fullscreenButton;
    private ImageView selectEpisodeButton;
    private ImageView shareButton;
    private ImageView backButton;
    private ImageView nextButton;
    private ImageView followImage;
    /**
     * Captured once in onCreateView and reused by adjustVideoSize, which rewrites its width to the
     * screen width and reapplies it to bottomControlBar.
     */
    private ViewGroup.LayoutParams bottomControlBarParams;
    private AudioManager audioManager;
    /**
     * Re-created in both onCreate and onCreateView, because the instance is retained across
     * activity re-creation and must point at the current activity.
     */
    private WeakReference<FragmentActivity> activityRef;
    private Video currentVideo;
    /**
     * True while the overlay controls are visible; showControlsFor and hideControls flip it, and
     * the touch listener on the video uses it to toggle.
     */
    private boolean controlsShowing;
    private boolean resumed;
    private boolean prepared;
    /**
     * Set while the user drags the seek bar so that updateProgress stops writing positions that
     * would fight the finger.
     */
    private boolean trackingTouch;
    private int playerState = MediaPlayerFragment.IDLE;
    private int lastState = MediaPlayerFragment.IDLE;
    /**
     * Last buffering percentage (0 to 100) from the player; updateProgress scales it by 10 onto
     * the 0 to 1000 seek bar range.
     */
    private int bufferPercent;
    /**
     * The action that VideoChangeReceiver listens for; it is registered in onResume and
     * unregistered in onDestroyView.
     */
    private final IntentFilter videoChangeFilter = new IntentFilter("com.lorvotor.elementary.fragment.MediaPlayerFragment");
    private final View.OnClickListener playPauseListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            togglePlayPause();
            showControls();
        }
    };
    /**
     * One debounce timestamp shared by the share, next, episode and fullscreen buttons, so a tap
     * on any of them blocks the others for the same window.
     */
    private long lastClickTime;
    /**
     * Duration in milliseconds cached by updateProgress; onStopTrackingTouch needs it to turn the
     * bar position back into a time.
     */
    private long videoDuration;
    private final VideoChangeReceiver videoChangeReceiver = new VideoChangeReceiver();
    /**
     * Always false, so the setStreamMute call after a seek always unmutes the music stream.
     */
    private final boolean mute = false;
    private final SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Stopping progress messages while dragging keeps the handler from moving the thumb
            // under the finger.
            trackingTouch = true;
            showControls();
            progressHandler.removeMessages(MSG_UPDATE_PROGRESS);
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // The bar runs 0 to 1000, so the target time is duration times progress over 1000,
            // computed in long. Example: duration 120000 ms and progress 250 give 120000 * 250 /
            // 1000 = 30000 ms.
            videoView.seekTo(videoDuration * (long) seekBar.getProgress() / 1000L);
            showControls();
            progressHandler.removeMessages(MSG_UPDATE_PROGRESS);
            audioManager.setStreamMute(AudioManager.STREAM_MUSIC, mute);
            trackingTouch = false;
            // Progress updates resume one second later, after the seek has had time to move the
            // reported position.
            progressHandler.sendEmptyMessageDelayed(MSG_UPDATE_PROGRESS, 1000L);
        }

    };
    private final int MSG_VIEW_CREATED = 86;
    private final int MSG_SERIE_RESTORED = 120;
    public boolean fullscreen = false;
    /**
     * Keeps the last system UI visibility flags and shows the controls again in landscape.
     */
    private final View.OnSystemUiVisibilityChangeListener systemUiVisibilityChangeListener = new View.OnSystemUiVisibilityChangeListener() {
        @Override
        public void onSystemUiVisibilityChange(int visibility) {
            systemUiVisibility = visibility;
            if (getResources().getConfiguration().orientation
                    == Configuration.ORIENTATION_LANDSCAPE) {
                if ((visibility & View.SYSTEM_UI_FLAG_VISIBLE) == View.SYSTEM_UI_FLAG_VISIBLE) {
                    showControls();
                } else if ((visibility & View.SYSTEM_UI_FLAG_LOW_PROFILE) == View.SYSTEM_UI_FLAG_LOW_PROFILE) {
                    showControls();
                } else if ((visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) {
                    showControls();
                }
            }
        }
    };
    /**
     * Drives the overlay: MSG_UPDATE_PROGRESS redraws the bar and reschedules itself only while
     * controls show and no drag is active, and MSG_HIDE_CONTROLS is the delayed hide sent by
     * showControlsFor.
     */
    private final WeakHandler progressHandler = new WeakHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_UPDATE_PROGRESS:
                    long pos = updateProgress();
                    if (!trackingTouch && controlsShowing) {
                        // The delay lines the next tick up with the next whole second of playback.
                        // Example: pos 12345 gives 12345 % 1000 = 345, so the next update comes
                        // after 655 ms.
                        progressHandler.sendEmptyMessageDelayed(MSG_UPDATE_PROGRESS, 1000 - (pos % 1000));
                        updatePlayPauseButton();
                    }
                    break;
                case MSG_HIDE_CONTROLS:
                    hideControls();
            }
            return true;
        }
    });
    /**
     * Together with networkConfirmed this forms a two-flag gate in videoHandler; the fetch runs
     * only when both are true, in whichever order they arrive.
     */
    private boolean videoChanged = false;
    private boolean bufferedOnce = false;  // 当前视频确定播放后 精确到该视频一次
    private boolean playToastShown = false;  // 为当前的视频打印出 播放toast 用一次
    /**
     * The share, next and episode listeners do not act themselves; after the debounce they send a
     * local broadcast to the host activity carrying a code under the key MediaPlayerFragment: 4
     * for share, 6 for next, 5 for episode selection.
     */
    private final View.OnClickListener shareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Stops parent views from taking the touch as a scroll, so the tap reaches this
            // button.
            v.getParent().requestDisallowInterceptTouchEvent(true);
            // A second tap within 300 ms of any debounced button is dropped.
            if (SystemClock.elapsedRealtime() - lastClickTime < 300) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();
            if (activityRef != null && activityRef.get() != null) {
                Intent intent = new Intent("com.lorvotor.elementary.activity.FeedFlowActivity");
                intent.putExtra("MediaPlayerFragment", 4);
                LocalBroadcastManager.getInstance(activityRef.get()).sendBroadcast(intent);
            }
        }
    };
    private final View.OnClickListener nextClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            v.getParent().requestDisallowInterceptTouchEvent(true);
            if (SystemClock.elapsedRealtime() - lastClickTime < 300) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();
            if (activityRef != null && activityRef.get() != null) {
                Intent intent = new Intent("com.lorvotor.elementary.activity.FeedFlowActivity");
                intent.putExtra("MediaPlayerFragment", 6);
                LocalBroadcastManager.getInstance(activityRef.get()).sendBroadcast(intent);
            }
        }
    };
    private final View.OnClickListener selectEpisodeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            v.getParent().requestDisallowInterceptTouchEvent(true);
            if (SystemClock.elapsedRealtime() - lastClickTime < 300) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();
            if (activityRef != null && activityRef.get() != null) {
                Intent intent = new Intent("com.lorvotor.elementary.activity.FeedFlowActivity").putExtra("MediaPlayerFragment", 5);
                LocalBroadcastManager.getInstance(activityRef.get()).sendBroadcast(intent);
            }
        }
    };
    private boolean networkConfirmed = false; //mobile network stupid alert
    /**
     * Handles MSG_VIDEO_CHANGED from VideoChangeReceiver and MSG_NETWORK_CHECKED from checkNetwork
     * or the mobile-network dialog. Each message sets its own flag, and the shared check below
     * starts the fetch only once both flags are true.
     */
    private final WeakHandler videoHandler = new WeakHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_VIDEO_CHANGED:
                    videoChanged = true;
                    break;
                case MSG_NETWORK_CHECKED:
                    networkConfirmed = true;
                    break;
            }
            if (videoChanged && networkConfirmed) {
                // Requests the video record for currentVideo with the session access token;
                // getWithCache may answer from a cached copy. Both success and onError feed
                // onVideoResponse, which separates error bodies by their text.
                Application.getInstance().getWithCache(ApiUrls.videoUrl(String.valueOf(currentVideo.id),
                        Application.getInstance().getSession().access_token),
                        new ResponseCallback() {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, @NonNull String responseString) {
                                onVideoResponse(responseString);
                            }

                            @Override
                            public void onError(@NonNull String reason) {
                                onVideoResponse(reason);
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers,
                                                  @Nullable String responseString, Throwable throwable) {
                                // A transport failure only shows a toast; videoChanged stays true,
                                // so the fetch runs again on the next network-checked message.
                                if (activityRef != null && activityRef.get() != null) {
                                    Toast.makeText(activityRef.get(), "无可用的视频数据", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
            }
            return true;
        }
    });
    private String videoPath;
    private boolean networkDialogShown = false;  //network stupid dialog
    private boolean networkAlertShown = false;  //no network alert
    /**
     * Filled by restoreState from the KEY_4_SERIE parcelable; the follow loader, the counts and
     * the playing toast all read it.
     */
    private Serie serie; // 专辑，从 Bundle 中取得
    /**
     * Separate from lastClickTime so the back button has its own 500 ms debounce and is not
     * blocked by the other buttons.
     */
    private long lastBackClickTime; // 用于 TOP BAR 中 返回 键
    private StupidNetworkReceiver stupidNetworkReceiver; // 移动网络确认
    private MobileNetworkAlertDialog mobileNetworkDialog; // 移动网络 确认
    private NetworkAlertDialogFragment networkAlertDialog; //    网络问题确认
    private NetWorkAlertReceiver netWorkAlertReceiver; //   网络 问题确认 BroadcastReceiver
    private ConnectivityReceiver connectivityReceiver; // 判断网络类型 该用哪个 确认
    private IntentFilter connectivityFilter;
    /**
     * Gate flags for serieHandler: the serie bar is filled only after both onCreateView has found
     * its views and restoreState has produced a serie.
     */
    private boolean viewCreated, serieRestored;
    private FollowLoaderCallbacks followLoaderCallbacks;
    /**
     * The same two-flag gate as videoHandler, for the serie bar. Whichever of MSG_VIEW_CREATED and
     * MSG_SERIE_RESTORED comes second fills the follow, share and episode counts and starts the
     * follow loader. The text views are null-checked because a message can arrive before the views
     * exist.
     */
    private final WeakHandler serieHandler = new WeakHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_VIEW_CREATED:
                    viewCreated = true;
                    break;
                case MSG_SERIE_RESTORED:
                    serieRestored = true;
                    break;
            }
            if (viewCreated && serieRestored && serie != null) {
                if (followCount != null) {
                    followCount.setText(String.valueOf(serie.follows_count));
                }
                if (shareCount != null) {
                    shareCount.setText(String.valueOf(serie.serie_share_count));
                }
                if (episodeCount != null) {
                    episodeCount.setText(String.valueOf(serie.online_videos_count));
                }
                // initLoader reuses an existing loader with this id rather than creating a second
                // one, so repeated messages do not stack loaders.
                getLoaderManager().initLoader(LOADER_FOLLOW, null, followLoaderCallbacks);
            }
            return true;
        }
    });

    private AlertDialogFragment alertDialog;
    private AlertDialogReceiver alertDialogReceiver;

    private LinearLayout topBar;

    /**
     * Any response text that contains "error" is treated as a failure, logged and reported by
     * toast. Everything else is parsed as a JsonVideo. A locked video stops with a toast. A video
     * with a URL records a watch record on the thread pool, then prepares playback. A missing URL
     * ends in a toast.
     */
    private void onVideoResponse(@NonNull String responseString) {
        if (responseString.contains("error")) {
            LogUtils.debug(TAG, responseString);
            if (activityRef != null && activityRef.get() != null) {
                Toast.makeText(activityRef.get(), "视频数据有误，无法播放", Toast.LENGTH_SHORT).show();
            }
        } else {
            Gson gson = new Gson();
            Type type = new TypeToken<JsonVideo>() {
            }.getType();
            JsonVideo jsonVideo = (JsonVideo) gson.fromJson(responseString, type);


            if (!jsonVideo.can_play_video) {
                if (activityRef != null && activityRef.get() != null) {
                    Toast.makeText(activityRef.get(), "该视频需要解锁", Toast.LENGTH_SHORT).show();
                }
                return;
            }


            if (jsonVideo.getVideoUrl() != null) {
                //  save the watch_record
                CallbackTask<WatchRecord, Void> saveTask = new CallbackTask<>(new TaskFunction<WatchRecord, Void>() {
                    @Override
                    public Void process(WatchRecord... watchRecords) {
                        if (watchRecords != null && watchRecords.length > 0) {
                            watchRecords[0].update();
                        }
                        return null;
                    }
                }, null);

                WatchRecord watchRecord = new WatchRecord(currentVideo.id, currentVideo.serie_id);

                saveTask.executeOnExecutor(Application.getInstance().getThreadPool(), watchRecord);


                // Playback is set up only while the activity is still reachable, because the view
                // and the toast both need it.
                if (activityRef != null && activityRef.get() != null) {
                    videoPath = jsonVideo.getVideoUrl();
                    // Clearing the flag closes the gate, so later network messages alone do not
                    // fetch again until a new video arrives.
                    videoChanged = false;
                    // A view that already has a different source is replaced with a fresh
                    // TextureVideoView before preparing. A view with no source yet, or with the
                    // same URL, is prepared in place.
                    if (videoView != null && videoView.getDataSource() != null && !videoView.getDataSource().equals(jsonVideo.getVideoUrl())) {
                        createVideoView();
                        prepareVideo();
                        LogUtils.debug(TAG, "current video: " + currentVideo.episode);
                        adjustVideoSize(16, 9, playArea);
                    } else {
                        prepareVideo();
                        LogUtils.debug(TAG, "current video: " + currentVideo.episode);
                        adjustVideoSize(16, 9, playArea);
                    }

                    // Re-arms the one-time playing toast so the first onInfo of the new video
                    // shows it.
                    playToastShown = false;
                }
            } else {
                if (activityRef != null && activityRef.get() != null) {
                    Toast.makeText(activityRef.get(), "视频有误", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Reads the platform dimen navigation_bar_height in pixels, or returns 0 when the resource id
     * lookup fails.
     */
    private int getNavigationBarHeight(@NonNull Context context) {
        int result = 0;
        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier("navigation_bar_height",
                "dimen", "android");
        if (resourceId > 0) {
            result = resources.getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Called from outside with a bundle that may carry a Serie under KEY_4_SERIE; a found serie
     * sends MSG_SERIE_RESTORED, with any queued copy removed first so only one is pending.
     */
    public final void restoreState(@Nullable Bundle state) {
        if (state != null) {
            serie = state.getParcelable("KEY_4_SERIE");
            if (serie != null) {
                serieHandler.removeMessages(MSG_SERIE_RESTORED);
                serieHandler.sendEmptyMessage(MSG_SERIE_RESTORED);
            }
        }
    }

    /**
     * Retaining the instance keeps the player flags, the current video and the network
     * confirmation across configuration changes. The receivers and the connectivity filter are
     * built once here and reused by every onResume and onPause pair.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        LogUtils.debug(TAG, Thread.currentThread().getStackTrace()[2].getMethodName());
        activityRef = new WeakReference<>(getActivity());
        if (activityRef != null && activityRef.get() != null) {
            audioManager = (AudioManager) activityRef.get().getSystemService(Context.AUDIO_SERVICE);
        }
        followLoaderCallbacks = new FollowLoaderCallbacks();
        connectivityReceiver = new ConnectivityReceiver();
        connectivityFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
    }

    /**
     * Looks up the serie bar views and makes the larger share and episode areas forward taps to
     * their buttons, so the buttons' debounce and broadcast logic also applies to taps on the
     * area.
     */
    private void initSerieBar() {
        serieBar = rootView.findViewById(R.id.fragment_mediaplayer_bar);
        followAnchor = serieBar.findViewById(R.id.fragment_mediaplayer_zhui_anchor);
        followImage = (ImageView) serieBar.findViewById(R.id.fragment_mediaplayer_zhui_img);
        followCount = (TextView) serieBar.findViewById(R.id.fragment_mediaplayer_zhui_count);
        shareAnchor = serieBar.findViewById(R.id.fragment_mediaplayer_odd_share_anchor);
        shareCount = (TextView) serieBar.findViewById(R.id.fragment_mediaplayer_odd_share_count);
        selectEpisodeAnchor = serieBar.findViewById(R.id.fragment_mediaplayer_odd_select_episode_anchor);
        episodeCount = (TextView) serieBar.findViewById(R.id.fragment_mediaplayer_episode_count);

        // 当用户点击整个区域的时候，分享区域时会触发高亮与分享函数
        shareAnchor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareButton.performClick();
            }
        });

        // 当用户点击整个区域的时候，选集区域会触发高亮与选集函数
        selectEpisodeAnchor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.setAnimation(AnimationUtils.loadAnimation(activityRef.get(), R.anim.anim_alpha));
                selectEpisodeButton.performClick();
            }
        });
    }

    /**
     * Sends the follow request only when a network is connected; otherwise it shows a toast. On
     * success the returned Follow is stored in an ActiveAndroid transaction, then the push tags
     * are rebuilt from all followed serie ids and saved under JPUSH_TAG.
     */
    private void followSerie(int serieId) {
        if (NetworkUtils.isConnected(activityRef.get())) {
            ApiCalls.followSerie(String.valueOf(serieId), new ApiCallback() {
                @Override
                public void onSuccess(Object result) {
                    final Follow follow = (Follow) result;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            ActiveAndroid.beginTransaction();
                            follow.update();
                            ActiveAndroid.setTransactionSuccessful();
                            ActiveAndroid.endTransaction();
                            //  explicitly refresh the tags.
                            String newTag = JPushUtils.buildTags(Follow.all_followable_serie_ids());
                            //  save the new TAG to sharedpreferences
                            SharedPrefsUtils.putString(Application.getInstance().getApplicationContext(), "JPUSH_TAG", newTag);
                        }
                    }).run();
                    if (activityRef != null && activityRef.get() != null) {
                        // The new count is derived from the text on screen: a label showing 12
                        // becomes 13. Integer.valueOf throws if the label is not a plain number.
                        int currentFollowCount = Integer.valueOf(followCount.getText().toString());
                        followCount.setText(String.valueOf(currentFollowCount + 1));
                        Toast.makeText(activityRef.get(), "追剧成功", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onHttpError(int statusCode) {

                }

                @Override
                public void onComplete() {

                }

                @Override
                public void onNetworkError() {

                }
            });
        } else {
            if (activityRef != null && activityRef.get() != null) {
                Toast.makeText(activityRef.get(), R.string.no_available_network, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Unfollowing takes two steps. A ModelTask first loads the local Follow row for this account
     * and serie on the thread pool, then a DELETE is sent for that row's id. A null row means
     * nothing is sent.
     */
    private void unfollowSerie(int serieId) {
        if (NetworkUtils.isConnected(activityRef.get())) {
            ModelTask<Follow> task = new ModelTask<>(activityRef.get(), new ResultCallback<Follow>() {
                @Override
                public void onResult(final Follow follow) {
                    if (follow != null) {
                        Application.getInstance().delete(ApiUrls.followsUrl(String.valueOf(follow.id),
                                Application.getInstance().getSession().access_token),
                                new AsyncHttpResponseHandler() {
                                    @Override
                                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                        String responseString = new String(responseBody);
                                        LogUtils.debug(TAG, responseString);
                                        // Only a response body containing "success" removes the
                                        // local row, rebuilds and stores the push tags, and lowers
                                        // the shown count by one; any other body is only logged.
                                        if (responseString.contains("success")) {
                                            //  delete activeandroid
                                            new Thread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    new Delete().from(Follow.class).where("_id = ?", follow.id)
                                                            .execute();
                                                    //  explicitly refresh the tags.
                                                    String newTag = JPushUtils.buildTags(Follow.all_followable_serie_ids());
                                                    //  save the new TAG to sharedpreferences
                                                    SharedPrefsUtils.putString(Application.getInstance().getApplicationContext(), "JPUSH_TAG", newTag);
                                                    int currentFollowCount = Integer.valueOf(followCount.getText().toString());
                                                    followCount.setText(String.valueOf(currentFollowCount - 1));
                                                    Toast.makeText(activityRef.get(), "成功取消追剧", Toast.LENGTH_SHORT).show();
                                                }
                                            }).run();
                                        } else {
                                            LogUtils.debug(TAG, "del_follow failure");
                                        }
                                    }

                                    @Override
                                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                        if (activityRef != null && activityRef.get() != null) {
                                            Toast.makeText(activityRef.get(), "操作失败", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });
                    }
                }
            });

            // Matches a Follow by followable type Serie, the given serie id and the session
            // account id, the same filter the follow loader uses.
            From query = new Select().from(Follow.class)
                    .where("followable_type = ?", "Serie")
                    .where("followable_id = ?", serieId)
                    .where("account_id = ?", Application.getInstance().getSession().accountid);

            task.executeOnExecutor(Application.getInstance().getThreadPool(), query);
        } else {
            Toast.makeText(activityRef.get(), R.string.no_available_network, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * @param inflater           inflater
     * @param container          container
     * @param savedInstanceState bundle
     * @return View instance
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Refreshed because a retained fragment gets a new activity after re-creation.
        activityRef = new WeakReference<>(getActivity());
        // Inflating with a null parent means the root view takes no layout params from a
        // container.
        rootView = inflater.inflate(R.layout.fragment_mediaplayer, null, false);
        playArea = rootView.findViewById(R.id.fragment_mediaplayer_play_area);
        // Sizes the play area to 16:9 against the current screen before any video is known.
        adjustVideoSize(16, 9, playArea);

        rootView.setBackgroundColor(Color.BLACK);
        topBar = (LinearLayout) rootView.findViewById(R.id.fragment_mediaplayer_top_bar);
        //  lookup texture of loading
        loadingView = rootView.findViewById(R.id.fragment_mediaplayer_loading);
        //  lookup texture video

        videoShell = (LinearLayout) rootView.findViewById(R.id.mediaplayer_shell);

        // lookup video controller
        seekBar = (SeekBar) rootView.findViewById(R.id.fragment_mediaplayer_seekbar);
        playPauseButton = (ImageView) rootView.findViewById(R.id.fragment_mediaplayer_play_pause);
        timeOfNowText = (TextView) rootView.findViewById(R.id.fragment_mediaplayer_time_of_now);
        leftTimeText = (TextView) rootView.findViewById(R.id.fragment_mediaplayer_left_time);
        fullscreenButton = (ImageView) rootView.findViewById(R.id.fragment_mediaplayer_fullscreen);

        bottomControlBar = rootView.findViewById(R.id.fragment_mediaplayer_bottom_ctrl_bar);

        // The bottom bar's params are kept so adjustVideoSize can change the width later without
        // looking them up again.
        bottomControlBarParams = bottomControlBar.getLayoutParams();

        selectEpisodeButton = (ImageView) rootView.findViewById(R.id.fragment_mediaplayer_select_episode);
        shareButton = (ImageView) rootView.findViewById(R.id.fragment_mediaplayer_share);
        nextButton = (ImageView) rootView.findViewById(R.id.fragment_mediaplayer_next);
        backButton = (ImageView) rootView.findViewById(R.id.fragment_mediaplayer_back);
        fullscreenTitle = (TextView) rootView.findViewById(R.id.fullscreen_back_title);
        shareButton.setOnClickListener(shareClickListener);
        selectEpisodeButton.setOnClickListener(selectEpisodeClickListener);
        nextButton.setOnClickListener(nextClickListener);

        playPauseButton.setOnClickListener(playPauseListener);

        seekBar.setOnSeekBarChangeListener(seekBarChangeListener);

        // The first TextureVideoView is built here; onVideoResponse may later replace it when the
        // source URL changes.
        createVideoView();

        fullscreenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                // The fullscreen button uses a one-second window, longer than the other buttons,
                // and only sets lastClickTime when the tap is accepted.
                if ((SystemClock.elapsedRealtime() - lastClickTime) >= 1000) {
                    lastClickTime = SystemClock.elapsedRealtime();
                    toggleFullscreen();
                }
            }
        });


        initSerieBar();
        // Announces that the serie bar views exist; if restoreState already ran, this message
        // fills the bar.
        serieHandler.removeMessages(MSG_VIEW_CREATED);
        serieHandler.sendEmptyMessage(MSG_VIEW_CREATED);

        return rootView;
    }

    private int getDimenSizeByName(@NonNull String name) {
        int dimenSize = 0;
        int resourceId = getResources().getIdentifier(name, "dimen", "android");
        if (resourceId > 0) {
            dimenSize = getResources().getDimensionPixelSize(resourceId);
        }
        return dimenSize;
    }

    /**
     * Detaches any previous video view from its parent, then builds a new one that fills the width
     * of videoShell. The new view consumes every touch and uses only ACTION_DOWN to toggle the
     * controls.
     */
    private void createVideoView() {
        if (videoView != null && videoView.getParent() != null) {
            ((ViewGroup) videoView.getParent()).removeView(videoView);
        }

        if (activityRef != null && activityRef.get() != null) {
            videoView = new TextureVideoView(activityRef.get());
            ViewGroup.LayoutParams textureVideoParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            videoView.setLayoutParams(textureVideoParams);
            videoShell.addView(videoView);
            // Track system UI visibility changes on devices that need it
            if (DeviceUtils.needsNavigationBarFix(activityRef.get())) {
                activityRef.get().getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(systemUiVisibilityChangeListener);
            }
            videoView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            if (controlsShowing) {
                                hideControls();
                            } else {
                                showControls();
                            }
                            break;
                    }
                    return true;
                }
            });

        }
    }

    /**
     * On resume the back button is rebound with a fresh debounce time, a player that is in a
     * playback state is restarted, the video-change receiver is registered, and the network is
     * checked. The network check may open the gate for the pending fetch.
     */
    @Override
    public void onResume() {
        super.onResume();

        // The connectivity receiver is registered here and released in onPause, so each resume
        // and pause pair stays balanced. EventBus is only posted to (this class has no onEvent).

        getActivity().registerReceiver(connectivityReceiver, connectivityFilter);

        // Reset so the first back tap after resuming is never swallowed by the 500 ms window.
        lastBackClickTime = 0;
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                if (activityRef != null && activityRef.get() != null) {
                    v.setAnimation(AnimationUtils.loadAnimation(activityRef.get(), R.anim.anim_alpha));
                    if (SystemClock.elapsedRealtime() - lastBackClickTime < 500) {
                        return;
                    }
                    lastBackClickTime = SystemClock.elapsedRealtime();
                    // The back action is not handled here; it is posted on the default EventBus
                    // along with whether the player is fullscreen.
                    EventBus.getDefault().post(new BACK_BUTTON_ACTION_Event(fullscreen));
                }
            }
        });

        // After onPause has set PAUSED this check passes, so playback starts again; ERROR, IDLE or
        // a destroyed view skip the restart.
        if (isInPlaybackState()) {
            videoView.start();
            setPlayState(MediaPlayerFragment.PLAYING, MediaPlayerFragment.PLAYING);
        }
        LocalBroadcastManager.getInstance(activityRef.get()).registerReceiver(videoChangeReceiver, videoChangeFilter);
        resumed = true;

        checkNetwork();
    }

    /**
     * Wi-Fi confirms at once. On mobile a dialog is shown only when the stored preference is 2 and
     * no dialog was shown yet. Any other preference value (the user chose not to be asked again)
     * confirms at once. Without
     * a network an alert is shown, also at most once. networkDialogShown is cleared only in
     * onDestroy.
     */
    private void checkNetwork() {
        //  监听 网络 变化
        if (NetworkUtils.isWifiConnected(activityRef.get())) {
            // Wi-Fi needs no confirmation, so the network flag of videoHandler's gate is set at
            // once.
            videoHandler.removeMessages(MSG_NETWORK_CHECKED);
            videoHandler.sendEmptyMessage(MSG_NETWORK_CHECKED);
        } else if (NetworkUtils.isMobileConnected(activityRef.get()) && !networkDialogShown) {
            // Only the stored value 2 asks again. StupidNetworkReceiver writes 1 when the user
            // opts out, and from then on mobile networks confirm at once.
            if (SharedPrefsUtils.getInt(activityRef.get(), "TWOG_THREEG_FOURG_NOTIFICATION") == 2) {
                String mobileNetworkNotification = "<font color=#e73849>" + "当前为移动网络，会产生<p>流量费哦<img src=\"serice_icon_ku_normal\"/>." + "</p>" + "</font>";
                Bundle bundle = new Bundle();
                bundle.putString("INFO_TXT_ID", mobileNetworkNotification);
                mobileNetworkDialog = new MobileNetworkAlertDialog();
                mobileNetworkDialog.setArguments(bundle);
                mobileNetworkDialog.setCancelable(false);
                mobileNetworkDialog.show(getActivityFragmentManager(), "StupidNetworkAlertDialog");
                // The dialog answers through a local broadcast with the StupidNetworkAlertDialog
                // action; this receiver turns the answer into the network flag.
                stupidNetworkReceiver = new StupidNetworkReceiver();
                IntentFilter intentFilter = new IntentFilter("com.lorvotor.elementary.fragment.StupidNetworkAlertDialog");
                LocalBroadcastManager.getInstance(activityRef.get()).registerReceiver(stupidNetworkReceiver, intentFilter);
                networkDialogShown = true;
            } else {
                videoHandler.removeMessages(MSG_NETWORK_CHECKED);
                videoHandler.sendEmptyMessage(MSG_NETWORK_CHECKED);
            }
        } else if (!networkDialogShown && !networkAlertShown) {
            // Reached when neither Wi-Fi nor mobile is connected, or on mobile after the
            // confirmation dialog was already shown.
            String netWorkAlertInfo = "<font color=#e73849>" + "网络不给力<img src=\"serice_icon_daku_normal\"/>," + "<p>" + "请检查网络设置" + "</p>" + "</font>";
            Bundle bundle = new Bundle();
            bundle.putString("INFO_TXT_ID", netWorkAlertInfo);
            networkAlertDialog = new NetworkAlertDialogFragment();
            networkAlertDialog.setArguments(bundle);
            networkAlertDialog.setCancelable(false);
            networkAlertDialog.show(getActivityFragmentManager(), "NetWorkAlertDialog");
            netWorkAlertReceiver = new NetWorkAlertReceiver();
            IntentFilter intentFilter = new IntentFilter("com.lorvotor.elementary.fragment.NetWorkAlertDialog");
            LocalBroadcastManager.getInstance(activityRef.get()).registerReceiver(netWorkAlertReceiver, intentFilter);
            networkAlertShown = true;
        }
    }

    /**
     * Dialogs are shown through the activity's fragment manager, so getActivity must not be null
     * when this is called.
     */
    private FragmentManager getActivityFragmentManager() {
        return getActivity().getSupportFragmentManager();
    }

    /**
     * @param newConfig new device configuration
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (isPlayable()) {
            adjustVideoSize(16, 9, playArea);
            if (fullscreen) {
                fullscreen = false;
            } else {
                fullscreen = true;
            }
            updateFullscreenState();
        }

        super.onConfigurationChanged(newConfig);
    }

    /**
     * Does nothing but log when the path is null or fails UrlValidator. Otherwise it sets the
     * source and attaches the buffering, info, completion, prepared and error listeners to the
     * current videoView. Callers that replace the view must therefore call this afterwards.
     */
    private void prepareVideo() {
        if (videoPath == null || UrlValidator.isInvalidUrl(videoPath)) {
            LogUtils.debug(TAG, "There are something wrong with the variant 'path'");
        } else {
            videoChanged = false;
            // Controls stay hidden until onPrepared shows them.
            hideControls();
            //  try to set video path
            bufferPercent = 0;
            videoView.setVideoPath(videoPath, 0);
            videoView.setOnBufferingUpdateListener(new IMediaPlayer.OnBufferingUpdateListener() {
                @Override
                public void onBufferingUpdate(IMediaPlayer mp, int percent) {
                    // Set directly rather than through setPlayState, so buffering updates post no
                    // orientation event.
                    playerState = MediaPlayerFragment.BUFFERING;
                    bufferPercent = percent;
                }
            });

            videoView.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(IMediaPlayer mp, int what, int extra) {
                    // Any first info event for a video shows a toast with the serie title and the
                    // episode label; serie must already be set by then.
                    if (!playToastShown) {
                        playToastShown = true;
                        Toast.makeText(activityRef.get(), "正播放" + serie.title + " " + currentVideo.getEpisodeStr(true, true), Toast.LENGTH_SHORT).show();
                    }
                    switch (what) {
                        // BUFFERING_START swaps the play button for the loading view, and
                        // BUFFERING_END hides the loading view. Returning false leaves the events
                        // unconsumed.
                        case MediaPlayer.MEDIA_INFO_BUFFERING_START: {
                            //  切换缓冲视图
                            playPauseButton.setVisibility(View.INVISIBLE);
                            loadingView.setVisibility(View.VISIBLE);
                            break;
                        }
                        case MediaPlayer.MEDIA_INFO_BUFFERING_END: {
                            //  切换播放视图
                            loadingView.setVisibility(View.GONE);
                            if (!bufferedOnce) {
                                bufferedOnce = true;
                            }
                            break;
                        }
                    }
                    return false;
                }
            });
            //  播放完成
            videoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(IMediaPlayer mp) {
                    // A finished video is marked STOPPED and stopped, then the host activity gets
                    // code 6, the same request the next button sends.
                    setPlayState(MediaPlayerFragment.STOPPED, MediaPlayerFragment.STOPPED);
                    videoView.stopPlayback();
                    Intent intent = new Intent("com.lorvotor.elementary.activity.FeedFlowActivity");
                    intent.putExtra("MediaPlayerFragment", 6);
                    if (activityRef != null && activityRef.get() != null) {
                        LocalBroadcastManager.getInstance(activityRef.get()).sendBroadcast(intent);
                    }
                }
            });


            videoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(IMediaPlayer mp) {
                    // PREPARED with PLAYING as last state, which also enables the orientation
                    // sensor through setPlayState.
                    setPlayState(MediaPlayerFragment.PREPARED, MediaPlayerFragment.PLAYING);
                    prepared = true;
                    // Posted so the resize and the first show of the controls run after the
                    // current layout pass. 1600 by 900 is the same 16:9 ratio as the earlier
                    // calls.
                    videoView.post(new Runnable() {
                        @Override
                        public void run() {
                            adjustVideoSize(1600, 900, playArea);
                            loadingView.setVisibility(View.GONE);
                            showControls();
                        }
                    });
                }
            });

            videoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(IMediaPlayer mp, int what, int extra) {
                    // Only the first error in a row changes state and hides the controls; repeated
                    // errors are absorbed. Returning true reports the error as handled.
                    if (playerState != MediaPlayerFragment.ERROR) {
                        setPlayState(MediaPlayerFragment.ERROR, MediaPlayerFragment.ERROR);

                        hideControls();
                    }
                    return true;
                }
            });
            LogUtils.debug(TAG, Thread.currentThread().getStackTrace()[2].getMethodName());
        }
    }

    /**
     * Sets the fullscreen icon and the title, then the bar paddings. In fullscreen the right
     * padding is the navigation bar height only on devices DeviceUtils flags whose last visibility
     * hid the navigation. Padding is applied only when LOW_PROFILE was set. Leaving fullscreen
     * clears all paddings.
     */
    private void updateFullscreenState() {
        if (videoView != null) {
            float density = getResources().getDisplayMetrics().density;
            boolean isFullscreen = fullscreen;
            if (currentVideo != null) {
                fullscreenTitle.setText(currentVideo.getEpisodeStr(true, true) + " " + currentVideo.title);
                fullscreenTitle.setVisibility(View.VISIBLE);
            }
            if (isFullscreen) {
                fullscreenButton.setImageResource(R.drawable.mediacontroller_fullscreen_in_btn);
                boolean addNavBarHeight = false;

                int navBarHeight = 0;
                if (DeviceUtils.needsNavigationBarFix(activityRef.get()) && (systemUiVisibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) {
                    // AppContextHolder is initialised before DeviceUtils.getNavigationBarHeight,
                    // which is called right after it.
                    AppContextHolder.init(activityRef.get());
                    navBarHeight = DeviceUtils.getNavigationBarHeight(getResources().getConfiguration().orientation);
                }

                if ((systemUiVisibility & View.SYSTEM_UI_FLAG_LOW_PROFILE) == View.SYSTEM_UI_FLAG_LOW_PROFILE) {
                    addNavBarHeight = true;
                }

                if (addNavBarHeight) {
                    // The top bar also gets the platform status bar height as its top padding, so
                    // its contents sit below the status bar.
                    topBar.setPadding(0, getDimenSizeByName("status_bar_height"), navBarHeight, 0);
                    bottomControlBar.setPadding(0, 0, navBarHeight, 0);
                }
            } else {
                fullscreenButton.setImageResource(R.drawable.mediacontroller_fullscreen_out_btn);
                topBar.setPadding(0, 0, 0, 0);
                bottomControlBar.setPadding(0, 0, 0, 0);
            }
        }
    }

    /**
     * The pause icon shows only while isPlaying is true; every other state shows the play icon.
     */
    private void updatePlayPauseButton() {
        if (videoView != null) {
            if (isPlaying()) {
                playPauseButton.setImageResource(R.drawable.mediacontroller_pause_button);
            } else {
                playPauseButton.setImageResource(R.drawable.player_play_red);
            }
        }
    }

    /**
     * The last state becomes PLAYING on both branches, so a later resume or visibility change
     * treats the video as one to continue. The state is written directly, so no orientation event
     * is posted here.
     */
    private void togglePlayPause() {
        if (isPlaying()) {
            videoView.pause();
            playerState = MediaPlayerFragment.PAUSED;
            lastState = MediaPlayerFragment.PLAYING;
        } else {
            videoView.start();
            playerState = MediaPlayerFragment.PLAYING;
            lastState = MediaPlayerFragment.PLAYING;
        }
        updatePlayPauseButton();
    }

    /**
     * Every interaction shows the controls for a fixed three seconds.
     */
    private void showControls() {
        showControlsFor(3000);
    }

    /**
     * Works only while the video view exists and is visible. Widgets are made visible only on the
     * hidden-to-shown transition, with share added only in fullscreen. The button, bars and
     * progress loop are refreshed on every call. A non-zero timeout replaces any pending hide, so
     * each tap restarts the countdown.
     */
    private void showControlsFor(int timeout) {
        if (videoView != null && videoView.getVisibility() == View.VISIBLE) {
            if (!controlsShowing) {
                if (playPauseButton != null) {
                    playPauseButton.setVisibility(View.VISIBLE);
                    seekBar.setVisibility(View.VISIBLE);
                    fullscreenButton.setVisibility(View.VISIBLE);
                    if (fullscreen) {
                        shareButton.setVisibility(View.VISIBLE);
                    }
                    timeOfNowText.setVisibility(View.VISIBLE);
                    leftTimeText.setVisibility(View.VISIBLE);
                    playPauseButton.requestFocus();
                    selectEpisodeButton.setVisibility(View.VISIBLE);
                    nextButton.setVisibility(View.VISIBLE);
                }
                controlsShowing = true;
            }
            updatePlayPauseButton();
            updateFullscreenState();

            //  restart the progress updates and schedule hiding the controls
            progressHandler.removeMessages(MSG_UPDATE_PROGRESS);
            progressHandler.sendEmptyMessage(MSG_UPDATE_PROGRESS);

            if (timeout != 0) {
                progressHandler.removeMessages(MSG_HIDE_CONTROLS);
                progressHandler.sendEmptyMessageDelayed(MSG_HIDE_CONTROLS, timeout);
            }
        }
    }

    /**
     * Does nothing when the controls are already hidden. It also hides share and the fullscreen
     * title, which showControlsFor may have shown.
     */
    private void hideControls() {
        if (controlsShowing) {
            playPauseButton.setVisibility(View.GONE);
            seekBar.setVisibility(View.GONE);
            fullscreenButton.setVisibility(View.GONE);
            timeOfNowText.setVisibility(View.GONE);
            leftTimeText.setVisibility(View.GONE);
            shareButton.setVisibility(View.GONE);
            fullscreenTitle.setVisibility(View.GONE);
            selectEpisodeButton.setVisibility(View.GONE);
            nextButton.setVisibility(View.GONE);
            controlsShowing = false;
        }
    }

    /**
     * False when there is no video view; otherwise the view decides.
     */
    public boolean isPlayable() {
        return videoView != null && videoView.isPlayable();
    }

    /**
     * Returns the current position in ms, or 0 while dragging or with no view. The bar uses a 0 to
     * 1000 scale: position 30000 of duration 120000 gives 1000 * 30000 / 120000 = 250.
     * leftTimeText receives the elapsed time and timeOfNowText the remaining time, both as mm:ss
     * in UTC.
     */
    private long updateProgress() {
        long pos = 0;
        //  同步进度
        if (videoView != null && !trackingTouch) {
            int position = Long.valueOf(videoView.getCurrentPosition()).intValue();
            int duration = Long.valueOf(videoView.getDuration()).intValue();
            if (videoView != null && timeOfNowText != null) {
                // A zero or negative duration, before the player knows the length, skips the bar
                // and time texts but still updates the buffer bar.
                if (duration > 0) {
                    long newPos = (1000L * position / duration);
                    seekBar.setProgress((int) newPos);

                    String suffix = "mm:ss";
                    leftTimeText.setText(DateFormatUtils.formatUTC(position, suffix));
                    timeOfNowText.setText(DateFormatUtils.formatUTC((duration - position), suffix));
                }
                int percent = bufferPercent;
                seekBar.setSecondaryProgress(percent * 10);
            }
            // The cached duration is written even when it is 0, so a seek before the length is
            // known lands at 0.
            videoDuration = duration;
            pos = position;
        }
        return pos;
    }

    private void clearVideoClickListener() {
        if (videoView != null) {
            videoView.setOnClickListener(null);
        }
    }

    /**
     * Fits a box with the given aspect ratio to the screen and applies it to each view after a
     * post. A screen wider than the ratio keeps the full height: 2160 by 1080 against 16:9 gives
     * 16 * 1080 / 9 + 0.5 = 1920.5, so 1920 by 1080. Otherwise it keeps the full width: 1080 by
     * 1920 gives 1080 * 9 / 16 + 0.5 = 608, so 1080 by 608. Nothing happens when the fragment is
     * not added.
     */
    private void adjustVideoSize(int playAreaWidth, int playAreaHeight, @NonNull View... playAreas) {
        if (isAdded()) {
            DisplayMetrics dm = getResources().getDisplayMetrics();
            float deviceWidth = dm.widthPixels;
            float deviceHeight = dm.heightPixels;

            float viewportRatio = deviceWidth / deviceHeight;
            float videoRatio = (float) playAreaWidth / playAreaHeight;

            int playAreaResultWidth;
            int playAreaResultHeight;
            if (viewportRatio > videoRatio) {
                playAreaResultWidth = (int) (((float) playAreaWidth * deviceHeight / playAreaHeight) + .5f);
                playAreaResultHeight = (int) deviceHeight;
            } else {
                // Landscape screens narrower than 16:9 widen the box by the navigation bar height.
                // For example, 1280 by 800 with a bar N pixels high gives width 1280 + N and
                // height (1280 + N) * 9 / 16 rounded. The bottom bar always takes the screen width
                // in this branch.
                int additionalNavigationHeight = 0;
                //  landscape screens narrower than 16:9 get the navigation bar height added
                if (deviceWidth > deviceHeight && deviceWidth / deviceHeight < 16f / 9f) {
                    additionalNavigationHeight = getNavigationBarHeight(getActivity());
                    if (bottomControlBarParams != null) {
                        bottomControlBarParams.width = (int) deviceWidth;
                        bottomControlBar.setLayoutParams(bottomControlBarParams);
                    }
                } else {
                    if (bottomControlBarParams != null) {
                        bottomControlBarParams.width = (int) deviceWidth;
                        bottomControlBar.setLayoutParams(bottomControlBarParams);
                    }
                }
                playAreaResultWidth = (int) (deviceWidth + additionalNavigationHeight);
                playAreaResultHeight = (int) (((deviceWidth + additionalNavigationHeight) * playAreaHeight / playAreaWidth) + .5f);
            }


            // Final copies are needed because the anonymous runnable captures them; the sizes are
            // applied on the view's own queue.
            for (final View playArea : playAreas) {
                final int finalPlayAreaOfficialWidth = playAreaResultWidth;
                final int finalPlayAreaOfficialHeight = playAreaResultHeight;
                playArea.post(new Runnable() {
                    @Override
                    public void run() {
                        ViewGroup.LayoutParams params = playArea.getLayoutParams();
                        if (params != null) {
                            params.width = finalPlayAreaOfficialWidth;
                            params.height = finalPlayAreaOfficialHeight;
                            playArea.requestLayout();
                        } else {
                            // A view without layout params cannot be sized, so this throws instead
                            // of silently skipping.
                            throw new AssertionError("LayoutParams on TextureView should not be null!");
                        }
                    }
                });
            }
        }
    }

    /**
     * Unregisters the connectivity receiver that onResume registered, pauses the player and marks
     * resumed false.
     */
    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(connectivityReceiver);
        if (videoView != null) {
            videoView.pause();
            // Pausing in a playback state records PAUSED with PLAYING as the last state, which is
            // what lets onResume restart playback.
            if (isInPlaybackState()) {
                setPlayState(MediaPlayerFragment.PAUSED, MediaPlayerFragment.PLAYING);
            }
        }
        resumed = false;
    }

    /**
     * Stops playback and drops the view, so isInPlaybackState is false until a new view exists. It
     * also unregisters the video-change receiver that onResume registered.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearVideoClickListener();
        if (videoView != null) {
            videoView.stopPlayback();
        }
        videoView = null;
        LocalBroadcastManager.getInstance(activityRef.get()).unregisterReceiver(videoChangeReceiver);
    }

    /**
     * Refreshes the bars, then asks the host activity to switch under the lowercase key
     * mediaplayerfragment: 0 while fullscreen is true, 1 otherwise. The fullscreen flag itself is
     * flipped later by onConfigurationChanged.
     */
    public void toggleFullscreen() {
        updateFullscreenState();
        Intent intent = new Intent("com.lorvotor.elementary.activity.FeedFlowActivity");
        if (fullscreen) {
            intent.putExtra("mediaplayerfragment", 0);
            LocalBroadcastManager.getInstance(activityRef.get()).sendBroadcast(intent);
        } else {
            intent.putExtra("mediaplayerfragment", 1);
            LocalBroadcastManager.getInstance(activityRef.get()).sendBroadcast(intent);
        }
    }

    /**
     * Requires a playback state first, so a view in ERROR or IDLE is never asked.
     */
    boolean isPlaying() {
        return isInPlaybackState() && videoView.isPlaying();
    }

    /**
     * True for BUFFERING, PREPARED, PLAYING, PAUSED and STOPPED while a view exists.
     */
    private boolean isInPlaybackState() {
        return videoView != null && playerState != MediaPlayerFragment.ERROR && playerState != MediaPlayerFragment.IDLE;
    }

    /**
     * @param isVisibleToUser 该 fragment 是否可见
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (!isVisibleToUser) {
            if (videoView != null) {
                videoView.pause();
                setPlayState(MediaPlayerFragment.PAUSED, MediaPlayerFragment.PLAYING);
            }
        }
    }

    /**
     * Clears the network confirmation and the dialog flags, so a new instance starts by checking
     * the network again.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // With a retained instance this runs only on a real destroy, so a rotation keeps the
        // confirmation and the shown-dialog flags.
        networkConfirmed = false;
        networkDialogShown = false;
        networkAlertShown = false;
    }

    /**
     * Stores both states, then posts an orientation-sensor event on the default EventBus: enabled
     * for any playback state, disabled for ERROR or IDLE or when the view is gone.
     */
    private void setPlayState(int playerState, int lastState) {
        this.playerState = playerState;
        this.lastState = lastState;
        if (isInPlaybackState()) {
            EventBus.getDefault().post(new SCREEN_ORIENTATION_SENSOR_Event(true));
        } else {
            EventBus.getDefault().post(new SCREEN_ORIENTATION_SENSOR_Event(false));
        }
    }

    /**
     * Receives the selected Video and whether it is the last one. The next button is activated and
     * wired, or deactivated and unwired for the last video. A video with a new id and a URL
     * becomes currentVideo and sends MSG_VIDEO_CHANGED, replacing any pending one.
     */
    private final class VideoChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Video video = intent.getParcelableExtra("KEY_4_VIDEO");
            boolean last = intent.getBooleanExtra("isLastVideo", false);
            if (last) {
                nextButton.setActivated(false);
                nextButton.setOnClickListener(null);
            } else {
                nextButton.setActivated(true);
                nextButton.setOnClickListener(nextClickListener);

            }

            //  do work only when video has been changed.
            if (currentVideo == null || (currentVideo != null && currentVideo.id != video.id)) {
                if (video != null && video.hasVideoUrl()) {
                    currentVideo = video;
                    videoHandler.removeMessages(MSG_VIDEO_CHANGED);
                    videoHandler.sendEmptyMessage(MSG_VIDEO_CHANGED);
                }

            }
        }
    }

    /**
     * Answers from the no-network dialog, which is always dismissed first. RESULT_ID 0 opens the
     * wireless settings, 1 clears the network confirmation, 2 unregisters this receiver, and a
     * missing extra reads as -1 and matches nothing.
     */
    private final class NetWorkAlertReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (networkAlertDialog != null) {
                networkAlertDialog.dismiss();
            }
            if (intent.getIntExtra("RESULT_ID", -1) == 0) {
                Intent settingsIntent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                if (activityRef != null && activityRef.get() != null) {
                    activityRef.get().startActivity(settingsIntent);
                }
            } else if (intent.getIntExtra("RESULT_ID", -1) == 1) {
                networkConfirmed = false;
            } else if (intent.getIntExtra("RESULT_ID", -1) == 2) {
                if (activityRef != null && activityRef.get() != null) {
                    //  unregister the receiver
                    LocalBroadcastManager.getInstance(activityRef.get()).unregisterReceiver(netWorkAlertReceiver);
                }
            }
        }
    }

    /**
     * Answers from the mobile-network dialog. 0 confirms and stores preference 1 so checkNetwork
     * stops asking. 1 confirms this time only. Both of these send MSG_NETWORK_CHECKED, which may
     * start the pending fetch. 2 withdraws the confirmation, and 3 unregisters this receiver.
     */
    private final class StupidNetworkReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mobileNetworkDialog != null) {
                mobileNetworkDialog.dismiss();
            }
            if (intent.getIntExtra("RESULT_ID", -1) == 0) {
                networkConfirmed = true;
                SharedPrefsUtils.putInt(activityRef.get(), "TWOG_THREEG_FOURG_NOTIFICATION", 1);
                videoHandler.removeMessages(MSG_NETWORK_CHECKED);
                videoHandler.sendEmptyMessage(MSG_NETWORK_CHECKED);
            } else if (intent.getIntExtra("RESULT_ID", -1) == 1) {
                networkConfirmed = true;
                videoHandler.removeMessages(MSG_NETWORK_CHECKED);
                videoHandler.sendEmptyMessage(MSG_NETWORK_CHECKED);
            } else if (intent.getIntExtra("RESULT_ID", -1) == 2) {
                networkConfirmed = false;
            } else if (intent.getIntExtra("RESULT_ID", -1) == 3) {
                if (activityRef != null && activityRef.get() != null) {
                    //  unregister the receiver
                    LocalBroadcastManager.getInstance(activityRef.get()).unregisterReceiver(stupidNetworkReceiver);
                }
            }
        }
    }

    /**
     * Each connectivity change re-runs checkNetwork; the dialog and alert flags keep it from
     * stacking dialogs.
     */
    private final class ConnectivityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            checkNetwork();
        }
    }

    /**
     * Loads this account's Follow row for the current serie and sets the follow icon and click
     * behaviour from whether a row exists. serie must be set before onCreateLoader runs, which the
     * serieHandler gate ensures.
     */
    private final class FollowLoaderCallbacks implements LoaderManager.LoaderCallbacks<Follow> {

        @Override
        public void onLoadFinished(Loader<Follow> loader, Follow data) {
            updateFollowState(loader, data);
        }

        @Override
        public void onLoaderReset(Loader<Follow> loader) {

        }

        @Override
        public Loader<Follow> onCreateLoader(int id, Bundle args) {
            return new ModelLoader2<>(activityRef.get(), Follow.class, new Select()
                    .from(Follow.class)
                    .where("account_id = ?", Application.getInstance().getSession().accountid)
                    .where("followable_type = ?", "Serie")
                    .where("followable_id = ?", serie.id),
                    true);
        }

        /**
         * A row means followed: the filled icon is shown, and a tap opens a confirmation dialog
         * whose answer reaches AlertDialogReceiver. No row shows the plain icon, and a tap removes
         * its own listener before following, so a second tap cannot send a second request.
         */
        public void updateFollowState(Loader<Follow> loader, Follow data) {
            if (data != null) {
                followImage.setImageResource(R.drawable.blow_serie_zhui_selected);
                followAnchor.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (NetworkUtils.isConnected(activityRef.get())) {
                            String alertDialogFragmentInfo = "<font color=#e73849>" + "亲，真的要取消追剧吗<img src=\"serice_icon_ku_normal\"/>." + "</font>";
                            Bundle bundle = new Bundle();
                            bundle.putString("INFO_TXT_ID", alertDialogFragmentInfo);
                            alertDialog = new AlertDialogFragment();
                            alertDialog.setArguments(bundle);
                            alertDialog.setCancelable(false);
                            alertDialog.show(getActivityFragmentManager(), "");
                            alertDialogReceiver = new AlertDialogReceiver();
                            IntentFilter intentFilter = new IntentFilter("com.lorvotor.elementary.fragment.AlertDialogFragment");
                            LocalBroadcastManager.getInstance(activityRef.get()).registerReceiver(alertDialogReceiver, intentFilter);
                        } else {
                            Toast.makeText(activityRef.get(), R.string.no_available_network, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            } else {
                followImage.setImageResource(R.drawable.blow_serie_zhui_normal);
                followAnchor.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (NetworkUtils.isConnected(activityRef.get())) {
                            v.setOnClickListener(null);
                            followSerie(serie.id);
                        } else {
                            Toast.makeText(activityRef.get(), R.string.no_available_network, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }


    }

    /**
     * Answers from the unfollow confirmation, after dismissing the dialog. 0 starts unfollowSerie
     * for the current serie, 1 does nothing, and 2 unregisters this receiver.
     */
    private final class AlertDialogReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (alertDialog != null) {
                alertDialog.dismiss();
            }

            if (intent.getIntExtra("RESULT_ID", -1) == 0) {
                unfollowSerie(serie.id);
            } else if (intent.getIntExtra("RESULT_ID", -1) == 1) {

            } else if (intent.getIntExtra("RESULT_ID", -1) == 2) {
                //  unregister the receiver
                LocalBroadcastManager.getInstance(activityRef.get()).unregisterReceiver(alertDialogReceiver);
            }
        }
    }

    /**
     * Posted by the back button; it carries the fullscreen flag at the moment of the tap.
     */
    public static final class BACK_BUTTON_ACTION_Event {
        public boolean fullscreen;

        public BACK_BUTTON_ACTION_Event(boolean fullscreen) {
            this.fullscreen = fullscreen;
        }
    }

    /**
     * Posted by setPlayState; enabled is true only while the player is in a playback state.
     */
    public static final class SCREEN_ORIENTATION_SENSOR_Event {

        public boolean enabled;

        public SCREEN_ORIENTATION_SENSOR_Event(boolean screenOrientationSensor) {
            enabled = screenOrientationSensor;
        }
    }

}
