/*
 * Shows a pull-to-refresh, paged list of video cards and plays the selected one in a single static
 * player field. Pages come from requestTabs: on refresh the items replace the adapter contents, on
 * load-more they are appended, and the next page URL is read from the response link header. A
 * PositionTracker built over the list gets this fragment as both its item-state and holder
 * listener, so selection, deselection, control visibility, progress and fullscreen all arrive here
 * as callbacks. Two WeakHandlers run the timed work: one handles the progress tick and the
 * fullscreen auto-hide, the other handles scroll-settle autoplay, error toasts and the two-second
 * play count. The EventBus handlers run only between onResume, which registers the fragment, and
 * onPause, which unregisters it.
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
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.lorvotor.elementary.R;
import com.lorvotor.elementary.activity.Application;
import com.lorvotor.elementary.adapter.recommend.VideoRecommendAdapter;
import com.lorvotor.elementary.api.ApiUrls;
import com.lorvotor.elementary.event.BackPressEvent;
import com.lorvotor.elementary.event.ViewPagerSwitchEvent;
import com.lorvotor.elementary.media.PlayerFactory;
import com.lorvotor.elementary.media.player.IMediaPlayer;
import com.lorvotor.elementary.media.video.TextureVideoView;
import com.lorvotor.elementary.modelAdapter.JsonVideo;
import com.lorvotor.elementary.modelAdapter.ViewLocInfo;
import com.lorvotor.elementary.modelAdapter.kuaikan.FirstTabItem;
import com.lorvotor.elementary.modelAdapter.kuaikan.JsonFirstTab;
import com.lorvotor.elementary.modelAdapter.kuaikan.PagelizeUrls;
import com.lorvotor.elementary.utils.ColorUtil;
import com.lorvotor.elementary.utils.LogUtils;
import com.lorvotor.elementary.utils.ShareHelper;
import com.lorvotor.elementary.utils.SharedPrefsUtils;
import com.lorvotor.elementary.utils.StatusBarUtil;
import com.lorvotor.elementary.utils.WeakHandler;
import com.lorvotor.elementary.utils.net.HeaderParser;
import com.lorvotor.elementary.utils.net.ResponseCallback;
import com.lorvotor.elementary.viewitems.MyZrcListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tendcloud.tenddata.TCAgent;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

import zrc.widget.ZrcAbsListView;
import zrc.widget.ZrcListView;

public class FirstVListFragment extends Fragment implements ItemStateListener<VideoRecommendAdapter.VideoHolder>, HolderListener<VideoRecommendAdapter.VideoHolder> {

    private View rootView;
    private WeakReference<FragmentActivity> activityRef;
    /**
     * Static, so every instance of this fragment shares one player. playVideoJson replaces it, and
     * onDestroyView stops it, detaches it and sets it to null.
     */
    private static TextureVideoView videoView;
    private MyZrcListView listView;
    private VideoRecommendAdapter adapter;
    /**
     * Created in onCreateView, so the handler messages, scroll callbacks and listener methods that
     * call it depend on the view having been built.
     */
    private PositionTracker presenter;
    private String url;
    /**
     * Filled from the link header of a successful list response, and kept as it was when a
     * response has no headers; loadMore follows its preUrl.
     */
    private PagelizeUrls nextPageUrls;
    /**
     * Set by onItemSelected. Message 3333 compares it with its own obj two seconds later.
     */
    private int selectedPosition;
    /**
     * The position of the card being shared. It is set from a ShareEvent and reset to -1 by each
     * ShareListener outcome.
     */
    private int sharePosition;
    //更新载入视频的进度
    private final WeakHandler mainHandler = new WeakHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Message 12 hides the card controls shortly after entering fullscreen; message 13 is
            // the repeating progress tick started by onHolderShow.
            switch (msg.what) {
                case 12: {//进入全屏后隐藏控制条
                    presenter.onHolderHide();
                    break;
                }
                case 13: {//每500毫秒更新一次播放进度
                    updateProgress(-1);

                    // Message 13 reschedules itself every 500 ms. onHolderShow removes any pending
                    // 13 before sending, so only one chain runs at a time.
                    Message next = mainHandler.obtainMessage(13);
                    mainHandler.sendMessageDelayed(next, 500);
                    break;
                }
            }
            return true;
        }
    });

    /**
     * Reports progress to the presenter as a whole percentage of the duration and returns the
     * current position, or -1 when there is no player. For example, position 30000 of duration
     * 120000 gives 30000 * 100 / 120000 = 25. The 100L promotes the product to long before the
     * division.
     */
    private long updateProgress(int percent) {
        if (videoView != null) {
            int pos = Long.valueOf(videoView.getCurrentPosition()).intValue();
            int dur = Long.valueOf(videoView.getDuration()).intValue();

            // A non-positive duration is skipped, which also keeps the division from dividing by
            // zero.
            if (dur > 0) {
                presenter.onItemStart(pos * 100L / dur);
                return pos;
            }
        }
        return -1;
    }

    /**
     * Message 14 and message 15 handle scroll settling, 2222 shows the playback error toast, and
     * 3333 is the delayed play count.
     */
    private final WeakHandler scrollHandler = new WeakHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 14: { //滚动停止后延迟检查
                    // Each 14 restarts a 500 ms wait for 15, so a burst of stop notifications
                    // leads to a single autoplay check, made 500 ms after the last one.
                    scrollHandler.removeMessages(15);
                    scrollHandler.sendEmptyMessageDelayed(15, 500);
                    break;
                }
                case 15: {//滑动停止了
                    // Autoplay happens only if the list is still idle after the wait and the saved
                    // ALLOW_SCROLL_LEADS_TO_PLAY setting equals 2.
                    if (listView != null && listView.isIdle() && SharedPrefsUtils.getInt(Application.getInstance(), "ALLOW_SCROLL_LEADS_TO_PLAY") == 2) {
                        playCenterItem();
                    }
                    break;
                }
                case 2222: {//无法播放
                    if (activityRef != null && activityRef.get() != null) {
                        Toast.makeText(activityRef.get(), R.string.VideoView_error_text_unknown, Toast.LENGTH_SHORT).show();
                    }

                    break;
                }
                // onItemSelected posts this message with the boxed position in obj, after removing
                // any pending one. If selectedPosition still equals that position two seconds
                // later, the presenter's refreshCurrent runs; otherwise selectedPosition takes
                // msg.arg1.
                case 3333: { //统计真正播放的位置
                    //如果已经播放了2秒就统计
                    if (Integer.valueOf(selectedPosition).equals(msg.obj)) {
                        if (presenter != null) {
                            presenter.refreshCurrent();
                        }
                    } else {
                        selectedPosition = msg.arg1;
                    }
                    break;
                }
            }

            return true;
        }
    });

    /**
     * Picks the visible video card whose middle is closest to the screen centre line and moves the
     * presenter to it. Only visible rows whose tag is a VideoHolder are considered.
     */
    private void playCenterItem() {
        int dir_up = listView.getFirstVisiblePosition();
        int dir_down = listView.getLastVisiblePosition();
        // A last visible position of 0 means the only row showing is row 0. It is played only if
        // it is a video card.
        if (dir_down == 0) {
            if (listView.getViewAtPosition(dir_down).getTag() instanceof VideoRecommendAdapter.VideoHolder) {
                scrollToPosition(dir_up);
            }
            return;
        }
        if (dir_down > 0) {
            int offset = dir_down - dir_up + 1;
            // Keys are list positions. The iteration order of the map does not matter, because the
            // sort below decides the order.
            Map<Integer, View> viewMap = new HashMap<>();

            for (int i = dir_up; i < dir_down + 1; i++) {
                if (listView.getViewAtPosition(i).getTag() instanceof VideoRecommendAdapter.VideoHolder) {
                    viewMap.put(i, listView.getViewAtPosition(i));
                }
            }

            List<ViewLocInfo> viewLocInfos = new ArrayList<ViewLocInfo>();
            for (Map.Entry<Integer, View> entry : viewMap.entrySet()) {
                // Collects each video row's visible rect and its top-left corner in window
                // coordinates. Only the y of that corner is used by the comparator.
                Rect rect = new Rect();
                entry.getValue().getLocalVisibleRect(rect);
                int[] location = new int[2];
                entry.getValue().getLocationInWindow(location);

                ViewLocInfo viewLocInfo = new ViewLocInfo(rect, entry.getKey(), location);
                viewLocInfos.add(viewLocInfo);

            }

            //离中心线最近的item排在最前
            Collections.sort(viewLocInfos, new Comparator() {
                public int compareDistance(ViewLocInfo o1, ViewLocInfo o2) {
                    // Distance is from the row's middle to the screen centre line. With centerOffset
                    // 960 and bannerHeight 600, a row at y 500 scores 160 and a row at y 900 scores
                    // 240, so the first wins.
                    if (Math.abs(NewKuaiKanFragment.centerOffset - (o1.left_top_cordinates[1] + NewKuaiKanFragment.bannerHeight / 2)) < Math.abs(NewKuaiKanFragment.centerOffset - (o2.left_top_cordinates[1] + NewKuaiKanFragment.bannerHeight / 2))) {
                        return -1;
                    } else {
                        return 1;
                    }
                }

                @Override
                public int compare(Object lhs, Object rhs) {
                    return compareDistance((ViewLocInfo) lhs, (ViewLocInfo) rhs);
                }
            });

            // The list is empty when no visible row is a video card, and then nothing is played.
            if (viewLocInfos.size() != 0) {
                scrollToPosition(viewLocInfos.get(0).position);
            }
        }
    }

    /**
     * 是否处于全屏
     */
    private boolean isFullScreen = false;
    //记录视频的进度播放进度以供退出全屏时使用
    private long playbackPosition = 0;
    private boolean isLoadingPending = false;
    /**
     * Chooses how a list response is applied: true replaces the items and ends pull-to-refresh,
     * false appends them and ends load-more. It starts true, so the first request from
     * onCreateView replaces the list.
     */
    private boolean isRefreshing = true;
    /**
     * 当前Tab是否被选中
     */
    private boolean isTabVisible = true;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LogUtils.debug("com.lorvotor.elementary.fragment.kuaikan.FirstVListFragment", "onCreate");

        // Held weakly. The toasts, the analytics calls, the fullscreen code and the share code
        // read the activity through get().
        activityRef = new WeakReference<>(getActivity());

        //必须先绑定activityRef
        adapter = new VideoRecommendAdapter(activityRef.get(), null);

        Bundle bundle = new Bundle();
        bundle = this.getArguments();
        // The fragment arguments must carry KEY_4_URL; that value is the first-page URL for
        // requestTabs and refreshList.
        url = bundle.getString("KEY_4_URL");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_first_tab, null);

        //可以自由下拉刷新的listview
        listView = (MyZrcListView) rootView.findViewById(R.id.fragment_first_tab_list);
        zrc.widget.e header = new zrc.widget.e(activityRef.get());
        header.a(0xFFFF6F64);
        header.b(0xFFFF6F64);
        listView.setHeadable(header);

        zrc.widget.d footer = new zrc.widget.d(activityRef.get());
        footer.a(0xFFFF6F64);
        listView.setFootable(footer);

        // Image loading pauses while the list moves (states 1 and 2) and resumes on stop (state
        // 0). Stopping also posts 14 to start the delayed autoplay check.
        listView.setOnMyScrollListener(new MyZrcListView.OnMyScrollListener() {
            @Override
            public void onScrollStateChanged(ZrcAbsListView view, int scrollState) {
                switch (scrollState) {
                    case 0: {//停止滚动的时候
                        ImageLoader.getInstance().resume();

                        // Removing any pending 14 first keeps at most one of them queued.
                        scrollHandler.removeMessages(14);
                        scrollHandler.sendEmptyMessage(14);
                        break;
                    }
                    case 1: {
                        ImageLoader.getInstance().pause();
                        break;
                    }
                    case 2: {
                        ImageLoader.getInstance().pause();
                        break;
                    }
                }
            }

            @Override
            public void onScroll(ZrcAbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        // The callback passes the current first and last visible positions to the presenter's
        // onNearbyChanged.
        listView.setRecyclerListener(new ZrcAbsListView.g() {
            @Override
            public void a(View view) {
                presenter.onNearbyChanged(listView.getFirstVisiblePosition(), listView.getLastVisiblePosition());
            }
        });

        //统计用户播放的视频
        presenter = new PositionTracker<>(this, this, listView);

        // Pull-to-refresh calls refreshList and load-more calls loadMore. Both end in requestTabs,
        // whose response closes the matching indicator through finishRefresh or onLoadFailed.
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
            }
        });
        listView.setAdapter(adapter);
        // Requests the first page. Because isRefreshing starts true, its items replace the adapter
        // contents.
        requestTabs(url);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // The player is static, so it is stopped, removed from its parent and cleared here when
        // this view is torn down.
        if (videoView != null) {
            videoView.stopPlayback();
            if (videoView.getParent() != null) {
                ((ViewGroup) videoView.getParent()).removeView(videoView);
            }
            videoView = null;
        }
        super.onDestroyView();
    }

    /**
     * The flag is set before the request, because the response callback reads it to decide between
     * replacing and appending.
     */
    private void refreshList() {
        isRefreshing = true;
        requestTabs(url);
    }

    private void loadMore() {
        // This stays null until a response with a link header arrives, and the last page's link
        // names no older (prev) page. Loading more then fails at once.
        if (nextPageUrls != null && nextPageUrls.preUrl != null) {
            isRefreshing = false;
            requestTabs(nextPageUrls.preUrl);
        } else {
            // Set to false so that onLoadFailed ends the load-more indicator, not the refresh
            // indicator.
            isRefreshing = false;
            onLoadFailed();
        }
    }

    /**
     * 停止播放并恢复封面
     *
     * @param position
     * @param videoHolder
     */
    @Override
    public void onItemDeselected(int position, VideoRecommendAdapter.VideoHolder videoHolder) {
        // Stops and detaches the shared player, clears the resume point, shows the cover again and
        // asks the presenter to show the controls.
        if (videoView != null) {
            videoView.stopPlayback();
        }

        if (videoView != null && videoView.getParent() != null) {
            ((ViewGroup) videoView.getParent()).removeView(videoView);
        }

        // Zeroed so that the next playVideoJson starts from the beginning and does not resume at a
        // position saved by onConfigurationChanged.
        playbackPosition = 0;
        videoHolder.cover.setVisibility(View.VISIBLE);
        presenter.onHolderShow();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page analytics start here and end in onPause under the same page name, FVListFg.
        TCAgent.onPageStart(activityRef.get(), "FVListFg");
        com.d.a.b.a("FVListFg");
        LogUtils.debug("com.lorvotor.elementary.fragment.kuaikan.FirstVListFragment", "onResume");

        // Because the fragment registers here and unregisters in onPause, the onEvent handlers
        // below receive nothing while it is paused.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        TCAgent.onPageEnd(activityRef.get(), "FVListFg");
        com.d.a.b.b("FVListFg");

        LogUtils.debug("com.lorvotor.elementary.fragment.kuaikan.FirstVListFragment", "onPause");
        EventBus.getDefault().unregister(this);
    }

    /**
     * 隐藏封面并显示缓冲提示
     *
     * @param position
     * @param videoHolder
     */
    @Override
    public void onItemSelected(int position, VideoRecommendAdapter.VideoHolder videoHolder) {
        // Hides the controls and replaces the cover with the buffering tip on a random colour.
        // Then it schedules the two-second play count.
        presenter.onHolderHide();

        videoHolder.cover.setVisibility(View.GONE);
        videoHolder.playTip.setVisibility(View.VISIBLE);//缓冲的提示图标

        videoHolder.videoView.setBackgroundColor(ColorUtil.getRandomColor(activityRef.get())); //loading时可变的背景色
        selectedPosition = position;
        //2秒才统计
        scrollHandler.removeMessages(3333);

        // Removing the pending 3333 above means that switching to another card within two seconds
        // drops the earlier card's check. The position travels in the message obj.
        scrollHandler.sendDelayedMessage(3333, Integer.valueOf(position), 2000);
    }

    @Override
    public void onNearby() {
        // Only stops the player. It stays attached to its card until onItemDeselected,
        // onConfigurationChanged or onDestroyView removes it.
        if (videoView != null) {
            videoView.stopPlayback();
        }
    }

    /**
     * 请求视频信息并播放
     *
     * @param position
     * @param videoHolder
     */
    @Override
    public void onItemRefresh(final int position, @NonNull final VideoRecommendAdapter.VideoHolder videoHolder) {

        // Fetches the card's video details, using its id and the session access token, and passes
        // the body to playVideoJson. onError parses its string the same way onSuccess does; only
        // onFailure shows the no-video toast.
        Application.getInstance().getWithCache(
                ApiUrls.videoUrl(String.valueOf(videoHolder.item.mXKJsonOddVideo.id), Application.getInstance().getSession().access_token)
                , new ResponseCallback() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, @NonNull String responseString) {
                        playVideoJson(responseString, videoHolder);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, @Nullable String responseString, Throwable throwable) {
                        Toast.makeText(activityRef.get(), "无可用的视频数据", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onError(@NonNull String responseErrString) {
                        playVideoJson(responseErrString, videoHolder);
                    }
                });
    }

    @Override
    public void onHolderShow(@NonNull VideoRecommendAdapter.VideoHolder videoHolder) {
        mainHandler.removeMessages(13);
        mainHandler.sendEmptyMessage(13);

        // In fullscreen the top and bottom bars appear and the thin progress bar hides. In the
        // list, only the play button shows and the bottom bar stays hidden.
        videoHolder.playPauseButton.setVisibility(View.VISIBLE);
        if (isFullScreen) {
            videoHolder.topArea.setVisibility(View.VISIBLE);
            videoHolder.bottomArea.setVisibility(View.VISIBLE);
            videoHolder.progressBar.setVisibility(View.GONE);
        } else {
            videoHolder.bottomArea.setVisibility(View.GONE);
        }
    }

    @Override
    public void onHolderHide(@NonNull VideoRecommendAdapter.VideoHolder videoHolder) {

        // In fullscreen the top bar, the bottom bar and the play button all hide. In the list only
        // the play button hides.
        if (isFullScreen) {
            videoHolder.topArea.setVisibility(View.GONE);
            videoHolder.bottomArea.setVisibility(View.GONE);
            videoHolder.playPauseButton.setVisibility(View.GONE);
        } else {
            videoHolder.playPauseButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPlayStart(@NonNull VideoRecommendAdapter.VideoHolder videoHolder, long progressMillis) {
        // The value goes to the seek bar in fullscreen and to the card's progress bar otherwise,
        // converted to int.
        if (isFullScreen) {
            videoHolder.seekBar.setProgress(Long.valueOf(progressMillis).intValue());
        } else {
            videoHolder.progressBar.setProgress(Long.valueOf(progressMillis).intValue());
        }
    }

    /**
     * 进入全屏播放
     *
     * @param videoHolder 视频面板
     */
    @Override
    public void onPlayStop(@NonNull final VideoRecommendAdapter.VideoHolder videoHolder, final long position) {

        // Set first, because onHolderShow, onHolderHide and onPlayStart branch on it.
        isFullScreen = true;

        // Moves the card's player view out of the card, turns it 90 degrees on a black background
        // and sizes it to fill its new parent.
        if (videoHolder.videoView.getParent() != null) {
            ((ViewGroup) videoHolder.videoView.getParent()).removeView(videoHolder.videoView);
        }
        videoHolder.videoView.setBackgroundColor(0xff000000);
        videoHolder.videoView.setRotation(90);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        videoHolder.videoView.setLayoutParams(lp);

        // Fullscreen is set on the activity first, and then the player is added over the whole
        // window decor view.
        StatusBarUtil.setFullscreen(activityRef.get(), true);
        ViewGroup vp = (ViewGroup) activityRef.get().getWindow().getDecorView();
        vp.addView(videoHolder.videoView);

        videoHolder.playPauseButton.setVisibility(View.GONE);
        videoHolder.fullscreenAnchor.setVisibility(View.GONE);

        // The controls show now, and message 12 hides them 500 ms later. Any earlier 12 is removed
        // so that only one hide is pending.
        presenter.onHolderShow();
        mainHandler.removeMessages(12);
        mainHandler.sendEmptyMessageDelayed(12, 500);
    }

    @Override
    public void onPlaySeek(@NonNull VideoRecommendAdapter.VideoHolder videoHolder, long progressMillis) {

    }

    /**
     * 播放暂停切换
     *
     * @param videoHolder 标记的视频面板
     */
    @Override
    public void onHolderRefresh(@NonNull VideoRecommendAdapter.VideoHolder videoHolder) {
        // Toggles the shared player: pausing shows the controls, and starting hides them. It does
        // nothing when no player exists.
        if (videoView != null) {
            if (videoView.isPlaying()) {
                videoView.pause();

                presenter.onHolderShow();
            } else {
                videoView.start();

                presenter.onHolderHide();
            }
        }
    }

    /**
     * 解析视频信息并开始播放
     *
     * @param json   视频信息
     * @param holder 需要播放视频的视频框
     */
    private void playVideoJson(@NonNull String json, @NonNull final VideoRecommendAdapter.VideoHolder holder) {
        // A body containing "found" gets the bad-data toast, and nothing is played.
        if (json.contains("found")) {

            Toast.makeText(activityRef.get(), "视频数据有误，无法播放", Toast.LENGTH_SHORT).show();
            return;
        }
        // Bodies of two characters or fewer, such as [] or {}, are ignored without any message.
        if (json.length() > 2) {
            Type videoType = new TypeToken<JsonVideo>() {
            }.getType();

            Gson gsonFormat = new Gson();
            JsonVideo videoItem = gsonFormat.fromJson(json, videoType);

            // A new player replaces the static field and fills the card's player area before the
            // URL is checked.
            videoView = PlayerFactory.newInstance();
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            videoView.setLayoutParams(lp);
            holder.playerParent.addView(videoView);

            if (videoItem.getVideoUrl() != null) {
                // Resumes from playbackPosition. onConfigurationChanged sets it and onItemDeselected
                // zeroes it.
                videoView.setVideoPath(videoItem.getVideoUrl(), playbackPosition);
            } else {
                Toast.makeText(activityRef.get(), "视频数据有误，无法播放", Toast.LENGTH_SHORT).show();
                return;
            }

            videoView.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(IMediaPlayer iMediaPlayer, int what, int extra) {
                    // 701 shows the buffering tip and 702 hides it. The method returns false for
                    // every code.
                    switch (what) {
                        case 701: {//开始缓冲
                            holder.playTip.setVisibility(View.VISIBLE);

                            break;
                        }
                        case 702: {//缓冲结束
                            holder.playTip.setVisibility(View.GONE);

                            break;
                        }
                    }
                    return false;
                }
            });

            videoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(IMediaPlayer iMediaPlayer, int what, int extra) {
                    // The error is passed to scrollHandler as 2222. Any pending one is removed
                    // first, so errors that arrive close together lead to one toast.
                    scrollHandler.removeMessages(2222);
                    scrollHandler.sendEmptyMessage(2222);
                    return true;
                }
            });

            videoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(IMediaPlayer iMediaPlayer) {
                    // On completion only the play button hides; the cover stays hidden.
                    holder.playPauseButton.setVisibility(View.GONE);
                }
            });

            videoView.setOnReleaseListener(new TextureVideoView.ReleaseListener() {
                @Override
                public void onReleased() {
                    LogUtils.debug("com.lorvotor.elementary.fragment.kuaikan.FirstVListFragment", "player onReleased()");
                }
            });
        }
    }

    /**
     * Position changes go to the presenter with a second argument of 1 here, 0 in
     * scrollToPositionImmediate, and 2 (with position -1) when the tab is left.
     */
    public void scrollToPosition(final int position) {
        presenter.onPositionChanged(position, 1);
    }

    public void scrollToPositionImmediate(final int position) {
        presenter.onPositionChanged(position, 0);
    }

    /**
     * Acts only on events tagged as coming from FirstVListAdapter and addressed to this fragment;
     * other events are ignored.
     */
    public void onEvent(CellClickEvent event) {
        if (event.fromTag.equalsIgnoreCase("com.lorvotor.elementary.viewadapter.kuaikan.FirstVListAdapter")
                && event.toTag.equalsIgnoreCase("com.lorvotor.elementary.fragment.kuaikan.FirstVListFragment")) {
            LogUtils.log(String.valueOf(event.position));
            scrollToPositionImmediate(event.position);
        }
    }

    public void onEvent(BackPressEvent event) {
        if (event.fromTag.equalsIgnoreCase("com.lorvotor.elementary.viewadapter.kuaikan.FirstVListAdapter")
                && event.toTag.equalsIgnoreCase("com.lorvotor.elementary.fragment.kuaikan.FirstVListFragment")) {
            // Leaves fullscreen by broadcasting FULLSCREEN_INTENT 0 on the
            // NewTabMainActivityFULLORNOT action and clearing the flag. Nothing happens in list
            // mode.
            if (isFullScreen) {
                Intent intent = new Intent("com.lorvotor.elementary.activity.NewTabMainActivityFULLORNOT");
                intent.putExtra("FULLSCREEN_INTENT", 0);
                LocalBroadcastManager.getInstance(activityRef.get()).sendBroadcast(intent);
                isFullScreen = false;
            }
        }
    }

    /**
     * 刷新和加载更多都在这里请求列表数据
     *
     * @param postUrl 列表数据的远程地址
     */
    private void requestTabs(@NonNull String postUrl) {
        // onSuccess and onError both parse the body as a list of JsonFirstTab and flatten each tab
        // with toMix into adapter items. Only onSuccess reads the link header. A body of two
        // characters or fewer adds nothing, but still closes the indicator.
        Application.getInstance().getWithCache(postUrl, Application.getInstance().getAuthHeaders(), null, new ResponseCallback() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, @NonNull String responseString) {
                if (responseString.length() > 2) {
                    List<JsonFirstTab> tabs = new Gson().fromJson(responseString, new TypeToken<List<JsonFirstTab>>() {
                    }.getType());

                    List<FirstTabItem> newItems = new ArrayList<>();
                    for (JsonFirstTab tab : tabs) {
                        newItems.addAll(tab.toMix());
                    }

                    // Refresh replaces the items; load-more appends them after the current ones.
                    if (isRefreshing) {
                        adapter.setItems(newItems);
                    } else {
                        adapter.appendItems(newItems);
                    }

                    // When there are no headers, the previous next-page URLs are kept.
                    if (headers != null) {
                        nextPageUrls = HeaderParser.parsePagelizeUrls(headers, "link");
                    }
                }

                finishRefresh();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, @Nullable String responseString, Throwable throwable) {
                onLoadFailed();
            }

            @Override
            public void onError(@NonNull String responseErrString) {
                if (responseErrString.length() > 2) {
                    List<JsonFirstTab> tabs = new Gson().fromJson(responseErrString, new TypeToken<List<JsonFirstTab>>() {
                    }.getType());

                    List<FirstTabItem> newItems = new ArrayList<>();
                    for (JsonFirstTab tab : tabs) {
                        newItems.addAll(tab.toMix());
                    }

                    if (isRefreshing) {
                        adapter.setItems(newItems);
                    } else {
                        adapter.appendItems(newItems);
                    }
                }

                finishRefresh();
            }

        });
    }

    /**
     * Ends whichever indicator isRefreshing names: the refresh indicator, or the load-more
     * indicator.
     */
    private void finishRefresh() {
        if (isRefreshing) {
            listView.setRefreshSuccess();
            listView.k();
        } else {
            listView.setLoadMoreSuccess();
        }
    }

    /**
     * Reports the failure on the same indicator that finishRefresh would have closed.
     */
    private void onLoadFailed() {
        if (isRefreshing) {
            listView.setRefreshFail();
        } else {
            listView.l();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Only a visible fragment whose tab is selected reacts. In both orientations the player's
        // position is saved and the player is stopped and detached. In landscape the presenter
        // then gets onItemStop with that position, and in portrait it gets onItemSeek.
        if (isVisible() && isTabVisible) {
            int  mCurrentOrientation = getResources().getConfiguration().orientation;
            if (mCurrentOrientation == Configuration.ORIENTATION_LANDSCAPE) {//横屏
                if (videoView != null) {
                    playbackPosition = videoView.getCurrentPosition();
                    videoView.stopPlayback();

                    if (videoView.getParent() != null) {
                        ((ViewGroup) videoView.getParent()).removeView(videoView);
                    }
                }
                presenter.onItemStop(playbackPosition);
            } else {
                if (videoView != null) {
                    playbackPosition = videoView.getCurrentPosition();
                    videoView.stopPlayback();

                    if (videoView.getParent() != null) {
                        ((ViewGroup) videoView.getParent()).removeView(videoView);
                    }
                }
                presenter.onItemSeek(playbackPosition);
            }

        }
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Each share outcome resets sharePosition to -1; only success changes the shown count.
     */
    private final class ShareListener implements PlatformActionListener {
        @Override
        public void onComplete(Platform platform, int action, HashMap<String, Object> stringObjectHashMap) {
            if (listView.getViewHolder(sharePosition) != null) {
                // The new count is the shown share count plus one, for example 7 becomes 8. When
                // the list returns no holder for the position, the count is left alone.
                int sharingCount = Integer.valueOf(((VideoRecommendAdapter.VideoHolder) listView.getViewHolder(sharePosition)).shareCount.getText().toString());
                ((VideoRecommendAdapter.VideoHolder) listView.getViewHolder(sharePosition)).shareCount.setText(String.valueOf(sharingCount + 1));
            }

            sharePosition = -1;
        }

        @Override
        public void onError(Platform platform, int action, Throwable throwable) {
            throwable.printStackTrace();

            sharePosition = -1;
        }

        @Override
        public void onCancel(Platform platform, int i) {

            sharePosition = -1;
        }
    }

    public void onEvent(ShareEvent event) {
        if (event.fromTag.equalsIgnoreCase("com.lorvotor.elementary.viewadapter.kuaikan.FirstVListAdapter")
                && event.toTag.equalsIgnoreCase("com.lorvotor.elementary.fragment.kuaikan.FirstVListFragment")) {
            // sharePosition is updated only when the share info is present and carries a position
            // other than -1.
            ShareHelper.shareDetail(activityRef.get(), event.shareInfo, new ShareListener());
            if (event.shareInfo != null){
                if (event.shareInfo.extra_share_position != -1){
                    sharePosition = event.shareInfo.extra_share_position;
                }
            }
        }
    }

    public void onEvent(ViewPagerSwitchEvent event) {
        // When the pager switches away from this tab, isTabVisible is cleared and the presenter
        // gets position -1 with 2. When it switches back, the flag is set, and the centre card
        // plays if ALLOW_SCROLL_LEADS_TO_PLAY is 2. Events from other parents are ignored.
        if (event.ParentTag.equalsIgnoreCase("com.lorvotor.elementary.fragment.kuaikan.NewKuaiKanFragment") &&
                !event.CurrentChildTag.equalsIgnoreCase("com.lorvotor.elementary.fragment.kuaikan.FirstVListFragment")) {
            isTabVisible = false;
            presenter.onPositionChanged(-1, 2);
        } else if (event.ParentTag.equalsIgnoreCase("com.lorvotor.elementary.fragment.kuaikan.NewKuaiKanFragment") &&
                event.CurrentChildTag.equalsIgnoreCase("com.lorvotor.elementary.fragment.kuaikan.FirstVListFragment")) {
            isTabVisible = true;
            if (SharedPrefsUtils.getInt(activityRef.get(), "ALLOW_SCROLL_LEADS_TO_PLAY")  == 2) {
                playCenterItem();
            }
        }
    }

}
