/*
 * Runs a retained video player fragment that fetches the play address for the selected video,
 * plays it in a TextureVideoView and drives an auto-hiding control overlay. Two small gates decide
 * when work starts. networkHandler requests the video data only after a video has been selected
 * (message 20, from LocalVideoReceiver) and network use is allowed (message 23, from
 * checkNetworkState or the mobile-data dialog). titleHandler sets the title only after onResume
 * and scheduleTitleUpdate have both signalled. Buttons, completion and fullscreen requests go to
 * NewFeedFlowActivity as local broadcasts rather than direct calls. The lifecycle methods register
 * and unregister the receivers, and pause and resume playback.
 */
package com.lorvotor.elementary.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.AudioManager;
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
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvotor.elementary.R;
import com.lorvotor.elementary.activity.Application;
import com.lorvotor.elementary.activity.NewFeedFlowActivity;
import com.lorvotor.elementary.api.ApiUrls;
import com.lorvotor.elementary.event.BackPressEvent;
import com.lorvotor.elementary.event.UserLeaveHintEvent;
import com.lorvotor.elementary.media.player.IMediaPlayer;
import com.lorvotor.elementary.media.video.TextureVideoView;
import com.lorvotor.elementary.model.Video;
import com.lorvotor.elementary.model.WatchRecord;
import com.lorvotor.elementary.modelAdapter.JsonVideo;
import com.lorvotor.elementary.utils.DeviceUtils;
import com.lorvotor.elementary.utils.LogUtils;
import com.lorvotor.elementary.utils.SharedPrefsUtils;
import com.lorvotor.elementary.utils.WeakHandler;
import com.lorvotor.elementary.utils.net.NetworkUtils;
import com.lorvotor.elementary.utils.net.ResponseCallback;
import com.lorvotor.elementary.utils.net.UrlValidator;
import com.lorvotor.elementary.utils.task.CallbackTask;
import com.lorvotor.elementary.utils.task.TaskFunction;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tendcloud.tenddata.TCAgent;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;

import org.apache.commons.lang3.time.DateFormatUtils;
import org.apache.http.Header;

public class NewMediaPlayerFragment extends Fragment {
    private ImageView playPauseButton;
    private TextView leftTime;
    private TextView timeOfNow;
    /**
     * Static, so every instance of this fragment shares one view. createVideoView detaches the
     * previous view from its parent before replacing it, and onDestroyView stops playback and sets
     * this to null.
     */
    private static TextureVideoView videoView;
    private LinearLayout topBar;
    private LinearLayout shell;
    private ImageView backButton;
    private ProgressBar loadingBar;
    /**
     * The action is this class's name. LocalVideoReceiver is registered for it in onResume, so
     * broadcasts with this action deliver the next video to play.
     */
    private final IntentFilter playerFilter = new IntentFilter(
            NewMediaPlayerFragment.class.getName());
    /**
     * Values written in this class: 0 before playback, 1 on any buffering update, 2 when prepared,
     * 3 playing, 4 paused, 5 completed and -1 after an error. isPlayerActive treats 0 and -1 as
     * inactive.
     */
    private int playState = 0;
    private int playMode = 0;
    public boolean fullscreen;
    /**
     * Held weakly because the retained fragment outlives activity recreation. It is reset in both
     * onCreate and onCreateView, so callbacks check get() for null before using the activity.
     */
    private WeakReference<FragmentActivity> activityRef;
    private final View.OnClickListener playPauseClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The toggle runs first, so showControlsBriefly draws the icon for the new state and
            // restarts the three-second hide timer.
            togglePlayback();
            showControlsBriefly();
        }
    };
    private View rootView;
    private View playArea;
    private final LocalVideoReceiver localVideoReceiver = new LocalVideoReceiver();
    private final boolean autoHide = false;
    private SeekBar seekBar;
    private ImageView fullscreenButton;
    private AudioManager audioManager;
    /**
     * While true, updateProgress leaves the bar alone and the refresh loop in controlsHandler does
     * not reschedule itself, so the thumb does not jump under the finger.
     */
    private boolean seeking;
    private final SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            seeking = true;
            showControlsBriefly();
            // Stops any pending refresh that was queued before dragging began.
            controlsHandler.removeMessages(12);
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // The bar runs from 0 to 1000. With duration 120000 ms and progress 250, the seek goes
            // to 120000 * 250 / 1000 = 30000 ms. duration is the last value that updateProgress
            // stored, so it is 0 before the first refresh, and any seek then goes to 0.
            long newPosition = (duration * seekBar.getProgress()) / 1000L;
            videoView.seekTo(newPosition);
            showControlsBriefly();
            controlsHandler.removeMessages(12);
            audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
            seeking = false;
            // Restarts the refresh loop one second after the seek. The loop keeps itself running
            // only while the controls stay visible.
            controlsHandler.sendEmptyMessageDelayed(12, 1000L);
        }
    };
    private long duration;
    private IntentFilter connectivityFilter;
    private ConnectivityReceiver connectivityReceiver;
    private boolean resumed;
    /**
     * Set in onPause only when a video was playing. onResume restarts playback only when this is
     * true, so a video the user had paused stays paused.
     */
    private boolean pausedOnPause;
    private ImageView shareButton, nextButton, selectEpisodeButton;
    /**
     * Set on the first buffering-end info (702) and not cleared in this class.
     */
    private boolean bufferingEnded;
    private long lastClickTime;
    private TextView currentVideoTitle;
    /**
     * Message codes for titleHandler, sent from onResume and scheduleTitleUpdate.
     */
    private final int messageVideoReady = 86;
    private final int messageInfoReady = 120;
    /**
     * Cleared in handleVideoResponse for each new video, so the now-playing toast appears once per
     * video, on its first info callback.
     */
    private boolean toastShown;
    /**
     * Filled by the buffering listener and shown as secondary progress scaled by ten, so 40
     * becomes 400 on the 0 to 1000 bar.
     */
    private int bufferingPercent;
    private boolean prepared;

    private final View.OnSystemUiVisibilityChangeListener systemUiListener = new View.OnSystemUiVisibilityChangeListener() {
        @Override
        public void onSystemUiVisibilityChange(int i) {
            // Stores the flags last reported for the decor view.
            systemUiVisibility = i;
            // Only landscape reacts. SYSTEM_UI_FLAG_VISIBLE is 0, so the first test is true for
            // any flags, and any visibility change in landscape shows the controls for three
            // seconds.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                if ((i & View.SYSTEM_UI_FLAG_VISIBLE) == 0) {
                    showControlsBriefly();
                } else if ((i & View.SYSTEM_UI_FLAG_LOW_PROFILE)
                        == View.SYSTEM_UI_FLAG_LOW_PROFILE) {
                    showControlsBriefly();
                } else if ((i & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) {
                    showControlsBriefly();
                }
            }
        }
    };
    // 11 hides the controls, 12 refreshes the progress views
    private final WeakHandler controlsHandler = new WeakHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 11:
                    hideControls();
                    break;

                case 12:
                    long position = updateProgress();
                    if (!seeking && controlsVisible) {
                        // Aligns the next refresh to the next whole second of playback. At
                        // position 30400 ms the delay is 1000 - 400 = 600 ms. The loop stops while
                        // seeking or once the controls are hidden, and showControls starts it
                        // again.
                        controlsHandler.sendEmptyMessageDelayed(12, 1000L - (position % 1000L));
                        updatePlayPauseIcon();
                    }
                    break;
            }
            return true;
        }
    });

    private boolean controlsVisible;
    private int systemUiVisibility;
    private boolean itemLoaded = false;
    /**
     * Asks the activity to share by sending BTN_ACTION 4 to the NewFeedFlowActivity action.
     * lastClickTime is shared with the next and episode buttons, so a tap on any of them within
     * 300 ms of another is dropped.
     */
    private final View.OnClickListener shareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Keeps the parent from taking over the touch sequence that this button started.
            v.getParent().requestDisallowInterceptTouchEvent(true);
            // For example, a tap 250 ms after the last accepted one returns here, while one at 300
            // ms goes through.
            if (SystemClock.elapsedRealtime() - lastClickTime < 300L) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();
            if (activityRef != null && activityRef.get() != null) {
                Intent intent = new Intent(NewFeedFlowActivity.class.getName());
                intent.putExtra("com.lorvotor.elementary.fragment.NewMediaPlayerFragment.BTN_ACTION", 4);
                LocalBroadcastManager.getInstance(activityRef.get()).sendBroadcast(intent);
            }
        }
    };

    public NewMediaPlayerFragment() {
    }

    /**
     * Receives the body from getWithCache, either fresh from the network or from the cache after
     * an error. A body that contains "error" anywhere is treated as a failure and only logged,
     * with a toast.
     */
    private void handleVideoResponse(@NonNull String content) {
        if (content.contains("error")) {
            LogUtils.debug(NewMediaPlayerFragment.class.getName(), content);
            if (activityRef != null && activityRef.get() != null) {
                Toast.makeText(activityRef.get(), "视频数据有误，无法播放", Toast.LENGTH_SHORT).show();
            }
        } else {
            // Parses the body into JsonVideo. can_play_video and getVideoUrl then choose between
            // three outcomes: a locked-video toast, playback, or an error toast when there is no
            // URL.
            JsonVideo video = (JsonVideo) new Gson().fromJson(content, new TypeToken<JsonVideo>() {
            }.getType());
            if (!video.can_play_video) {
                if (activityRef != null && activityRef.get() != null) {
                    Toast.makeText(activityRef.get(), "该视频需要解锁", Toast.LENGTH_SHORT).show();
                }
            } else if (video.getVideoUrl() != null) {
                // record the watched episode in the background
                new CallbackTask<>(new TaskFunction<WatchRecord, Void>() {
                    @Override
                    public Void process(WatchRecord... records) {
                        if (records != null && records.length > 0) {
                            records[0].update();
                        }
                        return null;
                    }
                }, null).executeOnExecutor(Application.getInstance().getThreadPool(),
                        new WatchRecord[]{new WatchRecord(NewFeedFlowActivity.currentVideo.id,
                                NewFeedFlowActivity.currentVideo.serie_id)});
                if (activityRef != null && activityRef.get() != null) {
                    // loadVideo reads videoUrl, so it must be stored first. Clearing itemLoaded
                    // means a later network-allowed message alone does not fetch again; a new
                    // selection (message 20) is needed.
                    videoUrl = video.getVideoUrl();
                    itemLoaded = false;
                    // A view that already holds a different source is replaced by a fresh
                    // TextureVideoView before loading. A view with the same source or no source
                    // yet is reused. When videoView is null, nothing is loaded.
                    if (videoView != null && videoView.getDataSource() != null
                            && !videoView.getDataSource().equals(video.getVideoUrl())) {
                        createVideoView();
                        loadVideo();
                        LogUtils.debug(NewMediaPlayerFragment.class.getName(),
                                "current video: " + NewFeedFlowActivity.currentVideo.episode);
                        adjustAspectRatio(16, 9, playArea);
                    } else if (videoView != null) {
                        loadVideo();
                        LogUtils.debug(NewMediaPlayerFragment.class.getName(),
                                "current video: " + NewFeedFlowActivity.currentVideo.episode);
                        adjustAspectRatio(16, 9, playArea);
                    }
                    toastShown = false;
                }
            } else if (activityRef != null && activityRef.get() != null) {
                Toast.makeText(activityRef.get(), "视频有误", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The instance is kept across activity recreation, so onCreate runs once per fragment
        // lifetime. activityRef is refreshed in onCreateView for each new activity.
        setRetainInstance(true);

        LogUtils.debug(NewMediaPlayerFragment.class.getName(),
                Thread.currentThread().getStackTrace()[2].getMethodName());
        // audioManager is fetched once here. Because the instance is retained, it stays the same
        // after the activity is recreated.
        activityRef = new WeakReference<>(getActivity());

        if (activityRef != null && activityRef.get() != null) {
            audioManager = (AudioManager) activityRef.get().getSystemService(Context.AUDIO_SERVICE);
        }

        // The receiver is registered in onResume and unregistered in onPause. Each connectivity
        // broadcast runs checkNetworkState again.
        connectivityReceiver = new ConnectivityReceiver();
        connectivityFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
    }

    /**
     * Sends BTN_ACTION 6, the same value the completion listener sends when a video ends.
     * LocalVideoReceiver removes this listener when the current video is the last one.
     */
    private final View.OnClickListener nextClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            v.getParent().requestDisallowInterceptTouchEvent(true);
            if (SystemClock.elapsedRealtime() - lastClickTime < 300L) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();
            if (activityRef != null && activityRef.get() != null) {
                Intent intent = new Intent(NewFeedFlowActivity.class.getName());
                intent.putExtra("com.lorvotor.elementary.fragment.NewMediaPlayerFragment.BTN_ACTION", 6);
                LocalBroadcastManager.getInstance(activityRef.get()).sendBroadcast(intent);
            }
        }
    };
    private NetworkAlertDialogFragment networkAlertDialog;
    private NetworkAlertReceiver networkAlertReceiver;
    /**
     * Sends BTN_ACTION 5 to the activity, with the same 300 ms guard shared through lastClickTime.
     */
    private final View.OnClickListener episodesClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            v.getParent().requestDisallowInterceptTouchEvent(true);
            if (SystemClock.elapsedRealtime() - lastClickTime < 300L) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();
            if (activityRef != null && activityRef.get() != null) {
                Intent intent = new Intent(NewFeedFlowActivity.class.getName());
                intent.putExtra("com.lorvotor.elementary.fragment.NewMediaPlayerFragment.BTN_ACTION", 5);
                LocalBroadcastManager.getInstance(activityRef.get()).sendBroadcast(intent);
            }
        }
    };
    private MobileNetworkAlertDialog stupidNetworkDialog;
    private StupidNetworkReceiver stupidNetworkReceiver;
    /**
     * Together with itemLoaded, this gates the request in networkHandler. It is set by message 23
     * or by a dialog result, cleared by the 'no' results, and reset in onDestroy.
     */
    private boolean networkAllowed = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Refreshed for each new host activity, because the retained instance outlives the one
        // seen in onCreate.
        activityRef = new WeakReference<>(getActivity());
        // Inflated without a parent. The fragment manager attaches the returned view to the
        // container.
        rootView = inflater.inflate(R.layout.fragment_new_mediaplayer, null, false);

        playArea = rootView.findViewById(R.id.fragment_new_mediaplayer_play_area);
        adjustAspectRatio(16, 9, playArea);

        rootView.setBackgroundColor(Color.BLACK);

        topBar = (LinearLayout) rootView.findViewById(R.id.fragment_new_mediaplayer_top_bar);

        loadingBar = (ProgressBar) rootView.findViewById(R.id.fragment_new_mediaplayer_loading);
        shell = (LinearLayout) rootView.findViewById(R.id.fragment_new_mediaplayer_shell);

        seekBar = (SeekBar) rootView.findViewById(R.id.fragment_new_mediaplayer_seekbar);

        playPauseButton = (ImageView) rootView.findViewById(R.id.fragment_new_mediaplayer_play_pause);
        timeOfNow = (TextView) rootView.findViewById(R.id.fragment_new_mediaplayer_time_of_now);
        leftTime = (TextView) rootView.findViewById(R.id.fragment_new_mediaplayer_left_time);
        fullscreenButton = (ImageView) rootView.findViewById(R.id.fragment_new_mediaplayer_fullscreen);
        selectEpisodeButton = (ImageView) rootView.findViewById(R.id.fragment_new_mediaplayer_select_episode);

        shareButton = (ImageView) rootView.findViewById(R.id.fragment_new_mediaplayer_share);
        nextButton = (ImageView) rootView.findViewById(R.id.fragment_new_mediaplayer_next);

        backButton = (ImageView) rootView.findViewById(R.id.fragment_new_mediaplayer_back);
        currentVideoTitle = (TextView) rootView.findViewById(R.id.fragment_new_media_palyer_current_video_title);

        shareButton.setOnClickListener(shareClickListener);
        selectEpisodeButton.setOnClickListener(episodesClickListener);
        nextButton.setOnClickListener(nextClickListener);
        playPauseButton.setOnClickListener(playPauseClickListener);
        seekBar.setOnSeekBarChangeListener(seekBarListener);

        // Needs shell and activityRef to be set first, because the new video view is added into
        // shell and built with the activity as its context.
        createVideoView();

        // Sends the string CLICK_EPISODES under the BTN_ACTION key instead of an int. Being set
        // after episodesClickListener, this listener is the one the button keeps.
        selectEpisodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                if (SystemClock.elapsedRealtime() - lastClickTime < 300L) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                if (activityRef != null && activityRef.get() != null) {
                    Intent intent = new Intent(NewFeedFlowActivity.class.getName());
                    intent.putExtra("com.lorvotor.elementary.fragment.NewMediaPlayerFragment.BTN_ACTION",
                            "com.lorvotor.elementary.fragment.NewMediaPlayerFragment.CLICK_EPISODES");
                    LocalBroadcastManager.getInstance(activityRef.get()).sendBroadcast(intent);
                }
            }
        });

        fullscreenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                // Fullscreen uses a longer guard of 1000 ms, but the same lastClickTime as the
                // other buttons.
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000L) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                toggleFullscreen();
            }
        });
        return rootView;
    }

    /**
     * Builds a new TextureVideoView that fills the shell's width and wraps its height. Any
     * previous view is first detached from its parent, so the static view is never in two parents.
     */
    private void createVideoView() {
        if (videoView != null && videoView.getParent() != null) {
            ((ViewGroup) videoView.getParent()).removeView(videoView);
        }
        if (activityRef != null && activityRef.get() != null) {
            videoView = new TextureVideoView(activityRef.get());
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            videoView.setLayoutParams(params);

            shell.addView(videoView);
            // The listener goes on the activity's decor view, so system UI changes for the whole
            // window reach systemUiListener.
            if (DeviceUtils.isSystemUiSupported(activityRef.get())) {
                activityRef.get().getWindow().getDecorView()
                        .setOnSystemUiVisibilityChangeListener(systemUiListener);
            }

            videoView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            if (controlsVisible) {
                                hideControls();
                            } else {
                                showControlsBriefly();
                            }
                            break;

                        default:
                            break;
                    }
                    // Consuming every event means each new touch only toggles the overlay. Click
                    // listeners on the video view do not fire.
                    return true;
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts analytics timing for this page, which is ended in onPause.
        TCAgent.onPageStart(activityRef.get(), "NMPlayFg");
        com.d.a.b.a("NMPlayFg");

        // Registered on each resume and unregistered in onPause, so connectivity changes are
        // handled only while the fragment is in the foreground.
        getActivity().registerReceiver(connectivityReceiver, connectivityFilter);

        titleHandler.removeMessages(messageVideoReady);
        // Marks the video side ready. The title appears only once scheduleTitleUpdate has also
        // signalled.
        titleHandler.sendEmptyMessage(messageVideoReady);

        lastBackPressTime = 0;

        // Back taps post a BackPressEvent on the default EventBus, from this fragment's tag to the
        // activity's tag. They have their own 500 ms guard, reset on each resume.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                if (activityRef != null && activityRef.get() != null) {
                    v.setAnimation(AnimationUtils.loadAnimation(activityRef.get(),
                            R.anim.anim_alpha));

                    if (SystemClock.elapsedRealtime() - lastBackPressTime < 500) {
                        return;
                    }
                    lastBackPressTime = SystemClock.elapsedRealtime();
                    EventBus.getDefault()
                            .post(new BackPressEvent(NewMediaPlayerFragment.class.getName(),
                                    NewFeedFlowActivity.class.getName()));
                }
            }
        });

        // Playback restarts only if onPause paused a playing video and the player is not in
        // state 0 (initial) or -1 (error).
        if (isPlayerActive() && pausedOnPause) {
            pausedOnPause = false;
            videoView.start();
            setPlayState(3, 3);
        }

        // Unregistered in onDestroyView, not in onPause, so video selections still arrive while
        // the fragment is paused.
        LocalBroadcastManager.getInstance(activityRef.get()).registerReceiver(localVideoReceiver,
                playerFilter);

        resumed = true;

        // Runs last, so the network state is checked after the receivers are in place and playback
        // may have restarted.
        checkNetworkState();
    }

    /**
     * Chooses the network path. Wi-Fi allows the network at once. Mobile data either allows it or
     * shows a one-time cost prompt. With no network, a one-time alert is shown. networkDialogShown
     * and networkAlertShown are cleared only in onDestroy, so each dialog appears at most once per
     * fragment lifetime.
     */
    private void checkNetworkState() {
        if (NetworkUtils.isWifiConnected(activityRef.get())) {
            networkHandler.removeMessages(23);
            networkHandler.sendEmptyMessage(23);
        } else if (NetworkUtils.isMobileConnected(activityRef.get()) && !networkDialogShown) {
            // On mobile data the prompt shows only when the stored value is 2. Any other value
            // (the user chose not to be asked again) allows the network at once.
            if (SharedPrefsUtils.getInt(activityRef.get(), "TWOG_THREEG_FOURG_NOTIFICATION")
                    == 2) {
                // The dialog text is passed as HTML under INFO_TXT_ID. The dialog cannot be
                // cancelled, so it closes only through a button, whose result arrives as a local
                // broadcast handled by StupidNetworkReceiver.
                Bundle bundle = new Bundle();
                bundle.putString("INFO_TXT_ID",
                        "<font color=#e73849>当前为移动网络，会产生<p>流量费哦<img src=\"serice_icon_ku_normal\"/>.</p></font>");
                stupidNetworkDialog = new MobileNetworkAlertDialog();
                stupidNetworkDialog.setArguments(bundle);
                stupidNetworkDialog.setCancelable(false);
                stupidNetworkDialog.show(getSupportManager(), "StupidNetworkAlertDialog");

                // Listens for the result action of the mobile-data dialog. The receiver
                // unregisters itself when it gets result 3.
                stupidNetworkReceiver = new StupidNetworkReceiver();
                IntentFilter filter = new IntentFilter("com.lorvotor.elementary.fragment.StupidNetworkAlertDialog");
                LocalBroadcastManager.getInstance(activityRef.get())
                        .registerReceiver(stupidNetworkReceiver, filter);
                networkDialogShown = true;
            } else {
                networkHandler.removeMessages(23);
                networkHandler.sendEmptyMessage(23);
            }

        } else if (!networkDialogShown && !networkAlertShown) {
            // Neither Wi-Fi nor mobile data is connected. The dialog's result comes back to
            // NetworkAlertReceiver.
            Bundle bundle = new Bundle();
            bundle.putString("INFO_TXT_ID",
                    "<font color=#e73849>网络不给力<img src=\"serice_icon_daku_normal\"/>,<p>请检查网络设置</p></font>");
            networkAlertDialog = new NetworkAlertDialogFragment();
            networkAlertDialog.setArguments(bundle);
            networkAlertDialog.setCancelable(false);
            networkAlertDialog.show(getSupportManager(), "NetWorkAlertDialog");

            networkAlertReceiver = new NetworkAlertReceiver();
            IntentFilter filter = new IntentFilter("com.lorvotor.elementary.fragment.NetWorkAlertDialog");
            LocalBroadcastManager.getInstance(activityRef.get())
                    .registerReceiver(networkAlertReceiver, filter);
            networkAlertShown = true;
        }
    }

    /**
     * Dialogs are attached to the host activity's support fragment manager. getActivity() must be
     * non-null when this is called.
     */
    private FragmentManager getSupportManager() {
        return getActivity().getSupportFragmentManager();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Only a playable video resizes the area and flips the fullscreen flag. The flag is
        // flipped here rather than in toggleFullscreen, so a rotation made while the video cannot
        // be played leaves the flag unchanged.
        if (isVideoPlayable()) {
            adjustAspectRatio(16, 9, playArea);
            if (fullscreen) {
                fullscreen = false;
            } else {
                fullscreen = true;
            }
        }
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Called from outside this class to mark the title data ready. The title appears once onResume
     * has also sent messageVideoReady.
     */
    public final void scheduleTitleUpdate() {
        titleHandler.removeMessages(messageInfoReady);
        titleHandler.sendEmptyMessage(messageInfoReady);
    }

    private void loadVideo() {
        // A null or invalid URL stops the load before anything on the view changes.
        if (this.videoUrl == null || UrlValidator.isInvalidUrl(videoUrl)) {
            LogUtils.debug(NewMediaPlayerFragment.class.getName(),
                    "There are something wrong with the variant 'path'");
            return;
        } else {
            String videoUrl = this.videoUrl;
            itemLoaded = false;
            // Hides the overlay and clears the buffer percentage before the new source is set, so
            // nothing from the previous video stays on screen.
            hideControls();
            bufferingPercent = 0;
            videoView.setVideoPath(videoUrl, 0L);
            videoView.setOnBufferingUpdateListener(new IMediaPlayer.OnBufferingUpdateListener() {
                @Override
                public void onBufferingUpdate(IMediaPlayer mp, int percent) {
                    // Any buffering update, even during playback, moves playState to 1, which
                    // isPlayerActive still counts as active.
                    playState = 1;
                    bufferingPercent = percent;
                }
            });

            videoView.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(IMediaPlayer mp, int what, int extra) {
                    if (!toastShown) {
                        toastShown = true;
                        Toast.makeText(activityRef.get(),
                                "正播放" + NewFeedFlowActivity.currentSerie.title + " " + NewFeedFlowActivity.currentVideo.getEpisodeStr(true, true),
                                Toast.LENGTH_SHORT).show();
                    }
                    // Info code 701 hides the play button and shows the spinner. Code 702 only
                    // hides the spinner; the button comes back on the next showControls. Returning
                    // false leaves the info unhandled here.
                    switch (what) {
                        // buffering started
                        case 701:
                            playPauseButton.setVisibility(View.INVISIBLE);
                            loadingBar.setVisibility(View.VISIBLE);
                            break;

                        // buffering ended
                        case 702:
                            loadingBar.setVisibility(View.GONE);
                            if (!bufferingEnded) {
                                bufferingEnded = true;
                            }
                            break;
                    }
                    return false;
                }
            });
            videoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(IMediaPlayer mp) {
                    // Marks the video completed, stops it and sends the same BTN_ACTION 6 as the
                    // next button, so the activity moves on to the following video.
                    setPlayState(5, 5);
                    videoView.stopPlayback();
                    Intent intent = new Intent(NewFeedFlowActivity.class.getName());
                    intent.putExtra("com.lorvotor.elementary.fragment.NewMediaPlayerFragment.BTN_ACTION", 6);
                    if (activityRef != null && activityRef.get() != null) {
                        LocalBroadcastManager.getInstance(activityRef.get())
                                .sendBroadcast(intent);
                    }
                }
            });

            videoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(IMediaPlayer mp) {
                    // Sets state 2. Sizing and the overlay change are posted so they run on the
                    // view's thread after this callback. A 1600:900 box has the same ratio as
                    // 16:9.
                    setPlayState(2, 3);
                    prepared = true;
                    videoView.post(new Runnable() {
                        @Override
                        public void run() {
                            adjustAspectRatio(1600, 900, playArea);
                            loadingBar.setVisibility(View.GONE);
                            showControlsBriefly();
                        }
                    });
                }
            });
            videoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(IMediaPlayer mp, int what, int extra) {
                    // Handles only the first error; later errors are ignored until the state
                    // changes. Returning true marks the error as handled.
                    if (playState != -1) {
                        setPlayState(-1, -1);
                        hideControls();
                    }
                    return true;
                }
            });
        }
        LogUtils.debug(NewMediaPlayerFragment.class.getName(),
                Thread.currentThread().getStackTrace()[2].getMethodName());
    }

    private void updatePlayPauseIcon() {
        if (videoView != null) {
            // Shows the pause icon only while the player is active and playing, and the play icon
            // in every other case.
            if (isPlayingNow()) {
                playPauseButton.setImageResource(R.drawable.mediacontroller_pause_button);
            } else {
                playPauseButton.setImageResource(R.drawable.player_play_red);
            }
        }
    }

    /**
     * A playing video is paused (state 4). In any other state, including 0 or -1, start is called
     * and the state becomes 3.
     */
    private void togglePlayback() {
        if (isPlayingNow()) {
            videoView.pause();
            playState = 4;
            playMode = 3;
        } else {
            videoView.start();
            playState = 3;
            playMode = 3;
        }
        updatePlayPauseIcon();
    }

    private void showControlsBriefly() {
        showControls(3000);
    }

    /**
     * Returns early when there is no visible video view. Visibility is set only on the
     * hidden-to-shown change. The icon refresh, the restart of the progress loop and the
     * rescheduled hide run on every call. A timeout of 0 leaves the controls up with no hide
     * queued.
     */
    private void showControls(final int timeout) {
        if (videoView == null || videoView.getVisibility() != View.VISIBLE) {
            return;
        }
        if (!controlsVisible) {
            if (playPauseButton != null) {
                playPauseButton.setVisibility(View.VISIBLE);
                seekBar.setVisibility(View.VISIBLE);
                fullscreenButton.setVisibility(View.VISIBLE);
                // In fullscreen the share button and title are shown and the fullscreen button is
                // hidden again.
                if (fullscreen) {
                    shareButton.setVisibility(View.VISIBLE);
                    currentVideoTitle.setVisibility(View.VISIBLE);
                    fullscreenButton.setVisibility(View.GONE);
                }
                timeOfNow.setVisibility(View.VISIBLE);
                leftTime.setVisibility(View.VISIBLE);
                playPauseButton.requestFocus();

                selectEpisodeButton.setVisibility(View.VISIBLE);
                nextButton.setVisibility(View.VISIBLE);
            }

            controlsVisible = true;
        }

        updatePlayPauseIcon();

        controlsHandler.removeMessages(12);
        controlsHandler.sendEmptyMessage(12);

        if (timeout != 0) {
            controlsHandler.removeMessages(11);
            controlsHandler.sendEmptyMessageDelayed(11, timeout);
        }
    }

    /**
     * Hides every control, including share and title, but leaves the loading spinner as it is.
     */
    private void hideControls() {
        if (controlsVisible) {
            playPauseButton.setVisibility(View.GONE);
            seekBar.setVisibility(View.GONE);
            fullscreenButton.setVisibility(View.GONE);
            timeOfNow.setVisibility(View.GONE);
            leftTime.setVisibility(View.GONE);
            shareButton.setVisibility(View.GONE);
            currentVideoTitle.setVisibility(View.GONE);
            selectEpisodeButton.setVisibility(View.GONE);
            nextButton.setVisibility(View.GONE);
            controlsVisible = false;
        }
    }

    public boolean isVideoPlayable() {
        return videoView != null && videoView.isPlayable();
    }

    /**
     * Returns the playback position in ms, or 0 when there is no view or the user is dragging the
     * thumb. It also stores duration for the seek handler.
     */
    private long updateProgress() {
        long position = 0;
        if (videoView != null && !seeking) {
            if (videoView != null) {
                int currentPos = Long.valueOf(videoView.getCurrentPosition()).intValue(),
                        duration = Long.valueOf(videoView.getDuration()).intValue();

                if (videoView != null && timeOfNow != null) {
                    if (duration > 0) {
                        // The bar runs from 0 to 1000. At 30000 of 120000 ms, 1000 * 30000 /
                        // 120000 = 250. The long multiply keeps the product from overflowing int.
                        // A duration of 0 or less skips the bar and the time texts.
                        long pos = 1000L * currentPos / duration;
                        seekBar.setProgress((int) pos);
                        // leftTime shows elapsed time and timeOfNow the time remaining. The mm:ss
                        // pattern drops whole hours, so 62 minutes shows as 02:00.
                        leftTime.setText(DateFormatUtils.formatUTC(currentPos, "mm:ss"));
                        timeOfNow.setText(
                                DateFormatUtils.formatUTC(duration - currentPos, "mm:ss"));
                    }
                    int percent = bufferingPercent;
                    // Scales the 0 to 100 buffer percentage to the bar's 0 to 1000 range.
                    seekBar.setSecondaryProgress(percent * 10);
                }

                position = currentPos;
                this.duration = duration;
            } else {
                position = -1;
            }
        }

        return position;
    }

    private void clearVideoClickListener() {
        if (videoView != null) {
            videoView.setOnClickListener(null);
        }
    }

    /**
     * Fits a box of the given ratio inside the screen. On a 1080x1920 portrait screen, 0.5625 is
     * below 16/9, so the width stays 1080 and the height is 1080 * 9 / 16 + 0.5 = 608. On a
     * 2160x1080 screen, 2.0 is above 16/9, so the width is 1080 * 16 / 9 + 0.5 = 1920 and the
     * height is 1080.
     */
    private void adjustAspectRatio(int widthRatio, int heightRatio, View... views) {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        float initialWidth = dm.widthPixels;
        float initialHeight = dm.heightPixels;
        int targetWidth, targetHeight;
        if (initialWidth / initialHeight
                > (float) widthRatio / heightRatio) {
            targetWidth = (int) (initialHeight * widthRatio / heightRatio + 0.5f);
            targetHeight = (int) initialHeight;
        } else {
            targetWidth = (int) initialWidth;
            targetHeight = (int) (initialWidth * heightRatio / widthRatio + 0.5f);
        }

        for (final View view : views) {
            final int finalWidth = targetWidth;
            final int finalHeight = targetHeight;
            // Posted so the sizes are applied after the view has layout params. A view with none
            // throws AssertionError.
            view.post(new Runnable() {
                @Override
                public void run() {
                    ViewGroup.LayoutParams params = view.getLayoutParams();
                    if (params != null) {
                        params.width = finalWidth;
                        params.height = finalHeight;
                        view.requestLayout();
                    } else {
                        throw new AssertionError("LayoutParams on TextureView should not be null!");
                    }
                }
            });
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Ends the analytics page timing started in onResume.
        TCAgent.onPageEnd(activityRef.get(), "NMPlayFg");
        com.d.a.b.b("NMPlayFg");

        getActivity().unregisterReceiver(connectivityReceiver);
        if (videoView != null) {
            // Records whether the video was playing before it is paused, so onResume restarts only
            // that case.
            pausedOnPause = isPlayingNow();
            videoView.pause();
            // Only a playing video records state 4 here, so onResume restarts only what was
            // paused here.
            if (pausedOnPause) {
                setPlayState(4, 3);
            }
        }
        resumed = false;
    }

    private long lastBackPressTime;

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Stops playback and clears the shared static view, so the next onCreateView builds a
        // fresh one. The local receiver registered in onResume is removed here.
        clearVideoClickListener();
        if (videoView != null) {
            videoView.stopPlayback();
        }
        videoView = null;
        LocalBroadcastManager.getInstance(activityRef.get())
                .unregisterReceiver(localVideoReceiver);
    }

    /**
     * Asks the activity to leave fullscreen (0) or enter it (1). The fullscreen flag itself flips
     * in onConfigurationChanged once the orientation change arrives.
     */
    public void toggleFullscreen() {
        Intent intent = new Intent(NewFeedFlowActivity.class.getName());
        if (fullscreen) {
            intent.putExtra(
                    NewMediaPlayerFragment.class.getName() + "FULLSCREEN_INTENT",
                    0);
            LocalBroadcastManager.getInstance(activityRef.get()).sendBroadcast(intent);
        } else {
            intent.putExtra(
                    NewMediaPlayerFragment.class.getName() + "FULLSCREEN_INTENT",
                    1);
            LocalBroadcastManager.getInstance(activityRef.get()).sendBroadcast(intent);
        }
    }

    private boolean isPlayingNow() {
        return isPlayerActive() && videoView.isPlaying();
    }

    /**
     * A player counts as active when a view exists and the state is neither 0 nor -1.
     */
    private boolean isPlayerActive() {
        return (videoView != null) && (playState != -1) &&
                (playState != 0);
    }

    // 20 marks a selected video, 23 marks that the network may be used
    private final WeakHandler networkHandler = new WeakHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 20:
                    itemLoaded = true;
                    break;

                case 23:
                    networkAllowed = true;
                    break;
            }
            // Fetches only when both a video has been selected and the network is allowed. The
            // request uses the current video's id and the session token. A fresh body and a cached
            // body after an error both go to handleVideoResponse; a failure only shows a toast.
            if (itemLoaded && networkAllowed) {
                Application.getInstance().getWithCache(
                        ApiUrls.videoUrl(String.valueOf(NewFeedFlowActivity.currentVideo.id),
                                Application.getInstance().getSession().access_token),
                        new ResponseCallback() {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers,
                                                  @NonNull String content) {
                                handleVideoResponse(content);
                            }

                            @Override
                            public void onError(@NonNull String cache) {
                                handleVideoResponse(cache);
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, @Nullable String
                                    errorResponse, Throwable error) {
                                if (activityRef != null && activityRef.get() != null) {
                                    Toast.makeText(activityRef.get(), "无可用的视频数据", Toast.LENGTH_SHORT)
                                            .show();
                                }
                            }
                        });
            }
            return true;
        }
    });
    private boolean networkDialogShown;
    private boolean networkAlertShown;
    private String videoUrl;
    /**
     * Only ever set to true here, so once both flags are set, every later message of either kind
     * applies the current title again.
     */
    private boolean videoLoaded = false, titleLoaded = false;
    private final WeakHandler titleHandler = new WeakHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case messageVideoReady:
                    videoLoaded = true;
                    break;

                case messageInfoReady:
                    titleLoaded = true;
                    break;
            }
            if (videoLoaded && titleLoaded) {
                if (NewFeedFlowActivity.currentVideo != null) {
                    currentVideoTitle.setText(NewFeedFlowActivity.currentVideo.title);
                }
            }
            return true;
        }
    });

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the dialog flags and the network gate, so a new fragment instance prompts and
        // checks from the start.
        networkAllowed = false;
        networkDialogShown = false;
        networkAlertShown = false;
    }

    /**
     * When a leave hint is sent from the activity's tag to this fragment's tag, the video is
     * paused. Neither playState nor pausedOnPause is changed.
     */
    public void onEvent(UserLeaveHintEvent event) {
        if (event.fromTag.equalsIgnoreCase(NewFeedFlowActivity.class.getName()) &&
                event.toTag.equalsIgnoreCase(NewMediaPlayerFragment.class.getName())) {
            if (videoView != null) {
                videoView.pause();
            }
        }
    }

    private void setPlayState(int state, int mode) {
        playState = state;
        playMode = mode;
    }

    /**
     * Enables the next button, or disables it and removes its listener when isLastVideo is true. A
     * video with a URL becomes NewFeedFlowActivity.currentVideo and sends message 20, which lets
     * networkHandler fetch its data.
     */
    private final class LocalVideoReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Video video = intent.getParcelableExtra("KEY_4_VIDEO");
            if (intent.getBooleanExtra("isLastVideo", false)) {
                nextButton.setActivated(false);
                nextButton.setOnClickListener(null);
            } else {
                nextButton.setActivated(true);
                nextButton.setOnClickListener(nextClickListener);
            }
            if (video != null && video.hasVideoUrl()) {
                NewFeedFlowActivity.currentVideo = video;
                networkHandler.removeMessages(20);
                networkHandler.sendEmptyMessage(20);
            }
        }
    }

    private final class ConnectivityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            checkNetworkState();
        }
    }

    /**
     * Handles the result of the no-network dialog, which is always dismissed first. RESULT_ID 0
     * opens the wireless settings, 1 disallows the network, 2 unregisters this receiver, and a
     * missing id (-1) does nothing more.
     */
    private final class NetworkAlertReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (networkAlertDialog != null) {
                networkAlertDialog.dismiss();
            }

            if (intent.getIntExtra("RESULT_ID", -1) == 0) {
                Intent wirelessSettingsIntent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                if (activityRef != null && activityRef.get() != null) {
                    activityRef.get().startActivity(wirelessSettingsIntent);
                }
            } else if (intent.getIntExtra("RESULT_ID", -1) == 1) {
                networkAllowed = false;
            } else if (intent.getIntExtra("RESULT_ID", -1) == 2) {
                if (activityRef != null && activityRef.get() != null) {
                    LocalBroadcastManager.getInstance(activityRef.get())
                            .unregisterReceiver(
                                    networkAlertReceiver);
                }
            }
        }
    }

    /**
     * Handles the result of the mobile-data dialog, which is dismissed first. RESULT_ID 0 allows
     * the network and stores 1, 1 allows it this time only, 2 disallows it, and 3 unregisters this
     * receiver.
     */
    private final class StupidNetworkReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (stupidNetworkDialog != null) {
                stupidNetworkDialog.dismiss();
            }

            if (intent.getIntExtra("RESULT_ID", -1) == 0) {
                networkAllowed = true;
                // Storing 1, which is not 2, makes later checkNetworkState calls on mobile data
                // skip the prompt and allow the network at once.
                SharedPrefsUtils.putInt(activityRef.get(), "TWOG_THREEG_FOURG_NOTIFICATION",
                        1);

                networkHandler.removeMessages(23);
                networkHandler.sendEmptyMessage(23);

            } else if (intent.getIntExtra("RESULT_ID", -1) == 1) {
                networkAllowed = true;
                networkHandler.removeMessages(23);
                networkHandler.sendEmptyMessage(23);
            } else if (intent.getIntExtra("RESULT_ID", -1) == 2) {
                networkAllowed = false;
            } else if (intent.getIntExtra("RESULT_ID", -1) == 3) {
                if (activityRef != null && activityRef.get() != null) {
                    LocalBroadcastManager.getInstance(activityRef.get())
                            .unregisterReceiver(stupidNetworkReceiver);
                }
            }
        }
    }
}
