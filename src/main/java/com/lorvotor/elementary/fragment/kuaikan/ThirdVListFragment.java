/*
 * Loads a tab of video items from a URL into a pull-to-refresh list and plays one video at a time
 * inside the list rows. It can also move the playing view into the activity's decor view for
 * fullscreen. Data goes from loadTabData into the adapter. The fragment passes itself as both
 * listeners to a PositionTracker, which drives the item and holder callbacks here. From
 * onItemSelected, a delayed 3333 message leads to refreshCurrent; onItemRefresh fetches the video
 * JSON and playFromJson attaches a new player to the row. The static player, playingPosition,
 * lastPosition and fullscreen are shared across these callbacks and the two handlers. EventBus
 * events arrive only between onResume and onPause.
 */
package com.lorvotor.elementary.fragment.kuaikan;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.lorvotor.elementary.R;
import com.lorvotor.elementary.activity.Application;
import com.lorvotor.elementary.adapter.recommend.ThirdVListAdapter;
import com.lorvotor.elementary.api.ApiUrls;
import com.lorvotor.elementary.event.BackPressEvent;
import com.lorvotor.elementary.event.ViewPagerSwitchEvent;
import com.lorvotor.elementary.media.PlayerFactory;
import com.lorvotor.elementary.media.player.IMediaPlayer;
import com.lorvotor.elementary.media.video.TextureVideoView;
import com.lorvotor.elementary.modelAdapter.JsonVideo;
import com.lorvotor.elementary.modelAdapter.ViewLocInfo;
import com.lorvotor.elementary.modelAdapter.kuaikan.JsonThirdTab;
import com.lorvotor.elementary.utils.ColorUtil;
import com.lorvotor.elementary.utils.LogUtils;
import com.lorvotor.elementary.utils.ShareHelper;
import com.lorvotor.elementary.utils.SharedPrefsUtils;
import com.lorvotor.elementary.utils.StatusBarUtil;
import com.lorvotor.elementary.utils.WeakHandler;
import com.lorvotor.elementary.utils.net.NetworkUtils;
import com.lorvotor.elementary.utils.net.ResponseCallback;
import com.lorvotor.elementary.viewitems.MyZrcListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tendcloud.tenddata.TCAgent;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

import zrc.widget.ZrcAbsListView;
import zrc.widget.ZrcListView;

/**
 * Both listener interfaces are typed on the adapter's VideoViewHolder, and the same instance is
 * handed to the PositionTracker twice, once for each role.
 */
public class ThirdVListFragment extends Fragment
        implements ItemStateListener<ThirdVListAdapter.VideoViewHolder>, HolderListener<ThirdVListAdapter.VideoViewHolder> {

    /**
     * Static, so every instance of this fragment shares one player. Each playFromJson call
     * replaces it, and onItemDeselected stops it and detaches it from whatever parent holds it.
     */
    private static TextureVideoView player;
    /**
     * Raw-typed, and built only in onCreateView once listView exists, so it is null before the
     * view is created.
     */
    private PositionTracker presenter;
    private View rootView;
    private MyZrcListView listView;
    private ThirdVListAdapter adapter;
    private WeakReference<FragmentActivity> activityRef;
    /**
     * Read from the "KEY_4_URL" argument in onCreate and reused for both the first load and every
     * pull-to-refresh.
     */
    private String url;
    /**
     * Runs on the thread the handler is bound to. Message 12 hides the controls through the
     * presenter, and message 13 reports progress and then re-posts itself.
     */
    private final WeakHandler progressHandler = new WeakHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 12:
                    presenter.onHolderHide();
                    break;
                case 13:
                    // The argument is not read by reportProgress; the call only pushes the current
                    // percentage to the presenter.
                    reportProgress(-1);
                    // Re-sending 13 every 500 ms turns one message into a repeating progress loop.
                    // onHolderShow removes any pending 13 before sending a new one, so only one
                    // loop is queued at a time; nothing else in this class removes it.
                    Message mClickMessageTMSG_WHAT_HIDE_CONTROLS = progressHandler.obtainMessage(
                            13);
                    progressHandler.sendMessageDelayed(
                            mClickMessageTMSG_WHAT_HIDE_CONTROLS, 500);
            }
            return true;
        }
    });
    /**
     * The list position last passed to onItemSelected, which the delayed 3333 message checks
     * against to see whether the selection is still current.
     */
    private int playingPosition;
    /**
     * Message 14 debounces scroll stops into message 15. Each 14 drops any pending 15 and
     * reschedules it 500 ms later, so stops at t=0 and t=300 ms give a single 15 at t=800 ms.
     */
    private final WeakHandler scrollHandler = new WeakHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 14:
                    scrollHandler.removeMessages(
                            15);
                    scrollHandler.sendEmptyMessageDelayed(
                            15, 500);
                    break;
                case 15:
                    if (listView != null) {
                        // Auto-play runs only when the list has settled and the stored preference
                        // equals exactly 2; a missing or different value disables it.
                        if (listView.isIdle() && SharedPrefsUtils.getInt(
                                Application.getInstance(), "ALLOW_SCROLL_LEADS_TO_PLAY") == 2) {
                            playMostCenteredItem();
                        }
                    }
                    break;
                case 3333:
                    // Only the delayed message from onItemSelected carries a boxed position. If
                    // playback is still on that same item 2000 ms later, the presenter refreshes
                    // it, which fetches and plays its video. An empty message, like the one sent
                    // on completion, has a null obj, so it always takes the else branch with arg1
                    // of 0.
                    if (Integer.valueOf(playingPosition).equals(msg.obj)) {
                        if (presenter != null) {
                            presenter.refreshCurrent();
                        }
                    } else {
                        //更新playingPosition
                        playingPosition = msg.arg1;
                    }
                    break;
                // Posted from the player's error listener so the toast is shown from this handler;
                // the activity is checked because the weak reference may already be cleared.
                case 2222:
                    if (activityRef != null && activityRef.get() != null) {
                        Toast.makeText(activityRef.get(), R.string.VideoView_error_text_unknown, Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
            return true;
        }
    });
    /**
     * Row position of the item being shared, stored from a ShareEvent. Every ShareCallback outcome
     * resets it to -1.
     */
    private int sharePosition;
    /**
     * Set true by onPlayStop and false by onPlaySeek; onHolderShow, onHolderHide, onPlayStart, the
     * player click listener and the back-press handler all branch on it.
     */
    private boolean fullscreen = false;
    /**
     * Playback position taken from player.getCurrentPosition() before the view is moved or
     * rotated, and handed to setVideoPath as the start point. onItemDeselected resets it to 0 so a
     * newly selected item starts from the beginning.
     */
    private long lastPosition = 0;
    private boolean resumeRequested = false;

    /**
     * Converts the player's position into a whole percentage. For example, pos 30000 with duration
     * 120000 gives 100 * 30000 / 120000 = 25. The 100L keeps the multiply in long, so large
     * positions do not overflow int. A missing player or a duration of 0 or less returns -1, which
     * also avoids dividing by zero.
     */
    private long reportProgress(int position) {
        if (player != null) {
            int pos = Long.valueOf(player.getCurrentPosition()).intValue();
            int duration = Long.valueOf(player.getDuration()).intValue();
            if (duration > 0) {
                long progress = 100L * pos / duration;
                presenter.onItemStart(progress);
                return pos;
            }
        }
        return -1;
    }

    // 播放可见区域中最靠近中心的视频
    private void playMostCenteredItem() {
        // Visible range in adapter positions; only rows whose tag is a VideoViewHolder are
        // candidates.
        int start = listView.getFirstVisiblePosition();
        int end = listView.getLastVisiblePosition();
        // When the last visible position is 0, only the first row can be on screen, so it is
        // played directly if it is a video row.
        if (end == 0) {
            if (listView.getViewAtPosition(end).
                    getTag() instanceof ThirdVListAdapter.VideoViewHolder) {
                startDelayedPlay(start);
            }
        } else if (end > 0) {
            // Each video row's window coordinates are collected below; the sort uses only the top
            // y value.
            int visibleCount = end - start + 1;
            Map<Integer, View> visibleViewMap = new HashMap<>();
            for (int i = start; i < end + 1; i++) {
                if (listView.getViewAtPosition(i).getTag() instanceof ThirdVListAdapter.VideoViewHolder) {
                    visibleViewMap.put(i, listView.getViewAtPosition(i));
                }
            }

            List<ViewLocInfo> visibleViewLocs = new ArrayList<>();
            for (Iterator<HashMap.Entry<Integer, View>> iterator = visibleViewMap.entrySet().iterator(); iterator.hasNext(); ) {
                Rect rect = new Rect();
                Map.Entry<Integer, View> entry = iterator.next();
                entry.getValue().getLocalVisibleRect(rect);
                int[] mLoc = new int[2];
                entry.getValue().getLocationInWindow(mLoc);
                visibleViewLocs.add(new ViewLocInfo(rect, entry.getKey(), mLoc));
            }

            // 按与中心位置的距离排序
            Collections.sort(visibleViewLocs, new Comparator<Object>() {
                @Override
                public int compare(Object o1, Object o2) {
                    return compareByCenter((ViewLocInfo) o1, (ViewLocInfo) o2);
                }

                public int compareByCenter(ViewLocInfo v1, ViewLocInfo v2) {
                    return Math.abs(
                            NewKuaiKanFragment.centerOffset - (v1.left_top_cordinates[1] + NewKuaiKanFragment.bannerHeight / 2)) <
                            Math.abs(
                                    NewKuaiKanFragment.centerOffset - (v2.left_top_cordinates[1] + NewKuaiKanFragment.bannerHeight / 2)) ? -1 : 1;
                }
            });

            // The nearest row goes to the presenter as a start request; a negative end position
            // reaches neither branch and plays nothing.
            startDelayedPlay(visibleViewLocs.get(0).position);
        }
    }

    /**
     * Requires the fragment to be created with an arguments Bundle that holds "KEY_4_URL", because
     * getArguments() is dereferenced directly.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityRef = new WeakReference<>(getActivity());
        // The adapter exists from here on but is attached to the list only after the first
        // successful load.
        adapter = new ThirdVListAdapter(activityRef.get(), null);
        Bundle bundle = new Bundle();
        url = getArguments().getString("KEY_4_URL");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_third_tab, null);
        listView = (MyZrcListView) rootView.
                findViewById(R.id.fragment_third_tab_list);

        // The same colour value is passed to the header's two setters and the footer's setter.
        zrc.widget.e header = new zrc.widget.e(activityRef.get());
        header.a(-37020);
        header.b(-37020);
        listView.setHeadable(header);
        zrc.widget.d footer = new zrc.widget.d(activityRef.get());
        footer.a(-37020);
        listView.setFootable(footer);

        listView.setOnMyScrollListener(new MyZrcListView.OnMyScrollListener() {
            @Override
            public void onScrollStateChanged(ZrcAbsListView listView, int scrollState) {
                // State 0 resumes image loading and starts the debounce chain; states 1 and 2
                // pause ImageLoader so scrolling does not trigger image work.
                switch (scrollState) {
                    // 停止滚动时恢复图片加载，并稍后尝试自动播放
                    case 0:
                        ImageLoader.getInstance().resume();
                        // Removing first keeps at most one 14 queued when idle events come in
                        // quickly.
                        scrollHandler.removeMessages(14);
                        scrollHandler.sendEmptyMessage(14);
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
            public void onScroll(ZrcAbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        // Needs the list, and must exist before any handler message or list callback reaches
        // presenter.
        presenter = new PositionTracker<>(this, this, listView);
        listView.setOnRefreshStartListener(new ZrcListView.f() {
            @Override
            public void a() {
                loadTabData(url);
            }
        });

        // Each time a row view is recycled, the presenter receives the current first and last
        // visible positions.
        listView.setRecyclerListener(new ZrcAbsListView.g() {
            @Override
            public void a(View view) {
                presenter.onNearbyChanged(listView.getFirstVisiblePosition(),
                        listView.getLastVisiblePosition());
            }
        });
        // Runs on every onCreateView, so a view recreated from the back stack fetches the tab
        // again.
        loadTabData(url);
        return rootView;
    }

    @Override
    public void onItemDeselected(int itemPosition, ThirdVListAdapter.VideoViewHolder holder) {
        LogUtils.debug(Thread.currentThread().
                getStackTrace()[2].getMethodName());
        if (player != null) {
            player.stopPlayback();
        }
        if (player != null && player.getParent() != null)
            ((ViewGroup) player.getParent()).removeView(player);
        lastPosition = 0;

        holder.cover.setVisibility(View.VISIBLE);
    }

    /**
     * EventBus registration is paired with unregister in onPause, so the onEvent methods fire only
     * while the fragment is resumed.
     */
    @Override
    public void onResume() {
        super.onResume();
        TCAgent.onPageStart(activityRef.get(), "TVListFg");
        com.d.a.b.a("TVListFg");

        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        TCAgent.onPageEnd(activityRef.get(), "TVListFg");
        com.d.a.b.b("TVListFg");

        EventBus.getDefault().unregister(this);
    }

    /**
     * Because player is static, stopping and nulling it here also affects any other instance of
     * this fragment that shares it.
     */
    @Override
    public void onDestroy() {
        if (player != null) {
            player.stopPlayback();
            if (player.getParent() != null)
                ((ViewGroup) player.getParent()).removeView(player);
            player = null;
        }
        super.onDestroy();
    }

    @Override
    public void onItemSelected(int itemPosition, final ThirdVListAdapter.VideoViewHolder holder) {
        presenter.onHolderHide();
        holder.cover.setVisibility(View.GONE);
        holder.playTip.setVisibility(View.VISIBLE);
        holder.videoView.setBackgroundColor(ColorUtil.getRandomColor(activityRef.get()));

        playingPosition = itemPosition;
        scrollHandler.removeMessages(3333);
        scrollHandler.sendDelayedMessage(
                3333, Integer.valueOf(itemPosition), 2000);
    }

    @Override
    public void onNearby() {
        if (player != null)
            player.stopPlayback();
    }

    @Override
    public void onItemRefresh(int itemPosition, @NonNull final ThirdVListAdapter.VideoViewHolder holder) {
        String mUrl = ApiUrls.videoUrl(String.valueOf(holder.video.id),
                Application.getInstance().getSession().access_token);

        Application.getInstance().getWithCache(
                mUrl, new ResponseCallback() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, @NonNull String response) {
                        playFromJson(response, holder);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, @Nullable String response, Throwable throwable) {
                        Toast.makeText(activityRef.get(), "无可用的视频数据", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onError(@NonNull String reason) {
                        playFromJson(reason, holder);
                    }
                });
    }

    @Override
    public void onHolderShow(@NonNull ThirdVListAdapter.VideoViewHolder holder) {
        progressHandler.removeMessages(13);
        progressHandler.sendEmptyMessage(13);
        holder.playPauseButton.setVisibility(View.VISIBLE);
        if (fullscreen) {
            holder.areaATop.setVisibility(View.VISIBLE);
            holder.areaABottom.setVisibility(View.VISIBLE);
            holder.progressBar.setVisibility(View.GONE);
        } else {
            holder.areaABottom.setVisibility(View.GONE);
        }
    }

    @Override
    public void onHolderHide(@NonNull ThirdVListAdapter.VideoViewHolder holder) {
        if (fullscreen) {
            holder.areaATop.setVisibility(View.GONE);
            holder.areaABottom.setVisibility(View.GONE);
            holder.playPauseButton.setVisibility(View.GONE);
        } else {
            holder.playPauseButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPlayStart(@NonNull ThirdVListAdapter.VideoViewHolder holder, long pos) {
        if (fullscreen) {
            holder.seekBar.setProgress(Long.valueOf(pos).intValue());
        } else {
            holder.progressBar.setProgress(Long.valueOf(pos).intValue());
        }
    }

    @Override
    public void onPlayStop(@NonNull ThirdVListAdapter.VideoViewHolder holder, long position) {
        if (player != null) {
            //记录当前播放位置
            lastPosition = player.getCurrentPosition();
        }

        holder.videoViewParent.removeView(holder.videoView);
        holder.videoView.setBackgroundColor(0xFF000000);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        holder.videoView.setLayoutParams(params);
        StatusBarUtil.setFullscreen(activityRef.get(), true);

        // The decor view is the top-level window container, so the video covers the whole window
        // including the area freed by StatusBarUtil.
        ViewGroup contentView = (ViewGroup) (activityRef.get().getWindow().
                getDecorView() );
        contentView.addView(holder.videoView);
        fullscreen = true;
        holder.playPauseButton.setVisibility(View.GONE);
        holder.fullscreenAnchor.setVisibility(View.GONE);
        // Called after fullscreen is set to true, so the presenter's show path takes the
        // fullscreen branch of onHolderShow.
        presenter.onHolderShow();
    }

    @Override
    public void onPlaySeek(@NonNull ThirdVListAdapter.VideoViewHolder holder, long position) {
        if (player != null) {
            //记录当前播放位置
            lastPosition = player.getCurrentPosition();
        }

        holder.videoView.setBackgroundColor(0x00000000);
        //从全屏恢复到列表中的布局
        ((ViewGroup) holder.videoView.getParent()).removeView(holder.videoView);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        holder.videoView.setLayoutParams(params);
        StatusBarUtil.setFullscreen(activityRef.get(), false);
        holder.videoViewParent.addView(holder.videoView);

        holder.playPauseButton.setVisibility(View.VISIBLE);
        holder.fullscreenAnchor.setVisibility(View.VISIBLE);
        holder.areaABottom.setVisibility(View.GONE);

        fullscreen = false;
    }

    @Override
    public void onHolderRefresh(@NonNull ThirdVListAdapter.VideoViewHolder holder) {
        if (player != null) {
            if (player.isPlaying()) {
                player.pause();
            } else {
                player.resume();
            }
        }
    }


    private void playFromJson(@NonNull String jsonString, @NonNull final ThirdVListAdapter.VideoViewHolder holder) {
        // Any body that contains "found" anywhere is treated as invalid data, and only a toast is
        // shown.
        if (jsonString.contains("found")) {
            Toast.makeText(activityRef.get(), "视频数据有误，无法播放", Toast.LENGTH_SHORT).show();
        } else {
            JsonVideo parsedVideo = new Gson().fromJson(jsonString, new TypeToken<JsonVideo>() {
            }.getType());
            // A new player replaces the static reference on every successful parse. It is added to
            // the row's playerParent before the URL is checked, so a null URL still leaves an
            // empty player attached.
            player = PlayerFactory.newInstance();

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            player.setLayoutParams(params);
            holder.playerParent.addView(player);

            String url = null;
            url = parsedVideo.getVideoUrl();
            if (url != null) {
                presenter.onHolderHide();
                holder.cover.setVisibility(View.GONE);
                holder.videoView.setBackgroundColor(ColorUtil.getRandomColor(activityRef.get()));
                // Starts from lastPosition, which is 0 after a deselect or the saved position
                // after a fullscreen switch or rotation.
                player.setVideoPath(url, lastPosition);
                player.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
                    @Override
                    public boolean onInfo(IMediaPlayer mp, int what, int extra) {
                        // Info codes 701 and 702 show and hide the buffering tip; returning false
                        // leaves the event to any other handling.
                        switch (what) {
                            // 开始缓冲
                            case 701:
                                holder.playTip.setVisibility(View.VISIBLE);
                                break;
                            // 缓冲结束
                            case 702:
                                holder.playTip.setVisibility(View.GONE);
                                break;
                        }
                        return false;
                    }
                });
                player.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(IMediaPlayer mp, int what, int extra) {
                        // Returning true marks the error as handled. The toast goes through
                        // message 2222, and removing pending 2222 messages first stops repeated
                        // errors from stacking toasts.
                        holder.cover.setVisibility(View.INVISIBLE);
                        scrollHandler.removeMessages(2222);
                        scrollHandler.sendEmptyMessage(
                                2222);
                        return true;
                    }
                });
                player.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(IMediaPlayer iMediaPlayer) {
                        // An empty 3333 has a null obj and an arg1 of 0, so on completion
                        // playingPosition becomes 0 rather than being refreshed.
                        scrollHandler.removeMessages(3333);
                        scrollHandler.sendEmptyMessage(
                                3333);
                    }
                });
                player.setOnReleaseListener(new TextureVideoView.ReleaseListener() {
                    @Override
                    public void onReleased() {
                        LogUtils.debugWithTag("com.lorvotor.elementary.fragment.kuaikan.ThirdVListFragment",
                                "player onReleased()");
                    }
                });
                player.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // In fullscreen, a tap only shows the controls. In the list, a tap toggles
                        // pause and resume, and only once the player is in a playback state.
                        if (fullscreen) {
                            presenter.onHolderShow();
                        } else {
                            if (player.isInPlaybackState()) {
                                if (player != null && player.
                                        isPlaying()) {
                                    player.pause();
                                } else {
                                    player.
                                            resume();
                                }
                            }
                        }
                    }
                });
            } else {
                Toast.makeText(activityRef.get(), "视频数据有误，无法播放", Toast.LENGTH_SHORT)
                        .show();
            }
        }
    }

    /**
     * Both helpers forward to onPositionChanged and differ only in the second argument: 1 here, 0
     * in stopDelayedPlay. The ViewPager switch uses -1 and 2.
     */
    public void startDelayedPlay(int itemPosition) {
        presenter.onPositionChanged(itemPosition, 1);
    }

    public void stopDelayedPlay(int itemPosition) {
        presenter.onPositionChanged(itemPosition, 0);
    }

    /**
     * Handled only when both tags match these exact class-name strings, ignoring case; events
     * addressed to other receivers are dropped.
     */
    public void onEvent(CellClickEvent o) {
        if (o.fromTag.equalsIgnoreCase(
                "com.lorvotor.elementary.viewadapter.kuaikan.ThirdVListAdapter") && o.toTag.
                equalsIgnoreCase("com.lorvotor.elementary.fragment.kuaikan.ThirdVListFragment")) {
            stopDelayedPlay(o.position);
        }
    }

    public void onEvent(BackPressEvent o) {
        if (o.fromTag.equalsIgnoreCase(
                "com.lorvotor.elementary.viewadapter.kuaikan.ThirdVListAdapter") &&
                o.toTag.equalsIgnoreCase("com.lorvotor.elementary.fragment.kuaikan.ThirdVListFragment")) {
            // Only broadcasts a local intent with FULLSCREEN_INTENT set to 0, and only while
            // fullscreen; this method does not change the view or the fullscreen flag.
            if (fullscreen) {
                Intent intent = new Intent(
                        "com.lorvotor.elementary.activity.NewTabMainActivityFULLORNOT");
                intent.putExtra("FULLSCREEN_INTENT", 0);
                LocalBroadcastManager.getInstance(activityRef.get()).
                        sendBroadcast(intent);
            }
        }
    }

    private void loadTabData(@NonNull String urlString) {
        // With no network, the request is skipped, a toast is shown, and the refresh indicator is
        // still finished.
        if (NetworkUtils.isNetworkAvailable(activityRef.get())) {
            Application.getInstance()
                    .getWithCache(urlString, Application.getInstance()
                            .getAuthHeaders(), null, new ResponseCallback() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, @NonNull String response) {
                            // A body of two characters or fewer, such as "{}", leaves the list as
                            // it was. A longer one replaces the adapter's tab and sets the adapter
                            // on the list again.
                            if (response.length() > 2) {
                                JsonThirdTab result = new Gson().fromJson(response, new TypeToken<JsonThirdTab>() {
                                }.getType());
                                adapter.setTab(result);
                                listView.setAdapter(adapter);
                            }
                            // finishRefresh is reached on success, failure, error and the offline
                            // path, so the pull-to-refresh header always completes.
                            finishRefresh();
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, @Nullable String response, Throwable throwable) {
                            finishRefresh();
                        }

                        @Override
                        public void onError(@NonNull String reason) {
                            finishRefresh();
                        }
                    });
        } else {
            Toast.makeText(activityRef.get(),
                    R.string.no_available_network, Toast.LENGTH_SHORT).show();
            finishRefresh();
        }
    }

    private void finishRefresh() {
        listView.setRefreshSuccess();
    }

    /**
     * Opens the share through ShareHelper with a new ShareCallback. The row position is kept only
     * when extra_share_position is not -1, so that onComplete can update that row's counter.
     */
    public void onEvent(ShareEvent o) {
        if (o.fromTag.equalsIgnoreCase("com.lorvotor.elementary.viewadapter.kuaikan.ThirdVListAdapter") && o.toTag.equalsIgnoreCase("com.lorvotor.elementary.fragment.kuaikan.ThirdVListFragment")) {
            ShareHelper.shareDetail(activityRef.get(), o.shareInfo, new ShareCallback());
            if (o.shareInfo != null && o.shareInfo.extra_share_position != -1) {
                sharePosition = o.shareInfo.extra_share_position;
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        //切换横竖屏时进入或退出全屏
        if (isVisible() && player != null) {
            lastPosition = player.getCurrentPosition();
            if (getResources().getConfiguration().orientation ==
                    Configuration.ORIENTATION_LANDSCAPE) {
                if (player != null && player.isInPlaybackState()) {
                    presenter.onItemStop(player.getCurrentPosition());
                }
            } else {
                if (player != null && player.isInPlaybackState()) {
                    presenter.onItemSeek(player.getCurrentPosition());
                }
            }
        }
        super.onConfigurationChanged(newConfig);
    }

    public void onEvent(ViewPagerSwitchEvent event) {
        // When the parent pager moves to another child, the presenter gets position -1 with
        // argument 2. When it moves to this fragment and the preference equals 2, the most centred
        // item starts.
        if (event.ParentTag
                .equalsIgnoreCase("com.lorvotor.elementary.fragment.kuaikan.NewKuaiKanFragment")
                && !event.CurrentChildTag
                .equalsIgnoreCase("com.lorvotor.elementary.fragment.kuaikan.ThirdVListFragment")) {
            presenter.onPositionChanged(-1, 2);
        } else if (event.ParentTag
                .equalsIgnoreCase("com.lorvotor.elementary.fragment.kuaikan.NewKuaiKanFragment")
                && event.CurrentChildTag
                .equalsIgnoreCase("com.lorvotor.elementary.fragment.kuaikan.ThirdVListFragment")
                && SharedPrefsUtils.getInt(activityRef.get(), "ALLOW_SCROLL_LEADS_TO_PLAY") == 2) {
            playMostCenteredItem();
        }
    }

    /**
     * Updates the share counter shown in a row after the platform action completes, and clears
     * sharePosition in every outcome.
     */
    private final class ShareCallback implements PlatformActionListener {
        @Override
        public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
            if (listView.getViewHolder(sharePosition) != null) {
                // The counter text must be a plain integer, since Integer.valueOf throws
                // NumberFormatException otherwise. For example, "12" becomes "13". A row whose
                // holder is no longer available is skipped.
                int shareCount = Integer.valueOf(((ThirdVListAdapter.VideoViewHolder)
                        listView.getViewHolder(sharePosition)).shareCount.getText()
                        .toString());
                ((ThirdVListAdapter.VideoViewHolder) listView.getViewHolder(
                        sharePosition)).shareCount.setText(String.valueOf(shareCount + 1));
            }
            sharePosition = -1;
        }

        @Override
        public void onError(Platform platform, int i, Throwable throwable) {
            throwable.printStackTrace();
            sharePosition = -1;
        }

        @Override
        public void onCancel(Platform platform, int i) {
            sharePosition = -1;
        }
    }
}
