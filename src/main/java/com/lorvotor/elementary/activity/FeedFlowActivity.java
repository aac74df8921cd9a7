/*
 * Hosts a video player and a comments list for one serie, resolving what to show from the
 * launching intent. handleIntent turns the intent's serie, video or ids into the shared serie,
 * videoList and static currentVideo, using the network, the local database and a loader. Each
 * playback request goes through playerHandler, which packs currentVideo and an is-last flag into a
 * local broadcast for the player fragment. The player answers with local broadcasts handled by
 * MyReceiver and with EventBus events; playerReceiver, the shake listener, the bus and the network
 * callback are registered in onResume and released in onPause. The paused flag and onNewIntent
 * decide whether a resume re-reads the intent, and uiHandler message 1 closes the screen when no
 * serie can be obtained.
 */
package com.lorvotor.elementary.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.activeandroid.query.Select;
import com.lorvotor.elementary.ApiManager.ApiBase;
import com.lorvotor.elementary.ApiManager.ApiCalls;
import com.lorvotor.elementary.R;
import com.lorvotor.elementary.account.SerieService;
import com.lorvotor.elementary.api.AvatarSizes;
import com.lorvotor.elementary.db.ModelLoader;
import com.lorvotor.elementary.db.ModelQueryTask;
import com.lorvotor.elementary.db.ModelTask;
import com.lorvotor.elementary.fragment.MediaPlayerFragment;
import com.lorvotor.elementary.fragment.PostListFragment;
import com.lorvotor.elementary.fragment.SelectEpisodeDialogFragment;
import com.lorvotor.elementary.fragment.ShareHintDialogFragment;
import com.lorvotor.elementary.fragment.UnlockSerieDialog;
import com.lorvotor.elementary.model.Serie;
import com.lorvotor.elementary.model.Video;
import com.lorvotor.elementary.modelAdapter.JsonCatagory;
import com.lorvotor.elementary.modelAdapter.JsonSearchSerie;
import com.lorvotor.elementary.utils.ActivityStack;
import com.lorvotor.elementary.utils.DrawableUtils;
import com.lorvotor.elementary.utils.LogUtils;
import com.lorvotor.elementary.utils.ShareHelper;
import com.lorvotor.elementary.utils.StatusBarUtil;
import com.lorvotor.elementary.utils.ToastUtils;
import com.lorvotor.elementary.utils.WeakHandler;
import com.lorvotor.elementary.utils.keyboard.ShakeDetector;
import com.lorvotor.elementary.utils.net.NetReceiver;
import com.lorvotor.elementary.utils.net.NetworkUtils;
import com.lorvotor.elementary.utils.task.MyAsyncTask;
import com.lorvotor.elementary.utils.task.ResultCallback;
import com.lorvotor.elementary.wxapi.WXWrapperSerieBanner;
import com.tendcloud.tenddata.TCAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * Implements NetStateListener so NetReceiver can report network changes while the callback is
 * registered, between onResume and onPause.
 */
public class FeedFlowActivity extends FragmentActivity implements NetReceiver.NetStateListener {

    /**
     * The what value for playerHandler. Each play request first removes pending messages of this
     * value, so several requests in a row give one broadcast that reads the latest currentVideo.
     */
    private final int playVideoMessage = 5;
    /**
     * Static, so it outlives this instance and carries over between launches; VideoLoader keeps it
     * only when its serie_id matches the serie being loaded.
     */
    public static Video currentVideo;

    /**
     * Loader callbacks started by fetchVideosBySerieId once fetched videos are written; they
     * re-read the stored videos of the serie, pick the video to play and post the play message.
     */
    private final class VideoLoader implements LoaderManager.LoaderCallbacks<List<Video>> {

        public VideoLoader() {
        }

        @Override
        public Loader<List<Video>> onCreateLoader(int id, Bundle args) {
            // The query is built from serie.id when the loader is created; initLoader with the
            // same id reuses an existing loader instead of calling this again.
            return new ModelLoader<Video>(context, Video.class, new Select().from(Video.class).where("serie_id = ?", serie.id), true);
        }

        @Override
        public void onLoadFinished(Loader<List<Video>> loader, List<Video> data) {
            onVideosLoaded(loader, data);
        }

        /**
         * Null or empty results are ignored, so nothing plays while the stored rows are still
         * missing.
         */
        public void onVideosLoaded(Loader<List<Video>> loader, List<Video> data) {
            if (data != null && data.size() != 0) {
                // Takes the loader's list object itself as videoList, so the sort below reorders
                // that same list.
                FeedFlowActivity.this.videoList = data;
                // Orders videos by type, with the type under the "预告" key first and the other
                // types in ascending id order; videos of one type are ordered by episode. Types P
                // (the "预告" type), 3 and 5 with (5, ep 1), (3, ep 2), (P, ep 1), (3, ep 1) sort as
                // (P, 1), (3, 1), (3, 2), (5, 1).
                Collections.sort(videoList, new Comparator<Video>() {
                    @Override
                    public int compare(Video o1, Video o2) {
                        if (o1.video_type == o2.video_type)
                            return Integer.valueOf(o1.episode).compareTo(Integer.valueOf(o2.episode));
                        return o1.video_type == AvatarSizes.videoTypeIds.get("预告").intValue() ? -1 : o2.video_type == AvatarSizes.videoTypeIds.get("预告").intValue() ? 1 : Integer.valueOf(o1.video_type).compareTo(o2.video_type);
                    }
                });
                // targetVideoId is 0 unless the intent carried KEY_4_VIDEO_ID. When no id matches,
                // a current video of this serie stays; otherwise the first video plays, as on the
                // paths that read the stored rows.
                if (currentVideo == null || currentVideo.serie_id != serie.id) {
                    currentVideo = videoList.get(0);
                }
                for (int i = 0; i < videoList.size(); i++) {
                    if (videoList.get(i).id == targetVideoId) {
                        currentVideo = videoList.get(i);
                        break;
                    }
                }
                playerHandler.removeMessages(playVideoMessage);
                playerHandler.sendEmptyMessage(playVideoMessage);
            }
        }


        @Override
        public void onLoaderReset(Loader<List<Video>> loader) {

        }
    }


    /**
     * Loader id passed to initLoader; with the same id, later fetches reuse the first loader and
     * its query.
     */
    private final int loaderId = 10;
    /**
     * Written by loadSerie callbacks and read by UpdateVideoTask on its background thread, hence
     * volatile.
     */
    private volatile Serie serie;
    /**
     * Sorted videos of the serie. loadVideos refills it in place, while VideoLoader swaps in the
     * loader's list; next, is-last and the episode dialog all read it.
     */
    private List<Video> videoList;
    /**
     * Set only when this activity creates the fragment. It stays null when a fragment with the tag
     * already exists, and each use of it checks for null.
     */
    private MediaPlayerFragment playerFragment;
    private PostListFragment commentsFragment;
    private VideoLoader videoLoader;

    private SensorManager sensorManager;
    private Sensor orientationSensor;
    /**
     * Shake listener on the accelerometer; a shake lets the orientation follow the sensor again.
     */
    private ShakeDetector orientationListener;

    /**
     * One intent is reused for every play broadcast, and its extras are overwritten on each send.
     */
    private final Intent playerIntent = new Intent("com.lorvotor.elementary.fragment.MediaPlayerFragment");
    private MyReceiver playerReceiver;
    private HDFenXiangReceiver shareResultReceiver;
    private IntentFilter receiverFilter;
    private SelectEpisodeDialogFragment episodeDialog;
    private ShareHintDialogFragment shareHintDialog;
    private View replyInputView;
    /**
     * Elapsed-realtime milliseconds of the last accepted reply-input click, used for the 1000 ms
     * debounce set up in onResume.
     */
    private long lastClickTime;

    private FrameLayout playerContainer;
    private FrameLayout commentContainer;

    private Context context;

    /**
     * Message 1 means the serie or its videos could not be obtained; it logs and finishes the top
     * activity of ActivityStack.
     */
    private final WeakHandler uiHandler = new WeakHandler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
            case 1:
                LogUtils.debug("unable to initview");
                ActivityStack.getInstance().finishTop();

        }
        return false;
    }
    });

    /**
     * Runs play requests on the main thread. It reads currentVideo when the message is handled,
     * not when it is posted.
     */
    private final WeakHandler playerHandler = new WeakHandler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
            case playVideoMessage:
                playerIntent.putExtra("KEY_4_VIDEO",currentVideo);
                // With 3 videos and the current one at index 2, 2 == 2 gives true. An empty list
                // gives indexOf -1 and size-1 -1, so the flag is also true there.
                boolean isLastVideo = videoList.indexOf(currentVideo) == videoList.size()-1;
                playerIntent.putExtra("isLastVideo", isLastVideo);
                // Sent only within the app through LocalBroadcastManager, with the player
                // fragment's class name as the action.
                LocalBroadcastManager.getInstance(context).sendBroadcast(playerIntent);
                // The comments list follows the video handed to the player.
                if (commentsFragment != null) commentsFragment.setVideoFromBundle(playerIntent.getExtras());
                break;
            }
            return false;
        }
    });

    /**
     * Video id from the serie-id-and-video-id intent; it stays 0 on every other path.
     */
    private int targetVideoId;
    /**
     * Set in onPause and cleared in onNewIntent unless an image click came first. onResume reads
     * the intent only while this is false, so a plain return from another screen does not reload.
     */
    private boolean paused = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pushed on ActivityStack so the finishTop calls in this class close this screen.
        ActivityStack.getInstance().push(this);
        LogUtils.debug(Thread.currentThread().getStackTrace()[2].getMethodName());
        // Paired with ShareSDK.stopSDK in onDestroy.
        ShareSDK.initSDK(this);
        // Keeps the screen on for as long as this window is shown, so playback is not cut by the
        // screen timeout.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        orientationSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        orientationListener = new ShakeDetector(new ShakeDetector.ShakeListener() {
            @Override
            public void onShake() {
                // A shake unlocks rotation. onResume and the EventBus handler can lock it again
                // with NOSENSOR.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            }
        });

        // Starts empty, so sorting, indexOf and next-video lookups before the first load work on
        // an empty list.
        videoList = new ArrayList<>();

        // Kept for the inner classes and async callbacks, which pass it to tasks, toasts and
        // LocalBroadcastManager.
        context = this;
        videoLoader = new VideoLoader();
        playerReceiver = new MyReceiver();
        receiverFilter = new IntentFilter("com.lorvotor.elementary.activity.FeedFlowActivity");
        // The episode dialog reports the chosen episode under NewFeedFlowActivity's action.
        receiverFilter.addAction("com.lorvotor.elementary.activity.NewFeedFlowActivity");
        // Fragments are added now; handleIntent waits for onResume, so loading starts once the
        // screen is visible.
        initViews();

    }

    /**
     * Set when the player reports a clicked image. The next onNewIntent only clears it and leaves
     * paused true, so that resume does not reload.
     */
    private boolean imageClicked = false;


    /**
     * Checks the bundle extras in a fixed order and acts on the first one present. Each path ends
     * by setting serie, handing it to the fragments and posting a play message, some only after
     * async loads. An intent with none of these keys changes nothing.
     */
    private final void handleIntent(Intent intent) {
        if (intent.getBundleExtra("BUNDLE_WITH_SERIE_ONLY") != null) {
            serie = intent.getBundleExtra("BUNDLE_WITH_SERIE_ONLY").getParcelable("KEY_4_SERIE");
            if (serie != null) {
                // Handed on before the videos load: a fetched list plays through VideoLoader.
                Bundle bundle = new Bundle();
                bundle.putParcelable("KEY_4_SERIE",serie);
                dispatchArguments(bundle);
                // This callback runs only when the stored rows already cover the serie; otherwise
                // the fetched list plays through VideoLoader.
                loadVideos(new ResultCallback<List<Video>>() {
                    @Override
                    public void onResult(@Nullable List<Video> result) {
                        Collections.sort(videoList, new Comparator<Video>() {
                            @Override
                            public int compare(Video o1, Video o2) {
                                if (o1.video_type == o2.video_type)
                                    return Integer.valueOf(o1.episode).compareTo(Integer.valueOf(o2.episode));
                                return o1.video_type == AvatarSizes.videoTypeIds.get("预告").intValue() ? -1 : o2.video_type == AvatarSizes.videoTypeIds.get("预告").intValue() ? 1 : Integer.valueOf(o1.video_type).compareTo(o2.video_type);
                            }
                        });

                        currentVideo = videoList.get(targetVideoId);
                        playerHandler.removeMessages(playVideoMessage);
                        playerHandler.sendEmptyMessage(playVideoMessage);
                    }
                });

            }
        } else if (intent.getBundleExtra("BUNDLE_WITH_VIDEO_ONLY") != null) {
            // Plays the given video once its serie is known. The serie comes from loadSerie, so it
            // is fetched or read from the database.
            currentVideo = intent.getBundleExtra("BUNDLE_WITH_VIDEO_ONLY").getParcelable("KEY_4_VIDEO");
            loadSerie(currentVideo.serie_id, new ResultCallback() {
                @Override
                public void onResult(@Nullable Object result) {
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("KEY_4_SERIE", serie);
                    dispatchArguments(bundle);
                    playerHandler.removeMessages(playVideoMessage);
                    playerHandler.sendEmptyMessage(playVideoMessage);
                }
            });

        } else if (intent.getBundleExtra("BUNDLE_WITH_SERIE_AND_VIDEO") != null) {
            // Both objects come with the intent, so nothing is loaded; if either one is missing,
            // this path does nothing.
            Bundle bundle = intent.getBundleExtra("BUNDLE_WITH_SERIE_AND_VIDEO");
            serie = bundle.getParcelable("KEY_4_SERIE");
            currentVideo = bundle.getParcelable("KEY_4_VIDEO");
            if (serie != null && currentVideo != null) {
                Bundle b = new Bundle();
                b.putParcelable("KEY_4_SERIE", serie);
                dispatchArguments(b);
                playerHandler.removeMessages(playVideoMessage);
                playerHandler.sendEmptyMessage(playVideoMessage);
            }
        } else if (intent.getBundleExtra("BUNDLE_WITH_SERIE_ID_ONLY") != null) {
            final int serie_id = intent.getBundleExtra("BUNDLE_WITH_SERIE_ID_ONLY").getInt("KEY_4_SERIE_ID");
            // A missing KEY_4_SERIE_ID reads as 0 and is ignored.
            if (serie_id != 0) {
                loadSerie(serie_id, new ResultCallback<Serie>() {
                    @Override
                    public void onResult(@Nullable Serie result) {
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("KEY_4_SERIE", serie);
                        dispatchArguments(bundle);
                        loadVideos(new ResultCallback<List<Video>>() {
                            @Override
                            public void onResult(@Nullable List<Video> result) {
                                Collections.sort(videoList, new Comparator<Video>() {
                                    @Override
                                    public int compare(Video o1, Video o2) {
                                        if (o1.video_type == o2.video_type)
                                            return Integer.valueOf(o1.episode).compareTo(Integer.valueOf(o2.episode));
                                        return o1.video_type == AvatarSizes.videoTypeIds.get("预告").intValue() ? -1 : o2.video_type == AvatarSizes.videoTypeIds.get("预告").intValue() ? 1 : Integer.valueOf(o1.video_type).compareTo(o2.video_type);
                                    }
                                });
                                currentVideo = videoList.get(targetVideoId);
                                playerHandler.removeMessages(playVideoMessage);
                                playerHandler.sendEmptyMessage(playVideoMessage);
                            }
                        });
                    }
                });
            }
        } else if (intent.getBundleExtra("BUNDLE_WITH_VIDEO_ID_ONLY") != null) {
            final int video_id = intent.getBundleExtra("BUNDLE_WITH_VIDEO_ID_ONLY").getInt("KEY_4_VIDEO_ID");
        } else if (intent.getBundleExtra("BUNDLE_WITH_SERIE_ID_AND_VIDEO_ID") != null) {
            Bundle bundle = intent.getBundleExtra("BUNDLE_WITH_SERIE_ID_AND_VIDEO_ID");
            final int serie_id = bundle.getInt("KEY_4_SERIE_ID");
            // Kept in the field, so VideoLoader can also pick this video if the list has to be
            // fetched.
            targetVideoId = bundle.getInt("KEY_4_VIDEO_ID");

            // This first plays the single stored video with _id equal to targetVideoId, if there
            // is one, and then loads the whole list and searches it by id.
            loadSerie(serie_id, new ResultCallback<Serie>() {
                @Override
                public void onResult(@Nullable Serie result) {
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("KEY_4_SERIE",serie);
                    dispatchArguments(bundle);

                    new ModelTask<Video>(context, new ResultCallback<Video>() {
                        @Override
                        public void onResult(Video video) {
                            // With no stored row, nothing plays here and the list search below
                            // decides.
                            if (video != null) {
                                currentVideo = video;
                                playerHandler.removeMessages(playVideoMessage);
                                playerHandler.sendEmptyMessage(playVideoMessage);

                            }
                            // The list is loaded in both cases: next and the last-video flag read it.
                                loadVideos(new ResultCallback<List<Video>>() {
                                    @Override
                                    public void onResult(@Nullable List<Video> result) {
                                        Collections.sort(videoList, new Comparator<Video>() {
                                            @Override
                                            public int compare(Video o1, Video o2) {
                                                if (o1.video_type == o2.video_type)
                                                    return Integer.valueOf(o1.episode).compareTo(Integer.valueOf(o2.episode));
                                                return o1.video_type == AvatarSizes.videoTypeIds.get("预告").intValue() ? -1 : o2.video_type == AvatarSizes.videoTypeIds.get("预告").intValue() ? 1 : Integer.valueOf(o1.video_type).compareTo(o2.video_type);
                                            }
                                        });
                                        // A match replaces the video played above; with no match,
                                        // currentVideo stays as it was.
                                        for (int i = 0; i < videoList.size(); i++) {
                                            if (videoList.get(i).id == targetVideoId) {
                                                currentVideo = videoList.get(i);
                                                break;
                                            }
                                        }
                                        playerHandler.removeMessages(playVideoMessage);
                                        playerHandler.sendEmptyMessage(playVideoMessage);
                                    }
                                });

                        }
                    }).execute(new Select().from(Video.class).where("_id = ?",targetVideoId));

                }
            });
        } else if (intent.getBundleExtra(JsonCatagory.BECON_OF_BUNDLE) != null) {
            // Opens a serie picked from a category entry by its mJsonDetails id and plays the
            // first video after sorting.
            JsonCatagory jsonCatagory = intent.getBundleExtra(JsonCatagory.BECON_OF_BUNDLE).getParcelable(JsonCatagory.EXTRA);
            if (jsonCatagory != null) {
                loadSerie(jsonCatagory.mJsonDetails.id, new ResultCallback<Serie>() {
                    @Override
                    public void onResult(Serie result) {
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("KEY_4_SERIE",serie);
                        dispatchArguments(bundle);
                        loadVideos(new ResultCallback<List<Video>>() {
                            @Override
                            public void onResult(@Nullable List<Video> result) {
                                Collections.sort(videoList, new Comparator<Video>() {
                                    @Override
                                    public int compare(Video o1, Video o2) {
                                        if (o1.video_type == o2.video_type)
                                            return Integer.valueOf(o1.episode).compareTo(Integer.valueOf(o2.episode));
                                        return o1.video_type == AvatarSizes.videoTypeIds.get("预告").intValue() ? -1 : o2.video_type == AvatarSizes.videoTypeIds.get("预告").intValue() ? 1 : Integer.valueOf(o1.video_type).compareTo(o2.video_type);
                                    }
                                });
                                currentVideo = videoList.get(0);
                                playerHandler.removeMessages(playVideoMessage);
                                playerHandler.sendEmptyMessage(playVideoMessage);
                            }
                        });
                    }
                });
            }
        } else if (intent.getBundleExtra(JsonSearchSerie.BECON_OF_BUNDLE) != null) {
            // Same as the category path, but with the id of a search result.
            JsonSearchSerie jsonSearchSerie = intent.getBundleExtra(JsonSearchSerie.BECON_OF_BUNDLE).getParcelable(JsonSearchSerie.EXTRA);
            if (jsonSearchSerie != null) {
                loadSerie(jsonSearchSerie.id, new ResultCallback<Serie>() {
                    @Override
                    public void onResult(Serie result) {
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("KEY_4_SERIE", serie);
                        dispatchArguments(bundle);
                        loadVideos(new ResultCallback<List<Video>>() {
                            @Override
                            public void onResult(@Nullable List<Video> result) {
                                Collections.sort(videoList, new Comparator<Video>() {
                                    @Override
                                    public int compare(Video o1, Video o2) {
                                        if (o1.video_type == o2.video_type)
                                            return Integer.valueOf(o1.episode).compareTo(Integer.valueOf(o2.episode));
                                        return o1.video_type == AvatarSizes.videoTypeIds.get("预告").intValue() ? -1 : o2.video_type == AvatarSizes.videoTypeIds.get("预告").intValue() ? 1 : Integer.valueOf(o1.video_type).compareTo(o2.video_type);
                                    }
                                });
                                currentVideo = videoList.get(0);
                                playerHandler.removeMessages(playVideoMessage);
                                playerHandler.sendEmptyMessage(playVideoMessage);
                            }
                        });
                    }
                });
            }
        }
    }

    /**
     * Hands the serie bundle to both fragments: the player restores its state from it and the
     * comments list reads it.
     */
    private void dispatchArguments(Bundle bundle) {
        // A null bundle is refused with an exception.
        if (bundle == null) throw new IllegalArgumentException("Argument is null , cannot be given to children");
        if (playerFragment != null) playerFragment.restoreState(bundle);
        if (commentsFragment != null) commentsFragment.setVideoFromBundle(bundle);
    }

    /**
     * Fetches the serie from the server, stores it, then reads the row with _id equal to aid back
     * and hands it to the callback. When offline, it falls back to the stored row.
     */
    private void loadSerie(final int aid, final ResultCallback<Serie> callback) {
        SerieService.fetchSeries(Application.getInstance().getSession().access_token, "", "", String.valueOf(aid),
                new ApiBase.ApiCallback() {
                    @Override
                    public void onSuccess(Object output) {
                        Object ao = output;
                        // The stored series are read back from the database, so the callback gets
                        // the model as stored rather than the raw response.
                        SerieService.saveSeries(ao, Application.getInstance().getJsonConfig().phone_series,
                                Application.getInstance().getJsonConfig().popular_series, Application.getInstance().getJsonConfig().sports_series);
                        new ModelTask<Serie>(context, new ResultCallback<Serie>() {
                            @Override
                            public void onResult(Serie resultSerie) {
                                // A missing row gives no callback, and the screen stays as it is.
                                if (resultSerie != null) {
                                    serie = resultSerie;
                                    if (callback != null) callback.onResult(resultSerie);
                                }
                            }
                        }).executeOnExecutor(Application.getInstance().getThreadPool(), new Select().from(Serie.class).where("_id = ?",aid));
                    }

                    @Override
                    public void onHttpError(int code) {
                        LogUtils.debug("statuscode: " + String.valueOf(code));
                        uiHandler.removeMessages(1);
                        uiHandler.sendEmptyMessage(1);
                    }

                    @Override
                    public void onComplete() {
                        LogUtils.debug(Thread.currentThread().getStackTrace()[2].getMethodName());
                        uiHandler.removeMessages(1);
                        uiHandler.sendEmptyMessage(1);
                    }

                    @Override
                    public void onNetworkError() {
                        LogUtils.debug(Thread.currentThread().getStackTrace()[2].getMethodName());

                        new ModelTask<Serie>(context, new ResultCallback<Serie>() {
                            @Override
                            public void onResult(Serie resultSerie) {
                                if (resultSerie != null) {
                                    serie = resultSerie;
                                    Bundle bundle = new Bundle();
                                    bundle.putParcelable("KEY_4_SERIE", serie);
                                    dispatchArguments(bundle);
                                    if (callback != null) callback.onResult(resultSerie);
                                } else {
                                    uiHandler.removeMessages(1);
                                    uiHandler.sendEmptyMessage(1);
                                }
                            }
                        }).execute(new Select().from(Serie.class).where("_id = ?", aid));

                    }
                });
    }

    /**
     * Fills videoList from the database when it holds all of the serie's videos; otherwise it
     * fetches them, and the callback is not called.
     */
    private void loadVideos(final ResultCallback<List<Video>> callback) {
        if (serie != null) {
            new ModelQueryTask<Video>(context, new ResultCallback<List<Video>>() {
                @Override
                public void onResult(List<Video> result) {
                    // With online_videos_count 12 and 10 stored rows, 10 < 12 starts a fetch; with
                    // 12 or more stored rows, the stored list is used.
                    if (result == null || result.size() == 0 || result.size() < serie.online_videos_count) {
                        fetchVideosBySerieId(String.valueOf(serie.id));
                    } else {
                        // Refilled in place, so the list object handed to the episode dialog
                        // earlier stays the one in use.
                        videoList.clear();
                        videoList.addAll(result);
                        callback.onResult(result);
                    }
                }
            }).execute(new Select().from(Video.class).where("serie_id = ?", serie.id));
        } else {
            // Without a serie no query can be built, so the screen is closed.
            LogUtils.debug("无法正确获得系列信息");
            uiHandler.removeMessages(1);
            uiHandler.sendEmptyMessage(1);
        }
    }

    /**
     * Sets the layout and adds the player and comments fragments under fixed tags, unless
     * fragments with those tags already exist.
     */
    private void initViews() {
        setContentView(R.layout.activity_feedflow);

        playerContainer = (FrameLayout) findViewById(R.id.activity_feedflow_container1);
        commentContainer = (FrameLayout) findViewById(R.id.activity_feedflow_container3);
        replyInputView = findViewById(R.id.activity_feedflow_reply_input);


        if (getSupportFragmentManager().findFragmentByTag("com.lorvotor.elementary.fragment.MediaPlayerFragment") == null) {
            playerFragment = new MediaPlayerFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.activity_feedflow_container1, playerFragment, "com.lorvotor.elementary.fragment.MediaPlayerFragment").commit();

        }
        // The comments fragment is a PostListFragment kept under the "TieZiListFragment" tag;
        // onNewIntent checks the same tag.
        if (getSupportFragmentManager().findFragmentByTag("com.lorvotor.elementary.fragment.TieZiListFragment") == null) {
            commentsFragment = new PostListFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.activity_feedflow_container3, commentsFragment, "com.lorvotor.elementary.fragment.TieZiListFragment").commit();
        }
    }




    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // A black foreground is set before hiding, and portrait resets it to transparent.
            commentContainer.setForeground(DrawableUtils.createColorDrawable(0xff000000));
            commentContainer.setVisibility(View.GONE);

            replyInputView.setVisibility(View.GONE);

            StatusBarUtil.setFullscreen(FeedFlowActivity.this, true);
            getWindow().getDecorView().getSystemUiVisibility();

        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {

            StatusBarUtil.setFullscreen(FeedFlowActivity.this, false);
            commentContainer.setForeground(DrawableUtils.createColorDrawable(0x00000000));
            commentContainer.setVisibility(View.VISIBLE);

            replyInputView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Downloads the serie's videos, stores them with UpdateVideoTask and then starts VideoLoader
     * to read them back and play.
     */
    private void fetchVideosBySerieId(String serieId) {
        if (NetworkUtils.isNetworkAvailable(context)) {
            ApiCalls.loadSeriesVideos(serieId, Application.getInstance().getSession().access_token, "", "100", new ApiBase.ApiCallback() {
                @Override
                public void onSuccess(Object output) {
                    List arrayObject = (List) output;
                    new UpdateVideoTask(new ResultCallback<Void>() {
                        @Override
                        public void onResult(Void result) {
                            // Runs after the rows are written, so the loader's query sees the new
                            // videos.
                            getSupportLoaderManager().initLoader(loaderId, null, videoLoader);
                        }
                    }).execute(new List[]{arrayObject});

                }

                @Override
                public void onHttpError(int code) {

                }

                @Override
                public void onComplete() {

                }

                @Override
                public void onNetworkError() {

                }
            });
        } else {
            // Without a network only a toast appears, and no video plays.
            Toast.makeText(context, R.string.no_available_network, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Writes a fetched video list for the current serie off the main thread, then calls the
     * callback on the main thread.
     */
    private final class UpdateVideoTask extends MyAsyncTask<List<Video>, Void, Void> {
        private final ResultCallback resultCallback;

        public UpdateVideoTask(ResultCallback callback) {
            resultCallback = callback;
        }


        @Override
        protected Void doInBackground(List<Video>... params) {
            // An empty parameter array skips the write, but onPostExecute still calls the
            // callback.
            if (params == null || params.length <= 0)
                return null;
            // Without a serie, nothing is written.
            if (serie != null) Video.updateVideosOfSerie(serie.id, params[0]);
            return null;
        }


        @Override
        protected void onPostExecute(Void result) {
            // The result is always null, since the task only signals completion.
            if (resultCallback != null) resultCallback.onResult(result);
        }
    }

    @Override
    protected void onPause() {
        // Unregisters everything onResume registers, so receivers, the bus and the sensor are only
        // active while the screen is in front.
        super.onPause();
        com.d.a.b.a(this);
        TCAgent.onPause(this);
        EventBus.getDefault().unregister(this);

        NetReceiver.unregisterCallback(this);
        sensorManager.unregisterListener(orientationListener);
        LocalBroadcastManager.getInstance(context).unregisterReceiver(playerReceiver);
        // Marks that the next resume should not re-read the intent unless onNewIntent clears this.
        paused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        com.d.a.b.b(this);
        TCAgent.onResume(this);
        EventBus.getDefault().register(this);
        NetReceiver.registerCallback(this);
        // Only the later NOSENSOR request stays in effect, which locks rotation until a shake or
        // an event unlocks it.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        // Uses the filter built in onCreate, which takes both this class's action and
        // NewFeedFlowActivity's.
        LocalBroadcastManager.getInstance(context).registerReceiver(playerReceiver, receiverFilter);
        sensorManager.registerListener(orientationListener, orientationSensor, SensorManager.SENSOR_DELAY_UI);
        // Clicks within 1000 ms of the last accepted one are dropped: a click at 5000 ms is
        // accepted and one at 5600 ms returns early.
        if (replyInputView != null) replyInputView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000L)
                    return;
                lastClickTime = SystemClock.elapsedRealtime();
            }
        });
        // True on the first resume and after onNewIntent clears paused; false on a plain return,
        // which keeps the current playback.
        if (paused == false) handleIntent(getIntent());
    }


    @Override
    protected void onDestroy() {
        ShareSDK.stopSDK();
        super.onDestroy();
    }

    /**
     * Plays the given video and closes the episode dialog; a null video only shows a toast.
     */
    private void playVideo(Video video) {
        if (video == null) {
            ToastUtils.showToast(this, "没有这一集");
        } else {
            currentVideo = video;
            playerHandler.removeMessages(playVideoMessage);
            playerHandler.sendEmptyMessage(playVideoMessage);

            if (episodeDialog != null) episodeDialog.dismiss();
        }
    }

    /**
     * Sorts the list again, finds the current video by id and plays the one after it if it has a
     * URL.
     */
    private void playNextVideo() {
        // test if current playing video is in list
        if (currentVideo == null)
            return;
        // Stays -1 when the current video is not in the list, so the next index is 0 and the first
        // video is chosen.
        int currentIndex = -1;
        Collections.sort(videoList, new Comparator<Video>() {
            @Override
            public int compare(Video o1, Video o2) {
                if (o1.video_type == o2.video_type)
                    return Integer.valueOf(o1.episode).compareTo(Integer.valueOf(o2.episode));
                return o1.video_type == AvatarSizes.videoTypeIds.get("预告").intValue() ? -1 : o2.video_type == AvatarSizes.videoTypeIds.get("预告").intValue() ? 1 : Integer.valueOf(o1.video_type).compareTo(o2.video_type);
            }
        });
        for (int i = 0; i < videoList.size(); i++) {
            if (videoList.get(i).id == currentVideo.id) {
                currentIndex = i;
                break;
            }
        }
        // With 5 videos and the current one at index 4, 5 < 5 fails and the last-episode toast
        // shows.
        if (currentIndex + 1 < videoList.size()) {
            Video targetVideo = videoList.get(currentIndex + 1);
            // A next video without a URL is treated like the end of the list.
            if (targetVideo.hasVideoUrl()) {
                if (currentVideo.can_play_video == false) {
                    Toast.makeText(context, "以下视频需要解锁", Toast.LENGTH_SHORT).show();

                    // show unlock dialog
                    Bundle data = new Bundle();
                    data.putParcelable("KEY_4_SERIE", serie);
                    UnlockSerieDialog unlockSerieDialog = new UnlockSerieDialog();
                    unlockSerieDialog.setArguments(data);
                    unlockSerieDialog.show(getFragmentManager(), "");
                } else {
                    currentVideo = targetVideo;
                }
                playerHandler.removeMessages(playVideoMessage);
                playerHandler.sendEmptyMessage(playVideoMessage);
            } else {
                ToastUtils.showToast(context, "已经是最后一集");
                return;
            }
        } else {
            ToastUtils.showToast(context, "已经是最后一集");
        }

    }

    /**
     * Opens the episode picker. The choice comes back as a local broadcast that MyReceiver turns
     * into playVideo.
     */
    private void showEpisodeDialog() {
        episodeDialog = new SelectEpisodeDialogFragment();
        Bundle args = new Bundle();
        // 0 is sent when nothing is playing.
        int currentVideoId = 0;
        if (currentVideo != null) currentVideoId = currentVideo.id;
        args.putParcelable("KEY_4_SERIE", serie);
        args.putInt("playingVideoId", currentVideoId);
        // The dialog reads the serie, the episodes and the playing video from NewFeedFlowActivity.
        NewFeedFlowActivity.currentSerie = serie;
        NewFeedFlowActivity.videoList = videoList;
        NewFeedFlowActivity.currentVideo = currentVideo;
        episodeDialog.setArguments(args);
        episodeDialog.show(getSupportFragmentManager(), "com.lorvotor.elementary.fragment.SelectEpisodeDialogFragment");
    }

    /**
     * Shares the playing video, or the first one when nothing plays; an empty list only shows a
     * toast.
     */
    private void shareCurrent(boolean sharetocircles, String shareOnlyToOnePlatform) {
        if (videoList == null || videoList.size()<=0) {
            Toast.makeText(context, "无分享的内容", Toast.LENGTH_SHORT).show();
        } else {
            if (currentVideo == null)
            ShareHelper.shareVideo(context, serie, videoList.get(0), sharetocircles, shareOnlyToOnePlatform, new OneKeyShareCallback());
            else
            ShareHelper.shareVideo(context, serie, currentVideo, sharetocircles, shareOnlyToOnePlatform, new OneKeyShareCallback());
        }
    }

    @Override
    public void onBackPressed() {
        // Back first leaves full screen and closes the screen only when the player is not full
        // screen.
        if (playerFragment != null && playerFragment.fullscreen) {
            playerFragment.toggleFullscreen();
        } else ActivityStack.getInstance().finishTop();
    }

    /**
     * Only shows a toast naming the new network type; playback is not changed.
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

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Kept, so the next handleIntent in onResume reads this intent rather than the first one.
        setIntent(intent);
        // An image click from the player only resets the flag, so the resume after it keeps the
        // current playback.
        if (imageClicked == true) {
            imageClicked = false;
        } else if (paused == true){
            // start to initialize view
            if (getSupportFragmentManager().findFragmentByTag("com.lorvotor.elementary.fragment.MediaPlayerFragment") == null) {
                playerFragment = new MediaPlayerFragment();
                getSupportFragmentManager().beginTransaction().replace(R.id.activity_feedflow_container1, playerFragment).commit();

            }
            if (getSupportFragmentManager().findFragmentByTag("com.lorvotor.elementary.fragment.TieZiListFragment") == null) {
                commentsFragment = new PostListFragment();
                getSupportFragmentManager().beginTransaction().replace(R.id.activity_feedflow_container3, commentsFragment).commit();
            }

            // Cleared, so onResume handles the new intent.
            paused = false;
        }
    }


    /**
     * Reads the player's local broadcasts and checks the codes in order, the first match winning.
     * Orientation codes use the key "mediaplayerfragment", the others "MediaPlayerFragment".
     */
    private final class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // 1 requests landscape and 0 portrait; a missing key reads as -1 and falls through.
            if (intent.getIntExtra("mediaplayerfragment", -1) == 1) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else if (intent.getIntExtra("mediaplayerfragment", -1) == 0) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else if (intent.getIntExtra("MediaPlayerFragment", -1) == 4) {
                // 分享到
                if (Application.getInstance().getJsonConfig().a_app_serie_banners.size() == 0) {
                    shareCurrent(false, null);
                }else {
                    shareHintDialog = new ShareHintDialogFragment();
                    shareHintDialog.show(getSupportFragmentManager(), "HDFenXiangDialog");
                    // A new receiver is registered each time; it is unregistered only when a
                    // RESULT_ID of 0 arrives.
                    shareResultReceiver = new HDFenXiangReceiver();
                    IntentFilter shareResultReceiverFilter = new IntentFilter("com.lorvotor.elementary.fragment.HDFenXiangDialog");
                    LocalBroadcastManager.getInstance(FeedFlowActivity.this.context).registerReceiver(shareResultReceiver,shareResultReceiverFilter);
                }


            } else if (intent.getIntExtra("MediaPlayerFragment", -1) == 5) {
                // Code 5 opens the episode list, code 6 plays the next video.
                showEpisodeDialog();
            } else if (intent.getIntExtra("MediaPlayerFragment", -1) == 6) {
                playNextVideo();
            } else if (intent.getIntExtra("MediaPlayerFragment", -1) == 7
                    || intent.getIntExtra("com.lorvotor.elementary.fragment.NewMediaPlayerFragment.BTN_ACTION", -1) == 7) {
                // Code 7 plays the video in the broadcast; a missing video gives the
                // no-such-episode toast in playVideo.
                Video v = intent.getParcelableExtra("KEY_4_VIDEO");
                playVideo(v);
            } else if (intent.getIntExtra("clickedImageIndex", -1) > -1) {
                // Any index of 0 or more counts as an image click and makes the next onNewIntent
                // skip the reload.
                imageClicked = true;
            }
        }
    }

    /**
     * Share result listener; only an error is acted on, by printing its stack trace.
     */
    private final class OneKeyShareCallback implements PlatformActionListener {

        @Override
        public void onComplete(Platform platform, int i, HashMap<String, Object> stringObjectHashMap) {
        }

        @Override
        public void onError(Platform platform, int i, Throwable throwable) {
            throwable.printStackTrace();
        }

        @Override
        public void onCancel(Platform platform, int i) {

        }
    }

    /**
     * Takes the choice from the share hint dialog: 3 shares through ShareHelper, 1 and 2 build a
     * WXWrapperSerieBanner with 0 or 1, and 0 unregisters this receiver.
     */
    private final class HDFenXiangReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The dialog is dismissed for every result, before the code is checked.
            if (shareHintDialog != null)  shareHintDialog.dismiss();
            if (intent.getIntExtra("RESULT_ID", -1) == 3) {
                shareCurrent(false, null);
            } else if (intent.getIntExtra("RESULT_ID", -1) == 1) {
                // Skipped when nothing is playing.
                if (currentVideo != null)
                    new WXWrapperSerieBanner(getApplicationContext(), serie, currentVideo, 0);
            } else if (intent.getIntExtra("RESULT_ID", -1) == 2) {
                if (currentVideo != null)
                    new WXWrapperSerieBanner(getApplicationContext(), serie, currentVideo, 1);
            } else if (intent.getIntExtra("RESULT_ID", -1) == 0) {
                // Only this code unregisters, so the receiver stays registered after other
                // results.
                LocalBroadcastManager.getInstance(FeedFlowActivity.this.context).unregisterReceiver(shareResultReceiver);
            }

        }
    }


    /**
     * EventBus calls this by parameter type while the activity is registered, between onResume and
     * onPause; enabled lets rotation follow the sensor, and disabled locks it.
     */
    public void onEvent(MediaPlayerFragment.SCREEN_ORIENTATION_SENSOR_Event event){
        if (event.enabled)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        else
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
    }

    /**
     * Acts like onBackPressed, but takes the full-screen state from the event instead of from the
     * fragment.
     */
    public void onEvent(MediaPlayerFragment.BACK_BUTTON_ACTION_Event event){
        if (playerFragment != null && event.fullscreen) {
            playerFragment.toggleFullscreen();
        }
        else ActivityStack.getInstance().finishTop();
    }


}
