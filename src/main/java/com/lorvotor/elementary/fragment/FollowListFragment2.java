/*
 * Shows the series the user follows in a pull-to-refresh list: it refreshes them from the server,
 * stores them locally, then reads the stored rows back through a loader. A refresh calls
 * loadFollows, which saves the returned follows, records each followed series id in the session
 * and posts message 1 to messageHandler. Message 1 runs loadSeries and also starts the loader at
 * once, so rows already stored show while the fetch runs. loadSeries writes the fetched series,
 * their videos and posts, then posts message 2, which starts the loader again so the new rows are
 * read back. FollowLoaderCallbacks selects stored Serie rows whose ids are in the session's
 * follow_series, sorts them newest first into the adapter, or shows emptyView when there are none.
 */
package com.lorvotor.elementary.fragment;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Select;
import com.lorvotor.elementary.ApiManager.ApiCalls;
import com.lorvotor.elementary.ApiManager.ApiBase.ApiCallback;
import com.lorvotor.elementary.R;
import com.lorvotor.elementary.account.SerieService;
import com.lorvotor.elementary.activity.Application;
import com.lorvotor.elementary.adapter.FollowListAdapter;
import com.lorvotor.elementary.db.ModelLoader;
import com.lorvotor.elementary.model.Follow;
import com.lorvotor.elementary.model.Serie;
import com.lorvotor.elementary.model.Video;
import com.lorvotor.elementary.modelAdapter.JsonSerie;
import com.lorvotor.elementary.utils.DateUtils;
import com.lorvotor.elementary.utils.LogUtils;
import com.lorvotor.elementary.utils.StringUtil;
import com.lorvotor.elementary.utils.WeakHandler;
import com.lorvotor.elementary.utils.net.NetworkUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tendcloud.tenddata.TCAgent;

import de.greenrobot.event.util.AsyncExecutor;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import zrc.widget.ZrcAbsListView;
import zrc.widget.ZrcListView;

public class FollowListFragment2 extends Fragment {

    /**
     * The host activity is held weakly, so get() can return null once the activity is gone.
     * Toasts, the adapter, the refresh header and footer, and the loader manager all read it
     * through get().
     */
    private WeakReference<FragmentActivity> activityRef;
    private ZrcListView listView;
    private FollowListAdapter adapter;
    private FollowLoaderCallbacks loaderCallbacks;
    private View emptyView;

    private long lastLoadTime;

    /**
     * Brings network callbacks back through one handler: 0 shows a load-error toast, 1 fetches
     * series details and starts the loader, and 2 only starts the loader. Senders remove any
     * pending message with the same what before sending, so a burst of callbacks leaves at most
     * one pending message of each kind.
     */
    private WeakHandler messageHandler = new WeakHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    Toast.makeText(activityRef.get(), "加载数据错误, 请重试", Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    loadSeries();
                    // falls through: also loads the stored series
                case 2:
                    initSeriesLoader();
                    break;
            }
            return true;
        }
    });

    /**
     * Set in onPause and read by onResume, so loadFollows runs on its own only on the first resume
     * of this instance; later loads start from the pull-to-refresh listener.
     */
    private boolean paused = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Captured once at creation; every later use of the activity in this fragment goes through
        // this reference.
        activityRef = new WeakReference<FragmentActivity>(FollowListFragment2.this.getActivity());
        adapter = new FollowListAdapter(activityRef.get(), null);
        loaderCallbacks = new FollowLoaderCallbacks();
    }

    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so layout params from the container are not applied to the root
        // view.
        rootView = inflater.inflate(R.layout.activity_follow_list, null, false);

        listView = (ZrcListView) rootView.findViewById(R.id.activity_main_content_list);

        listView.setAdapter(adapter);

        // pause image loading while the list scrolls
        listView.setOnScrollListener(new ZrcListView.d() {
            @Override
            public void a(ZrcAbsListView view, int scrollState) {
                // State 0 resumes image loading and states 1 and 2 both pause it, so images load
                // only while the list is at rest.
                switch (scrollState) {
                    case 0:
                        ImageLoader.getInstance().resume();
                        break;
                    case 1:
                        ImageLoader.getInstance().pause();
                        break;
                    case 2:
                        ImageLoader.getInstance().pause();
                        break;
                }
            }

            @Override
            public void a(ZrcAbsListView view, int firstVisibleItem, int visibleItemCount, int
                    totalItemCount) {

            }
        });

        listView.setOnRefreshStartListener(new ZrcListView.f() {
            @Override
            public void a() {
                // A pull starts the whole chain: follows first, then series details through
                // message 1, then the loader.
                loadFollows();
            }
        });

        emptyView = rootView.findViewById(R.id.activity_main_haimeiyouzhui);

        listView.setOnRefreshStartListener(new ZrcListView.f() {
            @Override
            public void a() {
                loadFollows();
            }
        });

        zrc.widget.e refreshHeader = new zrc.widget.e(activityRef.get());

        refreshHeader.a(0xFFFF6F64);
        refreshHeader.b(0xFFFF6F64);

        listView.setHeadable(refreshHeader);

        zrc.widget.d loadMoreFooter = new zrc.widget.d(activityRef.get());

        loadMoreFooter.a(0xFFFF6F64);

        listView.setFootable(loadMoreFooter);

        return rootView;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    /**
     * Without a network it shows a toast and ends the refresh at once, so the pull-to-refresh
     * indicator does not stay active.
     */
    private void loadFollows() {
        if (NetworkUtils.isNetworkAvailable(activityRef.get())) {
            ApiCalls.loadSeriesFollows(Application.getInstance().getSession().access_token,
                    "", "100",
                    new ApiCallback<List<Follow>>() {
                        @Override
                        public void onSuccess(final List<Follow> follows) {
                            // The Follow rows are written on a background executor, so the loop
                            // below and message 1 do not wait for those writes. The series fetch
                            // can therefore begin before every follow is saved.
                            AsyncExecutor.create().execute(
                                    new AsyncExecutor.RunnableEx() {
                                        @Override
                                        public void run() {
                                            // All updates commit together: endTransaction commits
                                            // only if setTransactionSuccessful was reached first.
                                            ActiveAndroid.beginTransaction();
                                            for (int i = 0; i < follows.size(); i++) {
                                                follows.get(i).update();
                                            }
                                            ActiveAndroid.setTransactionSuccessful();
                                            ActiveAndroid.endTransaction();
                                        }
                                    }
                            );

                            // Only follows whose followable_type, after StringUtil.cleanString,
                            // equals "Serie" ignoring case are recorded in the session. For
                            // example "serie" is recorded and "Video" is skipped.
                            for (Follow follow : follows) {
                                if (StringUtil.cleanString(follow.followable_type).equalsIgnoreCase("Serie")) {
                                    Application.getInstance().getSession().followThisSerie(follow.followable_id);
                                }
                            }

                            // The session is saved once, after every followed id has been added,
                            // rather than once per follow.
                            Application.getInstance().getSession().update();

                            // Dropping a pending 1 first keeps at most one series fetch queued,
                            // even if follows load twice in quick succession.
                            messageHandler.removeMessages(1);
                            messageHandler.sendEmptyMessage(1);
                        }

                        @Override
                        public void onHttpError(int errorCode) {
                            messageHandler.removeMessages(0);
                            messageHandler.sendEmptyMessage(0);
                            finishRefresh();
                        }

                        @Override
                        public void onComplete() {
                            messageHandler.removeMessages(0);
                            messageHandler.sendEmptyMessage(0);
                            finishRefresh();
                        }

                        @Override
                        public void onNetworkError() {
                            messageHandler.removeMessages(0);
                            messageHandler.sendEmptyMessage(0);
                            finishRefresh();
                        }
                    }
            );
        } else {
            Toast.makeText(activityRef.get(), R.string.no_available_network, Toast.LENGTH_SHORT).show();
            finishRefresh();
        }
    }

    /**
     * Fetches details for the session's follow_series ids. On success it saves each series with
     * its cover videos, through_posts and recommended_videos in a single transaction on the
     * callback's thread.
     */
    private void loadSeries() {
        if (NetworkUtils.isNetworkAvailable(activityRef.get())) {
            String[] series = Application.getInstance().getSession().personal_ids.toJsonModel().follow_series;
            SerieService.fetchSeries(
                    Application.getInstance().getSession().access_token,
                    "",
                    "",
                    Application.getInstance().getSession().personal_ids.follow_series,
                    new ApiCallback<List<JsonSerie>>() {
                        @Override
                        public void onSuccess(final List<JsonSerie> series) {
                            ActiveAndroid.beginTransaction();
                            for (int i = 0; i < series.size(); i++) {
                                JsonSerie jSerie = series.get(i);
                                Serie serie = new Serie();
                                serie.cloneFromJsonSerie(jSerie);

                                // One recommended video sets only video_one, and two set both
                                // video_one and video_two. This block sets neither field when the
                                // list is null, empty or holds three or more videos.
                                if (jSerie.recommended_videos != null && jSerie.recommended_videos.size() == 1) {
                                    Video videoOne = new Video();
                                    videoOne.clongFromJsonVideo(jSerie.recommended_videos.get(0));
                                    serie.video_one = videoOne;
                                } else if (jSerie.recommended_videos != null && jSerie.recommended_videos.size() == 2) {
                                    Video videoOne = new Video();
                                    videoOne.clongFromJsonVideo(jSerie.recommended_videos.get(0));
                                    serie.video_one = videoOne;

                                    Video videoTwo = new Video();
                                    videoTwo.clongFromJsonVideo(jSerie.recommended_videos.get(1));
                                    serie.video_two = videoTwo;
                                }
                                // Called after video_one and video_two are assigned, so the update
                                // sees the attached videos.
                                serie.update();

                                // The response's own post and video objects are updated too, apart
                                // from the Video copies attached to the series; null lists are
                                // skipped.
                                if (jSerie.through_posts != null)
                                    for (int j = 0; j < jSerie.through_posts.size(); j++)
                                        jSerie.through_posts.get(j).update();
                                if (jSerie.recommended_videos != null)
                                    for (int k = 0; k< jSerie.recommended_videos.size(); k++)
                                        jSerie.recommended_videos.get(k).update();
                            }
                            ActiveAndroid.setTransactionSuccessful();
                            ActiveAndroid.endTransaction();

                            // Message 2 only starts the loader and does not fetch again, so the
                            // list is read back from the rows just committed.
                            messageHandler.removeMessages(2);
                            messageHandler.sendEmptyMessage(2);

                            finishRefresh();
                        }

                        @Override
                        public void onHttpError(int errorCode) {
                            messageHandler.removeMessages(0);
                            messageHandler.sendEmptyMessage(0);
                            finishRefresh();
                        }

                        @Override
                        public void onComplete() {
                            messageHandler.removeMessages(0);
                            messageHandler.sendEmptyMessage(0);
                            finishRefresh();
                        }

                        @Override
                        public void onNetworkError() {
                            messageHandler.removeMessages(0);
                            messageHandler.sendEmptyMessage(0);
                            finishRefresh();
                        }
                    }
            );
        } else {
            Toast.makeText(activityRef.get(), R.string.no_available_network, Toast.LENGTH_SHORT).show();
            finishRefresh();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Page-end and page-start calls are paired between onPause and onResume under the same
        // names, as are the com.d.a.b calls.
        TCAgent.onPageEnd(activityRef.get(), "FollowLFg");
        com.d.a.b.b("FollowFg");
        paused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        TCAgent.onPageStart(activityRef.get(), "FollowLFg");
        com.d.a.b.a("FollowFg");
        lastLoadTime = 0;
        if (!paused)
            loadFollows();
    }

    /**
     * Loader id 4 lives in the activity's LoaderManager, not the fragment's. It is set up when it
     * is absent, or present but not started, and a started loader is left running. displayFollows
     * destroys the loader after each delivery, so the next call runs a fresh query.
     */
    private void initSeriesLoader() {
        if (getActivityLoaderManager().getLoader(4) == null) {
            getActivityLoaderManager().initLoader(4, null, loaderCallbacks);
        } else if (!getActivityLoaderManager().getLoader(4).isStarted()) {
            getActivityLoaderManager().initLoader(4, null, loaderCallbacks);
        }
    }

    /**
     * The null check covers callbacks that arrive before onCreateView has assigned listView.
     */
    private void finishRefresh() {
        if (listView != null) {
            listView.setRefreshSuccess();
            listView.setLoadMoreSuccess();
            listView.l();
        }
    }

    /**
     * Implements the raw LoaderCallbacks type, so onLoadFinished casts the loader and data to
     * Serie lists before handing them on.
     */
    private class FollowLoaderCallbacks implements LoaderManager.LoaderCallbacks {

        @Override
        public void onLoadFinished(Loader loader, Object data) {
            displayFollows((Loader<List<Serie>>) loader, (List<Serie>) data);
        }

        @Override
        public Loader<List<Serie>> onCreateLoader(int id, Bundle args) {
            // follow_series is spliced as text into the IN list, so its string form must be
            // comma-separated ids. For example, a value of 3,7,12 gives _id in (3,7,12).
            return new ModelLoader<>(
                    activityRef.get(),
                    Serie.class,
                    new Select()
                            .from(Serie.class)
                            .where("_id in (" + Application.getInstance().getSession().personal_ids.follow_series + ")"),
                    true
            );
        }

        /**
         * With rows, it shows the list, sorts the data in place newest first and gives it to the
         * adapter. With null or empty data it shows emptyView and leaves the adapter as it was.
         * Either way the loader is then destroyed, so each initSeriesLoader call queries again.
         */
        public void displayFollows(Loader<List<Serie>> loader, List<Serie> data) {
            LogUtils.debug(Thread.currentThread().getStackTrace()[2].getMethodName());
            if (data != null && data.size() > 0) {
                listView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);

                Collections.sort(data, new Comparator() {
                    @Override
                    public int compare(Object lhs, Object rhs) {
                        return compareByCreatedDesc((Serie) lhs, (Serie) rhs);
                    }

                    public int compareByCreatedDesc(Serie lhs, Serie rhs) {
                        // Negating compareIsoDates reverses the order, so a series created later
                        // sorts ahead of one created earlier.
                        return -DateUtils.compareIsoDates(lhs.created_at, rhs.created_at);
                    }
                });
                adapter.replaceSeries(data);
            } else {
                listView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            }

            if (getActivityLoaderManager() != null) {
                getActivityLoaderManager().destroyLoader(loader.getId());
            }
        }

        @Override
        public void onLoaderReset(Loader loader) {
            if (adapter != null)
                adapter.clear();
        }

    }

    /**
     * Returns null once the weakly held activity is gone; displayFollows checks for that before
     * destroying the loader.
     */
    public LoaderManager getActivityLoaderManager() {
        return (activityRef.get() != null) ? activityRef.get().getSupportLoaderManager() : null;
    }
}
