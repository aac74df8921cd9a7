/*
 * Shows one serie's video in a player pane and the serie's details in a second pane, with a reply
 * bar underneath for posting comments on the current video. Each resume after a fresh launch or a
 * new intent runs loadFromIntent, which reads one of several launch bundles, fetches the serie and
 * its video list over HTTP, sorts the list and picks the current video. The chosen serie and video
 * are kept in static fields, and messageHandler pushes them to the player fragment by local
 * broadcast. The fragments talk back through MyReceiver, which switches orientation, opens the
 * episode picker, plays the next episode or starts a share. Receivers, the EventBus subscription
 * and the network callback are registered in onResume and released in onPause, so broadcasts sent
 * while the screen is paused are not handled.
 */
package com.lorvotor.elementary.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.pagestats.agent.PageStatistics;
import com.lorvotor.elementary.R;
import com.lorvotor.elementary.api.ApiUrls;
import com.lorvotor.elementary.api.AvatarSizes;
import com.lorvotor.elementary.api.PostUrls;
import com.lorvotor.elementary.event.BackPressEvent;
import com.lorvotor.elementary.event.ShareFinishEvent;
import com.lorvotor.elementary.fragment.NewDetailFragment;
import com.lorvotor.elementary.fragment.NewMediaPlayerFragment;
import com.lorvotor.elementary.fragment.SelectEpisodeDialogFragment;
import com.lorvotor.elementary.fragment.ShareHintDialogFragment;
import com.lorvotor.elementary.model.Serie;
import com.lorvotor.elementary.model.Video;
import com.lorvotor.elementary.modelAdapter.JsonCatagory;
import com.lorvotor.elementary.modelAdapter.JsonPost;
import com.lorvotor.elementary.modelAdapter.JsonSearchSerie;
import com.lorvotor.elementary.modelAdapter.JsonSerie;
import com.lorvotor.elementary.utils.ActivityStack;
import com.lorvotor.elementary.utils.AppContextHolder;
import com.lorvotor.elementary.utils.DeviceUtils;
import com.lorvotor.elementary.utils.DrawableUtils;
import com.lorvotor.elementary.utils.LogUtils;
import com.lorvotor.elementary.utils.ShareHelper;
import com.lorvotor.elementary.utils.StatusBarUtil;
import com.lorvotor.elementary.utils.StringUtil;
import com.lorvotor.elementary.utils.ToastUtils;
import com.lorvotor.elementary.utils.WeakHandler;
import com.lorvotor.elementary.utils.keyboard.SoftKeyboardHelper;
import com.lorvotor.elementary.utils.net.NetReceiver;
import com.lorvotor.elementary.utils.net.NetworkUtils;
import com.lorvotor.elementary.utils.net.ResponseCallback;
import com.lorvotor.elementary.utils.task.ResultCallback;
import com.lorvotor.elementary.wxapi.WXWrapperSerieBanner;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.tendcloud.tenddata.TCAgent;
import com.uncopt.android.widget.text.justify.JustifiedEditText;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;

public class NewFeedFlowActivity extends FragmentActivity implements NetReceiver.NetStateListener {

    /**
     * The list, serie and video are static and are replaced in every onCreate, so a newer instance
     * of this activity overwrites the state of an older one. HDFenXiangReceiver reads currentSerie
     * and currentVideo through the class name rather than through its activity field.
     */
    public static List<Video> videoList;

    public static Video currentVideo;

    public static Serie currentSerie;
    private FrameLayout playerContainer;
    private FrameLayout detailContainer;
    private NewMediaPlayerFragment mediaPlayerFragment;
    private NewDetailFragment detailFragment;
    private MyReceiver myReceiver;
    private View replyInputView;

    private IntentFilter receiverFilter;

    private Context context;
    private JustifiedEditText replyInput;
    private ImageView sendButton;
    private SoftKeyboardHelper keyboardWatcher;

    private int replyMargin;

    /**
     * Only message 1 is handled, and it just writes a debug log line. fetchSerie sends it when the
     * serie request fails.
     */
    private final WeakHandler errorHandler = new WeakHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    LogUtils.debug("unable to initview");
                }
                break;
            }
            return true;
        }
    });

    /**
     * These codes are the only values messageHandler reacts to. Any other code still reaches the
     * readiness checks below it.
     */
    private final int MSG_SHOW_SERIE = 4;
    private final int MSG_SHOW_VIDEO = 5;

    private final int defaultPadding = 10;
    private SelectEpisodeDialogFragment episodeDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The stack entry pushed here is what onBackPressed and onEvent later close through
        // ActivityStack.finishTop.
        ActivityStack.getInstance().push(this);
        LogUtils.debug(Thread.currentThread().getStackTrace()[2].getMethodName());
        // Paired with ShareSDK.stopSDK in onDestroy.
        ShareSDK.initSDK(this);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Fresh non-null placeholders, so code that runs before the first load finishes sees a
        // blank Video and Serie rather than null.
        videoList = new ArrayList<>();
        currentSerie = new Serie();
        currentVideo = new Video();
        context = this;
        myReceiver = new MyReceiver();
        // MyReceiver only gets broadcasts with this action, and only between onResume and onPause,
        // because registration happens there.
        receiverFilter = new IntentFilter("com.lorvotor.elementary.activity.NewFeedFlowActivity");
        AppContextHolder.init(context);
        replyMargin = DeviceUtils.dpToPx(defaultPadding);


        initViews();

    }

    /**
     * One Intent per pane is kept and refilled for each broadcast, so extras from an earlier send
     * stay on it until they are overwritten.
     */
    private final Intent playerIntent = new Intent("com.lorvotor.elementary.fragment.NewMediaPlayerFragment");
    private final Intent detailIntent = new Intent("com.lorvotor.elementary.fragment.NewDetailFragment");

    /**
     * Drives the two panes from cached state. MSG_SHOW_SERIE only marks the serie as ready.
     * MSG_SHOW_VIDEO pushes currentVideo to the player by local broadcast and marks the video as
     * ready. The player's title update waits for a video. The detail intro waits for both, so
     * whichever message lands second triggers notifyIntroReady.
     */
    private final WeakHandler messageHandler = new WeakHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SHOW_SERIE: {
                    serieReady = true;
                }
                break;

                case MSG_SHOW_VIDEO: {
                    playerIntent.putExtra("KEY_4_VIDEO", currentVideo);
                    // isLastVideo compares the index with size minus 1. With 12 videos and the
                    // current one at index 11 it is true, and at index 3 it is false. indexOf
                    // gives -1 for a video not in the list, which equals size minus 1 only when
                    // the list is empty.
                    playerIntent.putExtra("isLastVideo", videoList.indexOf(currentVideo) == (videoList.size() - 1));
                    LocalBroadcastManager.getInstance(context).sendBroadcast(playerIntent);

                    videoReady = true;
                    // The reply bar shows the comment count of the video that was just sent to the
                    // player.
                    postsCountView.setText(String.valueOf(currentVideo.posts_count));

                }
                break;
            }
            // Neither flag is cleared anywhere in this class, so after the first video every later
            // MSG_SHOW_VIDEO repeats the title update and, once the serie is also ready, the intro
            // notification.
            if (videoReady && null != mediaPlayerFragment) {
                mediaPlayerFragment.scheduleTitleUpdate();
            }
            if (videoReady && serieReady && null != detailFragment) {
                detailFragment.notifyIntroReady();
            }
            return false;
        }
    });
    /**
     * Set by the two message cases in messageHandler. They gate the calls to the player and detail
     * fragments until both pieces of data exist.
     */
    private boolean videoReady = false;
    private boolean serieReady = false;
    private boolean isReplying = false;
    private TextView postsCountView;
    /**
     * Used as a list index by the serie-only and serie-id-only loads. The serie-id-and-video-id
     * load stores a video id in it, and that value stays for any later load.
     */
    private int selectedIndex = 0;

    /**
     * The bundles are tested in a fixed order and the first one present decides the path. Each
     * path that gets its data marks the serie first and the video last, after the list arrives and
     * is sorted. Every network result arrives through callbacks, so the method returns before any
     * data is loaded.
     */
    private void loadFromIntent(Intent data) {
        if (null != data.getBundleExtra("BUNDLE_WITH_SERIE_ONLY")) {

            currentSerie = data.getBundleExtra("BUNDLE_WITH_SERIE_ONLY")
                    .getParcelable("KEY_4_SERIE");
            if (null != currentSerie) {
                // Removing a pending message before sending leaves at most one of each kind
                // queued. Several quick loads therefore produce a single update, and that update
                // reads the latest static state when it runs.
                messageHandler.removeMessages(MSG_SHOW_SERIE);
                messageHandler.sendEmptyMessage(MSG_SHOW_SERIE);
                // The result parameter is the same list object as videoList, because parseVideos
                // passes videoList itself. For that reason the callback sorts and indexes
                // videoList directly.
                fetchVideos(String.valueOf(currentSerie.id), "1000", new ResultCallback<List<Video>>() {
                    @Override
                    public void onResult(@Nullable List<Video> result) {
                        // Orders videos of the same video_type by episode number, ascending.
                        // Between different types, the type keyed "预告" in AvatarSizes.videoTypeIds
                        // sorts first. Example: a trailer with episode 1 comes before a regular
                        // episode 1, and regular episode 2 comes before episode 10 because the
                        // comparison is numeric.
                        Collections.sort(videoList, new Comparator() {
                            @Override
                            public int compare(Object o1, Object o2) {
                                return compareVideos((Video) o1, (Video) o2);
                            }

                            public int compareVideos(Video video, Video anotherVideo) {
                                if (video.video_type == anotherVideo.video_type) {
                                    return Integer.valueOf(video.episode).compareTo(Integer.valueOf(anotherVideo.episode));
                                } else {
                                    if (video.video_type == AvatarSizes.videoTypeIds.get("预告").intValue()) {
                                        return -1;
                                    } else if (anotherVideo.video_type == AvatarSizes.videoTypeIds.get("预告").intValue()) {
                                        return 1;
                                    } else {
                                        return Integer.valueOf(video.video_type).compareTo(Integer.valueOf(anotherVideo.video_type));
                                    }
                                }
                            }
                        });
                        // With the default selectedIndex of 0 this is the first video after
                        // sorting: the earliest trailer if there is one, or else the lowest
                        // episode of the lowest type id.
                        currentVideo = videoList.get(selectedIndex);

                        messageHandler.removeMessages(MSG_SHOW_VIDEO);
                        messageHandler.sendEmptyMessage(MSG_SHOW_VIDEO);
                    }
                });
            }
        } else if (null != data.getBundleExtra("BUNDLE_WITH_VIDEO_ONLY")) {
            // Only the video is given. Its serie is fetched by serie_id, and parseSerie stores the
            // result in currentSerie before this callback runs. After the list is sorted,
            // currentVideo stays the video from the bundle.
            currentVideo = data.getBundleExtra("BUNDLE_WITH_VIDEO_ONLY")
                    .getParcelable("KEY_4_VIDEO");
            if (null != currentVideo) {
                fetchSerie(currentVideo.serie_id, new ResultCallback<Serie>() {

                    @Override
                    public void onResult(@Nullable Serie result) {
                        if (null != result) {
                            messageHandler.removeMessages(MSG_SHOW_SERIE);
                            messageHandler.sendEmptyMessage(MSG_SHOW_SERIE);
                            fetchVideos(String.valueOf(result.id), "1000", new ResultCallback<List<Video>>() {
                                @Override
                                public void onResult(@Nullable List<Video> result) {
                                    // Same ordering as in the serie-only branch.
                                    // AvatarSizes.videoTypeIds must hold the key, or unboxing its
                                    // null result throws during the sort.
                                    Collections.sort(videoList, new Comparator() {
                                        @Override
                                        public int compare(Object o1, Object o2) {
                                            return compareVideos((Video) o1, (Video) o2);
                                        }

                                        public int compareVideos(Video video, Video anotherVideo) {
                                            if (video.video_type == anotherVideo.video_type) {
                                                return Integer.valueOf(video.episode).compareTo(Integer.valueOf(anotherVideo.episode));
                                            } else {
                                                if (video.video_type == AvatarSizes.videoTypeIds.get("预告").intValue()) {
                                                    return -1;
                                                } else if (anotherVideo.video_type == AvatarSizes.videoTypeIds.get("预告").intValue()) {
                                                    return 1;
                                                } else {
                                                    return Integer.valueOf(video.video_type).compareTo(Integer.valueOf(anotherVideo.video_type));
                                                }
                                            }
                                        }
                                    });

                                    messageHandler.removeMessages(MSG_SHOW_VIDEO);
                                    messageHandler.sendEmptyMessage(MSG_SHOW_VIDEO);
                                }
                            });
                        } else {
                            LogUtils.debug("Becons.BUNDLE_WITH_VIDEO_ONLY cannot acquire Serie");
                        }
                    }
                });
            }
        } else if (null != data.getBundleExtra("BUNDLE_WITH_SERIE_AND_VIDEO")) {

            // Both objects arrive in the bundle, so the serie is marked ready at once and only the
            // video list is fetched. currentVideo stays the bundled video.
            Bundle extras = data.getBundleExtra("BUNDLE_WITH_SERIE_AND_VIDEO");
            currentSerie = extras.getParcelable("KEY_4_SERIE");
            currentVideo = extras.getParcelable("KEY_4_VIDEO");
            if (null != currentSerie && null != currentVideo) {
                messageHandler.removeMessages(MSG_SHOW_SERIE);
                messageHandler.sendEmptyMessage(MSG_SHOW_SERIE);
                fetchVideos(String.valueOf(currentSerie.id), "1000", new ResultCallback<List<Video>>() {
                    @Override
                    public void onResult(@Nullable List<Video> result) {
                        Collections.sort(videoList, new Comparator() {
                            @Override
                            public int compare(Object o1, Object o2) {
                                return compareVideos((Video) o1, (Video) o2);
                            }

                            public int compareVideos(Video video, Video anotherVideo) {
                                if (video.video_type == anotherVideo.video_type) {
                                    return Integer.valueOf(video.episode).compareTo(Integer.valueOf(anotherVideo.episode));
                                } else {
                                    if (video.video_type == AvatarSizes.videoTypeIds.get("预告").intValue()) {
                                        return -1;
                                    } else if (anotherVideo.video_type == AvatarSizes.videoTypeIds.get("预告").intValue()) {
                                        return 1;
                                    } else {
                                        return Integer.valueOf(video.video_type).compareTo(Integer.valueOf(anotherVideo.video_type));
                                    }
                                }
                            }
                        });

                        messageHandler.removeMessages(MSG_SHOW_VIDEO);
                        messageHandler.sendEmptyMessage(MSG_SHOW_VIDEO);
                    }
                });
            }
        } else if (null != data.getBundleExtra("BUNDLE_WITH_SERIE_ID_ONLY")) {
            // getInt returns 0 when the key is missing, and that value is treated as having no
            // serie, so nothing is loaded.
            final int serieId = data.getBundleExtra("BUNDLE_WITH_SERIE_ID_ONLY")
                    .getInt("KEY_4_SERIE_ID");
            if (serieId != 0) {
                fetchSerie(serieId, new ResultCallback<Serie>() {
                    @Override
                    public void onResult(@Nullable Serie result) {
                        if (null != result) {
                            messageHandler.removeMessages(MSG_SHOW_SERIE);
                            messageHandler.sendEmptyMessage(MSG_SHOW_SERIE);
                            fetchVideos(String.valueOf(serieId), "1000", new ResultCallback<List<Video>>() {
                                @Override
                                public void onResult(@Nullable List<Video> result) {
                                    Collections.sort(videoList, new Comparator() {
                                        @Override
                                        public int compare(Object o1, Object o2) {
                                            return compareVideos((Video) o1, (Video) o2);
                                        }

                                        public int compareVideos(Video video, Video anotherVideo) {
                                            if (video.video_type == anotherVideo.video_type) {
                                                return Integer.valueOf(video.episode).compareTo(Integer.valueOf(anotherVideo.episode));
                                            } else {
                                                if (video.video_type == AvatarSizes.videoTypeIds.get("预告").intValue()) {
                                                    return -1;
                                                } else if (anotherVideo.video_type == AvatarSizes.videoTypeIds.get("预告").intValue()) {
                                                    return 1;
                                                } else {
                                                    return Integer.valueOf(video.video_type).compareTo(Integer.valueOf(anotherVideo.video_type));
                                                }
                                            }
                                        }
                                    });

                                    currentVideo = videoList.get(selectedIndex);

                                    messageHandler.removeMessages(MSG_SHOW_VIDEO);
                                    messageHandler.sendEmptyMessage(MSG_SHOW_VIDEO);
                                }
                            });
                        }
                    }
                });
            }
        } else if (null != data.getBundleExtra("BUNDLE_WITH_VIDEO_ID_ONLY")) {
            final int videoId = data.getBundleExtra("BUNDLE_WITH_VIDEO_ID_ONLY")
                    .getInt("KEY_4_VIDEO_ID");

        } else if (null != data.getBundleExtra("BUNDLE_WITH_SERIE_ID_AND_VIDEO_ID")) {

            // The value under KEY_4_VIDEO_ID is stored in selectedIndex and used below as a video
            // id, not as a position.
            Bundle extras = data.getBundleExtra("BUNDLE_WITH_SERIE_ID_AND_VIDEO_ID");
            int serieId = extras.getInt("KEY_4_SERIE_ID");
            selectedIndex = extras.getInt("KEY_4_VIDEO_ID");

            fetchSerie(serieId, new ResultCallback<Serie>() {
                @Override
                public void onResult(@Nullable Serie result) {
                    if (null != result) {
                        messageHandler.removeMessages(MSG_SHOW_SERIE);
                        messageHandler.sendEmptyMessage(MSG_SHOW_SERIE);
                        fetchVideos(String.valueOf(result.id), "1000", new ResultCallback<List<Video>>() {
                            @Override
                            public void onResult(@Nullable List<Video> result) {
                                Collections.sort(videoList, new Comparator() {
                                    @Override
                                    public int compare(Object o1, Object o2) {
                                        return compareVideos((Video) o1, (Video) o2);
                                    }

                                    public int compareVideos(Video video, Video anotherVideo) {
                                        if (video.video_type == anotherVideo.video_type) {
                                            return Integer.valueOf(video.episode).compareTo(Integer.valueOf(anotherVideo.episode));
                                        } else {
                                            if (video.video_type == AvatarSizes.videoTypeIds.get("预告").intValue()) {
                                                return -1;
                                            } else if (anotherVideo.video_type == AvatarSizes.videoTypeIds.get("预告").intValue()) {
                                                return 1;
                                            } else {
                                                return Integer.valueOf(video.video_type).compareTo(Integer.valueOf(anotherVideo.video_type));
                                            }
                                        }
                                    }
                                });

                                // Linear search by id. When no video matches, currentVideo keeps
                                // whatever it held before, for example the blank Video made in
                                // onCreate, and that is what gets broadcast.
                                for (int i = 0; i < videoList.size(); i++) {
                                    if (videoList.get(i).id == selectedIndex) {
                                        currentVideo = videoList.get(i);

                                        break;
                                    }
                                }

                                messageHandler.removeMessages(MSG_SHOW_VIDEO);
                                messageHandler.sendEmptyMessage(MSG_SHOW_VIDEO);
                            }
                        });
                    }
                }
            });

        } else if (null != data.getBundleExtra(JsonCatagory.BECON_OF_BUNDLE)) {

            // The serie id comes from the entry's mJsonDetails. After sorting, the first video
            // becomes current no matter what selectedIndex holds.
            final JsonCatagory menu = data.getBundleExtra(JsonCatagory.BECON_OF_BUNDLE)
                    .getParcelable(JsonCatagory.EXTRA);
            if (null != menu) {
                fetchSerie(menu.mJsonDetails.id, new ResultCallback<Serie>() {
                    @Override
                    public void onResult(Serie result) {
                        if (null != result) {
                            messageHandler.removeMessages(MSG_SHOW_SERIE);
                            messageHandler.sendEmptyMessage(MSG_SHOW_SERIE);
                            fetchVideos(String.valueOf(result.id), "1000", new ResultCallback<List<Video>>() {
                                @Override
                                public void onResult(@Nullable List<Video> result) {
                                    Collections.sort(videoList, new Comparator() {
                                        @Override
                                        public int compare(Object o1, Object o2) {
                                            return compareVideos((Video) o1, (Video) o2);
                                        }

                                        public int compareVideos(Video video, Video anotherVideo) {
                                            if (video.video_type == anotherVideo.video_type) {
                                                return Integer.valueOf(video.episode).compareTo(Integer.valueOf(anotherVideo.episode));
                                            } else {
                                                if (video.video_type == AvatarSizes.videoTypeIds.get("预告").intValue()) {
                                                    return -1;
                                                } else if (anotherVideo.video_type == AvatarSizes.videoTypeIds.get("预告").intValue()) {
                                                    return 1;
                                                } else {
                                                    return Integer.valueOf(video.video_type).compareTo(Integer.valueOf(anotherVideo.video_type));
                                                }
                                            }
                                        }
                                    });
                                    // Index 0 is the first video in sorted order, the earliest
                                    // trailer when the list has one.
                                    currentVideo = videoList.get(0);

                                    messageHandler.removeMessages(MSG_SHOW_VIDEO);
                                    messageHandler.sendEmptyMessage(MSG_SHOW_VIDEO);
                                }
                            });
                        }
                    }
                });
            }
        } else if (null != data.getBundleExtra(JsonSearchSerie.BECON_OF_BUNDLE)) {

            // A search hit carries only the serie id. As in the menu branch, the first sorted
            // video becomes current.
            final JsonSearchSerie serch = data.getBundleExtra(JsonSearchSerie.BECON_OF_BUNDLE)
                    .getParcelable(JsonSearchSerie.EXTRA);
            if (null != serch) {
                fetchSerie(serch.id, new ResultCallback<Serie>() {
                    @Override
                    public void onResult(Serie result) {
                        messageHandler.removeMessages(MSG_SHOW_SERIE);
                        messageHandler.sendEmptyMessage(MSG_SHOW_SERIE);
                        fetchVideos(String.valueOf(result.id), "1000", new ResultCallback<List<Video>>() {
                            @Override
                            public void onResult(@Nullable List<Video> result) {
                                Collections.sort(videoList, new Comparator() {
                                    @Override
                                    public int compare(Object o1, Object o2) {
                                        return compareVideos((Video) o1, (Video) o2);
                                    }

                                    public int compareVideos(Video video, Video anotherVideo) {
                                        if (video.video_type == anotherVideo.video_type) {
                                            return Integer.valueOf(video.episode).compareTo(Integer.valueOf(anotherVideo.episode));
                                        } else {
                                            if (video.video_type == AvatarSizes.videoTypeIds.get("预告").intValue()) {
                                                return -1;
                                            } else if (anotherVideo.video_type == AvatarSizes.videoTypeIds.get("预告").intValue()) {
                                                return 1;
                                            } else {
                                                return Integer.valueOf(video.video_type).compareTo(Integer.valueOf(anotherVideo.video_type));
                                            }
                                        }
                                    }
                                });
                                currentVideo = videoList.get(0);
                                messageHandler.removeMessages(MSG_SHOW_VIDEO);
                                messageHandler.sendEmptyMessage(MSG_SHOW_VIDEO);
                            }
                        });
                    }
                });
            }
        }
    }

    /**
     * The response is expected to be a JSON array of serie objects, and only its first element is
     * used.
     */
    private void parseSerie(String result, ResultCallback<Serie> callback) {
        // Bodies of two characters or fewer, such as "[]", are skipped, so get(0) only runs on a
        // non-empty array. Parse errors show a toast, and in that case the callback is not
        // invoked.
        if (result.length() > 2) {
            try {
                final List serieJsons =
                        (List) new Gson().fromJson(result, new TypeToken<List<JsonSerie>>() {
                        }.getType());

                // currentSerie is set before the callback so that code run from the callback, and
                // any later message, already sees the new serie.
                currentSerie = (Serie) serieJsons.get(0);
                if (null != callback) {
                    callback.onResult((Serie) serieJsons.get(0));
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(context, "无法获取系列信息", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * The request goes through Application.getWithCache with the session access token in the URL
     * built by ApiUrls.seriesShowUrl. Success and onError both go to parseSerie, while onFailure
     * shows a toast and never calls the callback, so the load stops there.
     */
    private void fetchSerie(int serieId, final ResultCallback<Serie> callback) {
        String url = ApiUrls.seriesShowUrl(Application.getInstance().getSession().access_token,
                String.valueOf(serieId));

        Application.getInstance().getWithCache(url, new ResponseCallback() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, @NonNull String response) {
                parseSerie(response, callback);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, @Nullable String result, Throwable e) {
                // The toast text is the same as for a parse error in parseSerie.
                Toast.makeText(context, "无法获取系列信息", Toast.LENGTH_SHORT).show();
                errorHandler.removeMessages(1);
                errorHandler.sendEmptyMessage(1);
            }

            // Error bodies are parsed like successful ones, so an error response that still holds
            // a valid serie array reaches the callback.
            @Override
            public void onError(@NonNull String result) {
                parseSerie(result, callback);
            }
        });
    }

    /**
     * The fragments are added only when none is found under their class-name tag. When the
     * fragment manager restores them after recreation, mediaPlayerFragment and detailFragment stay
     * null, and messageHandler then skips its calls to them.
     */
    private void initViews() {
        setContentView(R.layout.activity_new_feedflow);
        playerContainer = (FrameLayout) findViewById(R.id.activity_new_feedflow_container1);
        detailContainer = (FrameLayout) findViewById(R.id.activity_new_feedflow_container3);
        if (null == getSupportFragmentManager()
                .findFragmentByTag(NewMediaPlayerFragment.class.getName())) {
            mediaPlayerFragment = new NewMediaPlayerFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.activity_new_feedflow_container1,
                    mediaPlayerFragment, NewMediaPlayerFragment.class.getName()).commit();
        }

        if (null == getSupportFragmentManager().findFragmentByTag(NewDetailFragment.class.getName())) {
            detailFragment = new NewDetailFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.activity_new_feedflow_container3,
                    detailFragment, NewDetailFragment.class.getName()).commit();
        }

        // Must run after setContentView, because it looks up views inside the inflated layout.
        initReplyInput();
    }

    /**
     * Installs the click handling for the send icon. The handler removes itself on each accepted
     * click, so this method has to run again on every exit path to make the button work again.
     */
    private void bindSendButton() {
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Application.getInstance().getSession().account.tourist) {
                    Toast.makeText(context, "游客不能发帖，请进行绑定", Toast.LENGTH_SHORT).show();
                } else {
                    // Detaching the listener blocks a second send until sendPost's response or an
                    // early return binds the button again.
                    view.setOnClickListener(null);
                    // isReplying reflects the keyboard watcher: true while it reports movement,
                    // meaning the reply box is in use. Otherwise the icon opens the full post
                    // list.
                    if (isReplying) {
                        if (replyInput.getText().length() <= 0) {
                            Toast.makeText(context, "正文不能为空", Toast.LENGTH_SHORT).show();
                            bindSendButton();
                            return;
                        }
                        sendPost(StringUtil.cleanString(replyInput.getText().toString().trim()));
                        Toast.makeText(context, "发送中", Toast.LENGTH_SHORT).show();

                    } else {
                        // Opens PostListActivity for the current video, and the button is not
                        // bound again here. onResume binds it when this screen comes back.
                        Intent intent = new Intent();
                        intent.putExtra("KEY_4_VIDEO", currentVideo);
                        intent.setClass(context, PostListActivity.class);
                        startActivity(intent);
                    }
                }
            }
        });
    }

    public void sendPost(String comment) {
        if (NetworkUtils.isNetworkAvailable(context)) {
            // The comment text (URL-encoded), ids and token all travel in the URL, and the POST
            // body is null.
            // The target type is fixed to "Video" with currentVideo.id.
            String commentUrl = ApiUrls.postsUrl(String.valueOf(currentSerie.id), "Video",
                    String.valueOf(currentVideo.id), Uri.encode(comment),
                    Application.getInstance().getSession()
                            .access_token);

            Application.getInstance().post(commentUrl, null, new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    Gson gson = new Gson();
                    Type type = new TypeToken<JsonPost>() {
                    }.getType();
                    String result = new String(responseBody);
                    LogUtils.debug(NewFeedFlowActivity.class.getName(), result);
                    // The body is parsed a second time here; the copy in result is only used for
                    // logging. A non-null post is written through its database model.
                    final JsonPost jsonPost = gson.fromJson(new String(responseBody), type);
                    if (jsonPost != null) {
                        jsonPost.toDBModel().update();
                    }
                    Toast.makeText(context, R.string.send_success, Toast.LENGTH_SHORT).show();
                    // Success and failure both bind the button again, so the user can send once
                    // more whatever the outcome.
                    bindSendButton();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                      Throwable error) {
                    LogUtils.error(NewFeedFlowActivity.class.getName(), statusCode);
                    Toast.makeText(context, R.string.send_error, Toast.LENGTH_SHORT).show();
                    bindSendButton();
                }

            });

        } else {
            // With no network, nothing is posted and the send button is bound again.
            Toast.makeText(context, R.string.no_available_network, Toast.LENGTH_SHORT).show();
            bindSendButton();
        }
    }
    /**
     * Wires the reply bar: text input, send icon and comment counter. A SoftKeyboardHelper on the
     * root layout is attached, and its callbacks switch the send icon between sending a reply and
     * opening the post list.
     */
    private void initReplyInput() {
        replyInputView = findViewById(R.id.activity_new_feedflow_reply_input);
        replyInput = (JustifiedEditText) replyInputView.findViewById(R.id.activity_new_feedflow_reply_input_shurukuang);
        sendButton = (ImageView) replyInputView.findViewById(R.id.activity_new_feedflow_send_anchor);
        postsCountView = (TextView) replyInputView.findViewById(R.id.activity_new_feedflow_video_posts_count);

        replyInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Moves the cursor to the end after every edit. Text typed or pasted in the middle
                // therefore leaves the caret after the last character.
                replyInput.setSelection(s.length());


            }
        });
        bindSendButton();


        LinearLayout rootView = (LinearLayout) findViewById(R.id.activity_new_feedflow_root);

        InputMethodManager manager
                = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Kept in a field so that onDestroy can stop it.
        keyboardWatcher = new SoftKeyboardHelper(rootView, manager);


        keyboardWatcher.setListener(new SoftKeyboardHelper.FocusStateListener() {
            @Override
            public void onStable() {

                // onStable clears the flag, so a tap on the send icon opens the post list instead
                // of posting.
                isReplying = false;
            }

            @Override
            public void onMoving() {

                // While the watcher reports movement, a tap on the send icon posts the typed
                // reply.
                isReplying = true;
            }
        });
    }


    /**
     * Landscape gives the whole screen to the player: the detail pane and reply bar are hidden and
     * the window goes fullscreen. Portrait undoes each step. isLandscape records the result for
     * onEvent. Other orientation values change nothing.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);
        // The orientation is read from the current resources rather than from newConfig.
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            isLandscape=true;
            detailContainer.setForeground(DrawableUtils.createColorDrawable(Color.BLACK));
            detailContainer.setVisibility(View.GONE);
            replyInputView.setVisibility(View.GONE);
            StatusBarUtil.setFullscreen(this, true);
            getWindow().getDecorView().getSystemUiVisibility();
        }
        else if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
        {

            isLandscape=false;
            StatusBarUtil.setFullscreen(this, false);
            detailContainer.setForeground(DrawableUtils.createColorDrawable(Color.TRANSPARENT));
            detailContainer.setVisibility(View.VISIBLE);
            replyInputView.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Like parseSerie, bodies of two characters or fewer are ignored, and a parse error only shows
     * a toast, so in both cases the callback never runs.
     */
    private void parseVideos(String result, final ResultCallback<List<Video>> callback) {
        if (result.length() > 2) {
            try {
                final List<Video> jsonVideos = new Gson().fromJson(result, new TypeToken<List<Video>>() {
                }.getType());
                // The static list is refilled in place, so code that already holds a reference to
                // videoList sees the new contents.
                videoList.clear();
                videoList.addAll(jsonVideos);

                if (null != callback) {
                    callback.onResult(videoList);
                }

            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(context, "无法获取视频数据", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * sid is the serie id as a string. The request adds the session token and the app's auth
     * headers. As in fetchSerie, onError is parsed like a success.
     */
    private void fetchVideos(
            @NonNull String sid,
            @NonNull String page,
            final ResultCallback<List<Video>> callback) {

        Application.getInstance().getWithCache(
                PostUrls.seriesVideosUrl(
                        sid,
                        Application.getInstance().getSession().access_token,
                        page),
                Application.getInstance().getAuthHeaders(),
                null,
                new ResponseCallback() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, @NonNull String response) {
                        parseVideos(response, callback);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, @Nullable String errorResponse,
                                          Throwable throwable) {
                        // On failure the callback is dropped, so no video message is sent and the
                        // player keeps its previous video.
                        Toast.makeText(context, "无法获取视频数据", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onError(@NonNull String result) {
                        parseVideos(result, callback);

                    }
                });
    }

    /**
     * Undoes each registration made in onResume, in the same order. isPaused then stops the next
     * resume from reloading unless onNewIntent clears it.
     */
    @Override
    protected void onPause() {
        super.onPause();
        PageStatistics.onPause(this);
        TCAgent.onPause(this);
        EventBus.getDefault().unregister(this);
        NetReceiver.unregisterCallback(this);
        LocalBroadcastManager.getInstance(context).unregisterReceiver(myReceiver);

        // Together with onResume and onNewIntent, this decides whether the next resume runs
        // loadFromIntent again.
        isPaused = true;
    }

    private boolean isPaused = false;
    /**
     * Set by MyReceiver when a broadcast carries clickedImageIndex of 0 or more. The next
     * onNewIntent then returns early and keeps isPaused set, so the following resume does not
     * reload.
     */
    private boolean skipNextResume = false;
    @Override
    protected void onResume() {
        super.onResume();
        PageStatistics.onResume(this);
        TCAgent.onResume(this);
        EventBus.getDefault().register(this);
        NetReceiver.registerCallback(this);
        LocalBroadcastManager.getInstance(context).registerReceiver(myReceiver, receiverFilter);
        // Binds the send icon again in case the screen was left while the button was detached.
        bindSendButton();
        // Only the first resume reads the launch intent, because onPause sets isPaused for good
        // until onNewIntent clears it. onNewIntent calls setIntent, so a reload after that reads
        // the newest intent.
        if (!isPaused) {
            loadFromIntent(getIntent());
        }

    }

    @Override
    protected void onDestroy() {
        ShareSDK.stopSDK();
        // The keyboard watcher is made once in onCreate, so it runs until the screen closes.
        keyboardWatcher.stopWatching();
        super.onDestroy();
    }

    /**
     * A null video, for example a broadcast without KEY_4_VIDEO, only shows a toast and leaves the
     * dialog open. A real video becomes current, is pushed to the player, and then the episode
     * dialog is closed.
     */
    private void selectVideo(Video video) {
        if (video == null) {
            ToastUtils.showToast(NewFeedFlowActivity.this, "没有这一集");
            return;
        }
        currentVideo = video;
        messageHandler.removeMessages(MSG_SHOW_VIDEO);
        messageHandler.sendEmptyMessage(MSG_SHOW_VIDEO);

        if (episodeDialog != null) {
            episodeDialog.dismiss();
        }
    }

    /**
     * The list is sorted again before the lookup so that "next" follows the same episode order as
     * the initial load. The current video is found by id, not by position.
     */
    private void playNextEpisode() {
        if (currentVideo != null) {
            Collections.sort(videoList, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    return compareVideos((Video) o1, (Video) o2);
                }

                public int compareVideos(Video video, Video anotherVideo) {
                    if (video.video_type == anotherVideo.video_type) {
                        return Integer.valueOf(video.episode).compareTo(Integer.valueOf(anotherVideo.episode));
                    } else {
                        if (video.video_type == AvatarSizes.videoTypeIds.get("预告").intValue()) {
                            return -1;
                        } else if (anotherVideo.video_type == AvatarSizes.videoTypeIds.get("预告").intValue()) {
                            return 1;
                        } else {
                            return Integer.valueOf(video.video_type).compareTo(Integer.valueOf(anotherVideo.video_type));
                        }
                    }
                }
            });
            // When the current id is not in the list the index stays -1, and the check below then
            // picks index 0, the first video.
            int currentVideoIndex = -1;
            for (int i = 0; i < videoList.size(); i++) {
                Video tmp = videoList.get(i);
                if (tmp.id == currentVideo.id) {
                    currentVideoIndex = i;
                    break;
                }
            }
            // With 5 videos and the current one at index 4, 4 plus 1 is not below 5, so the toast
            // for the last episode appears. At index 2, video 3 is played only if hasVideoUrl is
            // true; otherwise the same toast is shown.
            if (currentVideoIndex + 1 < videoList.size()) {
                Video tmp = videoList.get(currentVideoIndex + 1);
                if (tmp.hasVideoUrl()) {
                    currentVideo = tmp;
                    messageHandler.removeMessages(MSG_SHOW_VIDEO);
                    messageHandler.sendEmptyMessage(MSG_SHOW_VIDEO);
                } else {
                    ToastUtils.showToast(context, "已经是最后一集");
                }
            } else {
                ToastUtils.showToast(context, "已经是最后一集");
            }
        }
    }

    /**
     * A new dialog is built on every call and kept in episodeDialog so that selectVideo can
     * dismiss it. Without a current video the playing id is sent as 0.
     */
    private void showEpisodeDialog() {
        episodeDialog = new SelectEpisodeDialogFragment();
        Bundle bundle = new Bundle();
        int videoId = currentVideo == null ? 0 : currentVideo.id;
        bundle.putParcelable("KEY_4_SERIE", currentSerie);
        bundle.putInt("playingVideoId", videoId);
        episodeDialog.setArguments(bundle);

        episodeDialog.show(
                getSupportFragmentManager(),
                SelectEpisodeDialogFragment.class.getName()
        );
    }


    /**
     * Handles commands from both fragments. The branches are checked in order and only the first
     * match runs, so an intent carrying a fullscreen value is never treated as a button action.
     */
    private final class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // 1 locks the screen to landscape and 0 to portrait. The orientation change that
            // follows is what onConfigurationChanged turns into the fullscreen layout.
            if (intent.getIntExtra(
                    "com.lorvotor.elementary.fragment.NewMediaPlayerFragmentFULLSCREEN_INTENT", -1)
                    == 1) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

            } else if (intent
                    .getIntExtra(
                            "com.lorvotor.elementary.fragment.NewMediaPlayerFragmentFULLSCREEN_INTENT", -1)
                    == 0) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else if (intent
                    .getIntExtra("com.lorvotor.elementary.fragment.NewMediaPlayerFragment.BTN_ACTION", -1)
                    == 4) {
                // As in FeedFlowActivity: with serie banners in the config, the share-hint dialog
                // offers the WeChat banner share first, and HDFenXiangReceiver takes the choice.
                if (Application.getInstance().getJsonConfig().a_app_serie_banners.size() == 0) {
                    // No banners are configured, so sharing starts right away for the current
                    // video.
                    share(false, null);
                } else {
                    // The dialog reports its choice by local broadcast. A new HDFenXiangReceiver
                    // is registered to catch it, and it is given this activity so it can call
                    // share.
                    shareDialog = new ShareHintDialogFragment();
                    shareDialog.show(getSupportFragmentManager(), "HDFenXiangDialog");
                    shareReceiver = new HDFenXiangReceiver();
                    shareReceiver.activity = NewFeedFlowActivity.this;
                    LocalBroadcastManager.getInstance(context).registerReceiver(shareReceiver,
                            new IntentFilter("com.lorvotor.elementary.fragment.HDFenXiangDialog"));
                }

            } else if (null != intent.getStringExtra("com.lorvotor.elementary.fragment.NewDetailFragment.BTN_ACTION") &&
                    intent.getStringExtra("com.lorvotor.elementary.fragment.NewDetailFragment.BTN_ACTION")
                            .equalsIgnoreCase("com.lorvotor.elementary.fragment.NewDetailFragment.CLICK_EPISODES")) {
                // The same BTN_ACTION key is read as a string here and as an int elsewhere. When
                // the extra is a string, getIntExtra returns -1, so the int checks above fail and
                // these string checks can still match.
                showEpisodeDialog();
            } else if (null != intent.getStringExtra("com.lorvotor.elementary.fragment.NewMediaPlayerFragment.BTN_ACTION") &&
                    intent.getStringExtra("com.lorvotor.elementary.fragment.NewMediaPlayerFragment.BTN_ACTION")
                            .equalsIgnoreCase("com.lorvotor.elementary.fragment.NewMediaPlayerFragment.CLICK_EPISODES")) {
                showEpisodeDialog();
            } else if (intent.getIntExtra(
                    "com.lorvotor.elementary.fragment.NewMediaPlayerFragment.BTN_ACTION", -1)
                    == 6) {
                // Action 6 moves to the next video in sorted order.
                playNextEpisode();

            } else if (intent.getIntExtra(
                    "com.lorvotor.elementary.fragment.NewMediaPlayerFragment.BTN_ACTION", -1)
                    == 7) {

                // Action 7 carries the chosen video itself, for example from the episode picker,
                // under KEY_4_VIDEO.
                Video video = intent.getParcelableExtra("KEY_4_VIDEO");
                selectVideo(video);
            } else if (intent.getIntExtra("clickedImageIndex", -1) > -1) {
                // Only sets the flag; the next onNewIntent consumes it.
                skipNextResume = true;
            }
        }
    }

    private HDFenXiangReceiver shareReceiver;
    private ShareHintDialogFragment shareDialog;

    /**
     * Shares the current video through ShareHelper, falling back to the first listed video when
     * there is no current one. An empty or null list stops with a toast before anything is shared.
     */
    private void share(boolean shareDetail, String postId) {
        if (null == videoList || videoList.size() <= 0) {
            Toast.makeText(context, "无分享的内容", Toast.LENGTH_SHORT).show();
            return;
        }
        // currentVideo can be null after loadFromIntent reads a bundle whose video entry is
        // missing.
        if (null == currentVideo) {

            ShareHelper.shareVideo(context, currentSerie, videoList.get(0), shareDetail, postId,
                    new OneKeyShareCallback());
        } else {

            ShareHelper.shareVideo(context, currentSerie, currentVideo, shareDetail, postId,
                    new OneKeyShareCallback());
        }

    }


    /**
     * Receives the platform's share result. Only completion is passed on; errors are printed and
     * cancels are ignored.
     */
    private final class OneKeyShareCallback implements PlatformActionListener {

        @Override
        public void onComplete(Platform platform, int action, HashMap<String, Object> result) {

            // The event names this activity as sender and NewDetailFragment as receiver, along
            // with the platform name, so subscribers can pick it out by tag.
            EventBus.getDefault().post(new ShareFinishEvent(NewFeedFlowActivity.class.getName(),
                    NewDetailFragment.class.getName(), platform.getName()));
        }

        @Override
        public void onError(Platform platform, int action, Throwable throwable) {
            throwable.printStackTrace();
        }

        @Override
        public void onCancel(Platform platform, int action) {
        }

    }

    /**
     * In fullscreen the first back press only leaves fullscreen. Otherwise closing goes through
     * ActivityStack.finishTop instead of super.onBackPressed.
     */
    @Override
    public void onBackPressed() {

        if (mediaPlayerFragment != null && mediaPlayerFragment.fullscreen) {
            mediaPlayerFragment.toggleFullscreen();
            return;
        }
        ActivityStack.getInstance().finishTop();
    }

    /**
     * Shows a toast naming the new network type. States without a case here show nothing.
     */
    @Override
    public void onNetStateChanged(NetReceiver.NetState state) {
        switch (state) {
            case NET_2G:
                Toast.makeText(context, "当前网络切换到2G网络", Toast.LENGTH_SHORT).show();
                break;
            case NET_3G:
                Toast.makeText(context, "当前网络切换到3G网络", Toast.LENGTH_SHORT).show();
                break;
            case NET_4G:
                Toast.makeText(context, "当前网络切换到4G网络", Toast.LENGTH_SHORT).show();
                break;
            case NET_WIFI:
                Toast.makeText(context, "当前网络切换为wifi网络", Toast.LENGTH_SHORT).show();
                break;
            case NET_NO:
                Toast.makeText(context, "当前无可用网络", Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * A flagged image click ends here without storing the intent. Otherwise the new intent
     * replaces the old one, and if the activity had been paused, missing fragments are put back
     * and isPaused is cleared, so the following onResume runs loadFromIntent with this intent.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (skipNextResume) {
            skipNextResume = false;
            return;
        }
        setIntent(intent);
        if(isPaused) {


            // Fragments are replaced only if none is found under their class-name tag. The replace
            // call is given no tag.
            if (null == getSupportFragmentManager()
                    .findFragmentByTag(NewMediaPlayerFragment.class.getName())) {
                mediaPlayerFragment = new NewMediaPlayerFragment();
                getSupportFragmentManager().beginTransaction().replace(R.id.activity_new_feedflow_container1,
                        mediaPlayerFragment).commit();
            }

            if (null == getSupportFragmentManager().findFragmentByTag(NewDetailFragment.class.getName())) {
                detailFragment = new NewDetailFragment();
                getSupportFragmentManager().beginTransaction().replace(R.id.activity_new_feedflow_container3,
                        detailFragment).commit();
            }
            // Clearing the flag here is what lets onResume reload from the stored intent.
            isPaused=false;
        }
    }

    private boolean isLandscape=false;
    /**
     * Only back events sent from the player to this activity are handled. The landscape flag set
     * in onConfigurationChanged decides between leaving fullscreen and closing.
     */
    public void onEvent(BackPressEvent event) {
        if(event.fromTag.equalsIgnoreCase(NewMediaPlayerFragment.class.getName())
                && event.toTag.equalsIgnoreCase(NewFeedFlowActivity.class.getName())) {
            if(null != mediaPlayerFragment && isLandscape) {
                mediaPlayerFragment.toggleFullscreen();
            } else {
                ActivityStack.getInstance().finishTop();
            }
        }
    }

    /**
     * Handles the share-hint dialog's answer. Each answer first dismisses the dialog, then
     * RESULT_ID picks the action: 3 shares as usual, 1 and 2 build a WXWrapperSerieBanner with the
     * current serie and video and last argument 0 or 1, and 0 unregisters this receiver.
     */
    private final class HDFenXiangReceiver extends BroadcastReceiver {
        NewFeedFlowActivity activity;

        @Override
        public void onReceive(Context context, Intent intent) {
            if (null != activity.shareDialog) {
                activity.shareDialog.dismiss();
            }

            // getIntExtra returns -1 when RESULT_ID is missing, and -1 matches no branch, so the
            // dialog is closed and nothing else happens.
            if (intent.getIntExtra("RESULT_ID", -1) == 3) {
                activity.share(false, null);
            } else if (intent.getIntExtra("RESULT_ID", -1) == 1) {

                // Without a current video, results 1 and 2 do nothing beyond closing the dialog.
                if (null != NewFeedFlowActivity.currentVideo) {
                    WXWrapperSerieBanner shareTimeline =
                            new WXWrapperSerieBanner(activity.getApplicationContext(), NewFeedFlowActivity.currentSerie,
                                    NewFeedFlowActivity.currentVideo, 0);
                }
            } else if (intent.getIntExtra("RESULT_ID", -1) == 2) {

                if (null != NewFeedFlowActivity.currentVideo) {
                    WXWrapperSerieBanner shareAppMessage =
                            new WXWrapperSerieBanner(activity.getApplicationContext(), NewFeedFlowActivity.currentSerie,
                                    NewFeedFlowActivity.currentVideo, 1);
                }
            } else if (intent.getIntExtra("RESULT_ID", -1) == 0) {
                // Registration happens in MyReceiver each time the share button opens the dialog.
                // Only result 0 removes the receiver registered last.
                LocalBroadcastManager.getInstance(activity.context).unregisterReceiver(activity.shareReceiver);
            }
        }
    }
}
