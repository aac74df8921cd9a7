/*
 * Shows a pull-to-refresh list of videos loaded from the URL in the fragment arguments, and plays
 * one row at a time in a single static TextureVideoView. A PositionTracker built over the list
 * gets this fragment as both its listeners. The fragment sends it progress, show/hide and position
 * changes. Two WeakHandlers time the work: one polls progress every 500 ms and hides controls, the
 * other debounces scroll-stop auto-play, error toasts and a 2 s selection check. EventBus events
 * from the list adapter and parent pager handle cell clicks, back presses, shares and tab
 * switches, while orientation changes save the playback position, tear down the player and pass
 * the position to the tracker.
 */
package com.lorvotor.elementary.fragment.kuaikan;

import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Color;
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
import com.lorvotor.elementary.adapter.recommend.VideoRankAdapter;
import com.lorvotor.elementary.api.ApiUrls;
import com.lorvotor.elementary.event.BackPressEvent;
import com.lorvotor.elementary.event.ViewPagerSwitchEvent;
import com.lorvotor.elementary.media.PlayerFactory;
import com.lorvotor.elementary.media.player.IMediaPlayer;
import com.lorvotor.elementary.media.video.TextureVideoView;
import com.lorvotor.elementary.modelAdapter.JsonVideo;
import com.lorvotor.elementary.modelAdapter.ViewLocInfo;
import com.lorvotor.elementary.modelAdapter.kuaikan.JsonOddVideo;
import com.lorvotor.elementary.utils.ColorUtil;
import com.lorvotor.elementary.utils.LogUtils;
import com.lorvotor.elementary.utils.SharedPrefsUtils;
import com.lorvotor.elementary.utils.ShareHelper;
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

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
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
 * The fragment is passed twice to its PositionTracker, once per listener interface, so item and
 * holder callbacks for this list come back to methods of this same instance.
 */
public class SecondVListFragment extends Fragment implements ItemStateListener<VideoRankAdapter.ViewHolder>,
        HolderListener<VideoRankAdapter.ViewHolder> {
    private MyZrcListView listView;
    private VideoRankAdapter adapter;
    private View rootView;
    private PositionTracker listPresenter;
    private WeakReference<FragmentActivity> activityRef;
    /**
     * Static, so one player field is shared by every instance of this fragment;
     * handleVideoResponse assigns a new player for each accepted response, and onDestroy stops,
     * detaches and nulls it.
     */
    private static TextureVideoView player;
    private int selectedPosition; //用于记录正在播放的视频所在列表位置
    /**
     * List endpoint read from the KEY_4_URL argument in onCreate and reused for the first load and
     * for each pull-to-refresh.
     */
    private String url;
    /**
     * Row whose share count is increased when a share completes; set from a ShareEvent and reset
     * to -1 after completion, error or cancel.
     */
    private int sharePosition;


    /**
     * Reports playback as a whole percentage to the tracker and returns the current position, or
     * -1 when there is no player or the duration is not yet positive, which also avoids a divide
     * by zero. For example, current 30000 and duration 120000 give 30000 * 100 / 120000 = 25; the
     * 100L makes the product a long so large positions cannot overflow int.
     */
    private long syncProgress(int delay) {
        if (player != null) {
            int current = Long.valueOf(player.getCurrentPosition()).intValue();
            int duration = Long.valueOf(player.getDuration()).intValue();
            if (duration > 0) {
                listPresenter.onItemStart(current * 100L / duration);
                return current;
            }
        }
        return -1;
    }

    /**
     * Chooses the visible video row whose centre is nearest NewKuaiKanFragment.centerOffset and
     * hands it to loadNextPage. When the last visible position is 0, only row 0 is checked, and it
     * is used if its tag is a video holder. A negative last position matches neither branch, so
     * nothing is chosen.
     */
    private void autoPlayCentered() {
        int firstVisiblePosition = listView.getFirstVisiblePosition();
        int lastVisiblePosition = listView.getLastVisiblePosition();
        if (lastVisiblePosition == 0) {
            if (listView.getViewAtPosition(lastVisiblePosition).getTag() instanceof VideoRankAdapter.ViewHolder) {
                loadNextPage(firstVisiblePosition);
            }
        } else if (lastVisiblePosition > 0) {
            // Keyed by list position, so each visible video row is measured once; rows whose tag
            // is not a VideoRankAdapter.ViewHolder are left out.
            Map<Integer, View> viewMap = new HashMap<>();
            for (int i = firstVisiblePosition; i < lastVisiblePosition + 1; i++) {
                if (listView.getViewAtPosition(i).getTag() instanceof VideoRankAdapter.ViewHolder) {
                    viewMap.put(i, listView.getViewAtPosition(i));
                }
            }

            List<ViewLocInfo> viewInfoList = new ArrayList<>();

            for (Iterator it = viewMap.entrySet().iterator(); it.hasNext(); ) {
                Rect rect = new Rect();
                Map.Entry viewEntry = (Map.Entry) it.next();
                ((View) viewEntry.getValue()).getLocalVisibleRect(rect);
                // Index 1 of the window location is the top y coordinate that compareByCenter
                // reads; the visible rect is stored but not used by the sort.
                int[] location = new int[2];
                ((View) viewEntry.getValue()).getLocationInWindow(location);
                ViewLocInfo locInfo = new ViewLocInfo(rect, ((Integer) viewEntry.getKey()).intValue(), location);
                viewInfoList.add(locInfo);
            }
            // 按条目中心与列表中心的距离排序，最近的排在最前
            Collections.sort(viewInfoList, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    return compareByCenter((ViewLocInfo) o1, (ViewLocInfo) o2);
                }

                public int compareByCenter(ViewLocInfo info1, ViewLocInfo info2) {
                    // Each item's centre is its window top plus half of NewKuaiKanFragment.bannerHeight.
                    // With centerOffset 800 and bannerHeight 400, an item at top 500 scores
                    // |800-700| = 100 and one at top 900 scores |800-1100| = 300, so the first one
                    // sorts ahead.
                    if (Math.abs(NewKuaiKanFragment.centerOffset - (info1.left_top_cordinates[1] + NewKuaiKanFragment.bannerHeight / 2)) < Math.abs(NewKuaiKanFragment.centerOffset - (info2.left_top_cordinates[1] + NewKuaiKanFragment.bannerHeight / 2)))
                        return -1;
                    else
                        return 1;
                }
            });
            // After sorting, index 0 is the row nearest the centre, and its list position goes to
            // the tracker.
            loadNextPage(viewInfoList.get(0).position);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.debug(SecondVListFragment.class.getName(), "onCreate");
        activityRef = new WeakReference<>(getActivity());
        adapter = new VideoRankAdapter(activityRef.get(), null);
        AssetManager am = activityRef.get().getAssets();
        AssetFileDescriptor afd = null;
        // The loading_small.gif asset descriptor is opened and closed at once; an IOException is
        // only printed and creation continues.
        try {
            afd = am.openFd("loading_small.gif");
            afd.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        Bundle args = new Bundle();
        args = getArguments();
        url = args.getString("KEY_4_URL");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_second_tab, null);

        listView = (MyZrcListView) rootView.findViewById(R.id.fragment_second_tab_list);
        zrc.widget.e header = new zrc.widget.e(activityRef.get());
        // The header and footer calls all receive the same opaque ARGB value 0xFFFF6F64.
        header.a(0xFFFF6F64);
        header.b(0xFFFF6F64);
        listView.setHeadable(header);

        // 设置底部加载对象
        zrc.widget.d footer = new zrc.widget.d(activityRef.get());
        footer.a(0xFFFF6F64);
        listView.setFootable(footer);

        listView.setOnMyScrollListener(new MyZrcListView.OnMyScrollListener() {
            @Override
            public void onScrollStateChanged(ZrcAbsListView view, int scrollState) {
                // Image loading is paused while the list is dragged or flung and resumed when it
                // stops; only a stop also restarts the auto-play debounce.
                switch (scrollState) {
                    case 0: // 停止滚动
                        ImageLoader.getInstance().resume();
                        // Removing first leaves at most one pending
                        // MSG_ALLOW_SCROLL_LEADS_TO_PLAY, so several quick stops collapse into a
                        // single check.
                        scrollHandler.removeMessages(MSG_ALLOW_SCROLL_LEADS_TO_PLAY);
                        scrollHandler.sendEmptyMessage(MSG_ALLOW_SCROLL_LEADS_TO_PLAY);
                        break;
                    case 1: // 手指拖动
                        ImageLoader.getInstance().pause();
                        break;
                    case 2: // 惯性滑动
                        ImageLoader.getInstance().pause();
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onScroll(ZrcAbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        // Each call on this listener sends the current first and last visible positions to the
        // tracker. listPresenter is only assigned a few lines below, so this relies on the
        // callback running after onCreateView has finished.
        listView.setRecyclerListener(new ZrcAbsListView.g() {
            @Override
            public void a(View view) {
                listPresenter.onNearbyChanged(listView.getFirstVisiblePosition(),
                        listView.getLastVisiblePosition());
            }
        });

        // Built only after listView exists, because the tracker is given the list, and before
        // loadVideoList, so it is in place when rows appear.
        listPresenter = new PositionTracker<>(this, this, listView);
        // A pull-to-refresh reloads the same url; every branch of loadVideoList ends in
        // finishRefresh, which ends the refresh state.
        listView.setOnRefreshStartListener(new ZrcListView.f() {
            @Override
            public void a() {
                loadVideoList(url);
            }
        });

        loadVideoList(url);

        return rootView;
    }

    @Override
    public void onItemDeselected(int position, @NonNull VideoRankAdapter.ViewHolder holder) {
        if (player != null) {
            player.stopPlayback();
        }
        if (player != null && player.getParent() != null) {
            ((ViewGroup) player.getParent()).removeView(player);
        }
        playPosition = 0;
        holder.cover.setVisibility(View.VISIBLE);
        listPresenter.onHolderShow();
    }

    /**
     * Set true in onPlayStop and false in onPlaySeek. It picks which controls onHolderShow and
     * onHolderHide toggle, which bar onPlayStart updates, and whether a back press sends the
     * fullscreen broadcast.
     */
    private boolean isFullscreen = false;  //用于判断当前是否是全屏
    /**
     * Start position passed to setVideoPath in handleVideoResponse; copied from the player in
     * onConfigurationChanged and reset to 0 in onItemDeselected.
     */
    private long playPosition = 0;
    /**
     * Message codes are compared by value only, and four of them share scrollHandler, so each code
     * must stay distinct.
     */
    private static final int MSG_HIDE_FINALLY = 12;
    private static final int MSG_SYNC_PROGRESS = 13;
    private static final int MSG_ALLOW_SCROLL_LEADS_TO_PLAY = 14;
    private static final int MSG_NET_UNKNOWN_STATUS = 2222;
    private boolean FULLSCREEN_INTENT = false;
    /**
     * Handles the controls-hide message sent 500 ms after onPlayStop and the self-repeating
     * progress poll started by onHolderShow.
     */
    private final WeakHandler progressHandler = new WeakHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_HIDE_FINALLY:
                    listPresenter.onHolderHide();
                    break;
                case MSG_SYNC_PROGRESS:
                    // The returned position is ignored here; only the percentage sent to the
                    // tracker matters for the poll.
                    syncProgress(-1);
                    // Reschedules itself every 500 ms. onHolderShow removes any pending copy
                    // before starting, so only one loop runs.
                    Message nextMsg = progressHandler.obtainMessage(MSG_SYNC_PROGRESS);
                    progressHandler.sendMessageDelayed(nextMsg, 500);
                    break;
            }
            return true;
        }
    });

    private static final int MSG_QUERY_VISIBLE_VIEW_ITEMS = 15;
    private final WeakHandler scrollHandler = new WeakHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // Each scroll stop cancels any pending query and starts a new 500 ms wait, so
                // auto-play runs only after the last stop in a burst.
                case MSG_ALLOW_SCROLL_LEADS_TO_PLAY:
                    scrollHandler.removeMessages(MSG_QUERY_VISIBLE_VIEW_ITEMS);
                    scrollHandler.sendEmptyMessageDelayed(MSG_QUERY_VISIBLE_VIEW_ITEMS, 500);
                    break;
                case MSG_NET_UNKNOWN_STATUS:
                    // The toast is shown only while the weakly held activity is still alive.
                    if (activityRef != null && activityRef.get() != null)
                        Toast.makeText(activityRef.get(), R.string.VideoView_error_text_unknown, Toast.LENGTH_SHORT).show();
                    break;
                case MSG_QUERY_VISIBLE_VIEW_ITEMS: {
                    // Auto-play needs the list to still exist and be idle when the delay ends, and
                    // the stored ALLOW_SCROLL_LEADS_TO_PLAY setting to equal 2; any other value
                    // disables it.
                    if (listView != null && listView.isIdle() && SharedPrefsUtils.getInt(Application.getInstance(), "ALLOW_SCROLL_LEADS_TO_PLAY") == 2) {
                        autoPlayCentered();
                    }
                    break;
                }
                case MSG_SWITCH_VIEW_PAGER: {
                    // onItemSelected sends this message 2000 ms later with the selected position
                    // in obj and removes any pending copy first. If row 3 is selected and then row
                    // 5 within 2 s, only the message for 5 arrives, selectedPosition is still 5,
                    // and the tracker refreshes that row. Otherwise selectedPosition takes
                    // msg.arg1.
                    if (Integer.valueOf(selectedPosition).equals(msg.obj)) {
                        if (listPresenter != null) {
                            listPresenter.refreshCurrent();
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

    @Override
    public void onResume() {
        super.onResume();
        TCAgent.onPageStart(activityRef.get(), "SVListFg");
        com.d.a.b.a("SVListFg");
        LogUtils.debug(SecondVListFragment.class.getName(), "onResume");
        EventBus.getDefault().register(this);
    }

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
    public void onPause() {
        super.onPause();
        TCAgent.onPageEnd(activityRef.get(), "SVListFg");
        com.d.a.b.b("SVListFg");
        LogUtils.debug(SecondVListFragment.class.getName(), "onPause");
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onItemSelected(int position, @NonNull VideoRankAdapter.ViewHolder holder) {
        listPresenter.onHolderHide();
        holder.cover.setVisibility(View.GONE);
        holder.playTip.setVisibility(View.VISIBLE);
        holder.videoViewContainer.setBackgroundColor(ColorUtil.getRandomColor(activityRef.get()));
        selectedPosition = position;
        scrollHandler.removeMessages(MSG_SWITCH_VIEW_PAGER);
        scrollHandler.sendDelayedMessage(MSG_SWITCH_VIEW_PAGER, Integer.valueOf(position), 2000L);
    }

    @Override
    public void onNearby() {
        if (player != null)
            player.stopPlayback();
    }

    @Override
    public void onItemRefresh(int position, @NonNull final VideoRankAdapter.ViewHolder holder) {
        Application.getInstance().getWithCache(ApiUrls.videoUrl(String.valueOf(holder.video.id), Application.getInstance().getSession().access_token), new ResponseCallback(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, @NonNull String response) {
                handleVideoResponse(response, holder);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, @Nullable String response, Throwable throwable) {
                Toast.makeText(activityRef.get(), "无可用的视频数据", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(@NonNull String response) {
                handleVideoResponse(response, holder);
            }
        });
    }

    @Override
    public void onHolderShow(@NonNull VideoRankAdapter.ViewHolder holder) {
        progressHandler.removeMessages(MSG_SYNC_PROGRESS);
        progressHandler.sendEmptyMessage(MSG_SYNC_PROGRESS);
        holder.playPauseBtn.setVisibility(View.VISIBLE);
        if (isFullscreen) {
            holder.areaATop.setVisibility(View.VISIBLE);
            holder.areaBottom.setVisibility(View.VISIBLE);
            holder.progressBar.setVisibility(View.GONE);
        } else {
            holder.areaBottom.setVisibility(View.GONE);
        }
    }

    @Override
    public void onHolderHide(@NonNull VideoRankAdapter.ViewHolder holder) {
        if (isFullscreen) {
            holder.areaATop.setVisibility(View.GONE);
            holder.areaBottom.setVisibility(View.GONE);
            holder.playPauseBtn.setVisibility(View.GONE);
        } else {
            holder.playPauseBtn.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPlayStart(@NonNull VideoRankAdapter.ViewHolder holder, long progress) {
        if (isFullscreen) {
            holder.seekBar.setProgress(Long.valueOf(progress).intValue());
        } else {
            holder.progressBar.setProgress(Long.valueOf(progress).intValue());
        }
    }

    @Override
    public void onPlayStop(@NonNull VideoRankAdapter.ViewHolder holder, long position) {
        isFullscreen = true;
        // A view can have only one parent, so the container must leave its row before addView on
        // the decor view; adding a view that still has a parent throws IllegalStateException.
        if (holder.videoViewContainer.getParent() != null) {
            ((ViewGroup) holder.videoViewContainer.getParent()).removeView(holder.videoViewContainer);
        }
        holder.videoViewContainer.setBackgroundColor(0xFF000000);
        holder.videoViewContainer.setRotation(90);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        holder.videoViewContainer.setLayoutParams(params);
        StatusBarUtil.setFullscreen(activityRef.get(), true);
        ((ViewGroup) activityRef.get().getWindow().getDecorView()).addView(holder.videoViewContainer);
        holder.playPauseBtn.setVisibility(View.GONE);
        holder.fullscreenAnchor.setVisibility(View.GONE);
        listPresenter.onHolderShow();
        // Removing first means entering fullscreen again within 500 ms restarts the hide delay
        // instead of queuing a second hide.
        progressHandler.removeMessages(MSG_HIDE_FINALLY);
        progressHandler.sendEmptyMessageDelayed(MSG_HIDE_FINALLY, 500);
    }

    @Override
    public void onPlaySeek(@NonNull final VideoRankAdapter.ViewHolder holder, long position) {
        isFullscreen = false;
        holder.videoViewContainer.setBackgroundColor(Color.TRANSPARENT);
        // Same single-parent rule as in onPlayStop, before the container goes back into
        // videoViewParent.
        if (holder.videoViewContainer.getParent() != null) {
            ((ViewGroup) holder.videoViewContainer.getParent()).removeView(holder.videoViewContainer);
        }
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        holder.videoViewContainer.setLayoutParams(params);
        StatusBarUtil.setFullscreen(activityRef.get(), false);
        holder.videoViewParent.addView(holder.videoViewContainer);
        holder.playPauseBtn.setVisibility(View.VISIBLE);
        holder.fullscreenAnchor.setVisibility(View.VISIBLE);
        holder.areaBottom.setVisibility(View.GONE);

        if (NetworkUtils.isNetworkAvailable(activityRef.get())) {
            Application.getInstance().getWithCache(ApiUrls.videoUrl(String.valueOf(holder.video.id), Application.getInstance().getSession().access_token), new ResponseCallback(){
                @Override
                public void onSuccess(int statusCode, Header[] headers, @NonNull String response) {
                    handleVideoResponse(response, holder);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, @Nullable String response, Throwable throwable) {
                    Toast.makeText(activityRef.get(), "无可用的视频数据", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onError(@NonNull String response) {
                    handleVideoResponse(response, holder);
                }
            });
        } else {
            Toast.makeText(activityRef.get(), R.string.no_available_network, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onHolderRefresh(@NonNull VideoRankAdapter.ViewHolder holder) {
        if (player != null)
            if (player.isPlaying()) {
                player.pause();
                listPresenter.onHolderShow();
            } else {
                player.start();
                listPresenter.onHolderHide();
            }
    }

    /**
     * A body containing the substring found is rejected with a toast. A body of two characters or
     * fewer, such as {} or [], is ignored without a message. Otherwise it is parsed as JsonVideo
     * and a new player is created for the holder.
     */
    private void handleVideoResponse(@NonNull String response, @NonNull final VideoRankAdapter.ViewHolder holder) {
        if (response.contains("found")) {
            Toast.makeText(activityRef.get(), "视频数据有误，无法播放", Toast.LENGTH_SHORT).show();
        } else if (response.length() > 2) {
            JsonVideo videoResponse = null;
            Type listType = new TypeToken<JsonVideo>() {
            }.getType();
            videoResponse = new Gson().fromJson(response, listType);

            // A new player is built and added to this holder for every response. onItemDeselected
            // and onConfigurationChanged stop it and detach it from its parent.
            player = PlayerFactory.newInstance();
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            player.setLayoutParams(params);
            holder.playerParent.addView(player);
            // The player is already in playerParent before this check, so with a null URL it stays
            // in the row without a source while the toast is shown.
            if (videoResponse.getVideoUrl() != null) {
                listPresenter.onHolderHide();
                holder.cover.setVisibility(View.GONE);
                holder.videoViewContainer.setBackgroundColor(ColorUtil.getRandomColor(activityRef.get()));
                // Starts at playPosition, which is the position saved on rotation or 0 after a
                // deselection.
                player.setVideoPath(videoResponse.getVideoUrl(), playPosition);
                player.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
                    @Override
                    public boolean onInfo(IMediaPlayer iMediaPlayer, int what, int extra) {
                        switch (what) {
                            case 701: // 开始缓冲
                                holder.playTip.setVisibility(View.VISIBLE);
                                break;
                            case 702: // 缓冲结束
                                holder.playTip.setVisibility(View.GONE);
                                break;
                        }
                        return false;
                    }
                });
                player.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(IMediaPlayer iMediaPlayer, int what, int extra) {
                        //播放错误，可能是网络问题，也可能是地址问题
                        scrollHandler.removeMessages(MSG_NET_UNKNOWN_STATUS);
                        scrollHandler.sendEmptyMessage(MSG_NET_UNKNOWN_STATUS);
                        return true;
                    }
                });
                player.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(IMediaPlayer iMediaPlayer) {
                        // On completion only the play/pause button is hidden; the player stays
                        // attached until deselection or rotation.
                        holder.playPauseBtn.setVisibility(View.GONE);
                    }
                });

                player.setOnReleaseListener(new TextureVideoView.ReleaseListener() {
                    @Override
                    public void onReleased() {
                        LogUtils.debug(SecondVListFragment.class.getName(), "player onReleased()");
                    }
                });
            } else {
                Toast.makeText(activityRef.get(), "视频数据有误，无法播放", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Used by onItemSelected and by the scrollHandler case that checks whether the same row is
     * still selected.
     */
    private static final int MSG_SWITCH_VIEW_PAGER = 3333;

    /**
     * Passes the position to the tracker with flag 1; loadPreviousPage uses 0, and a tab switch
     * away sends -1 with 2.
     */
    public void loadNextPage(int position) {
        listPresenter.onPositionChanged(position, 1);
    }

    public void loadPreviousPage(int position) {
        listPresenter.onPositionChanged(position, 0);
    }

    /**
     * EventBus calls onEvent methods by parameter type. Only cell clicks tagged from
     * SecondVListAdapter to this fragment are handled, with tags compared without regard to case.
     */
    public void onEvent(CellClickEvent event) {
        if (event.fromTag.equalsIgnoreCase("com.lorvotor.elementary.viewadapter.kuaikan.SecondVListAdapter")
                && event.toTag.equalsIgnoreCase("com.lorvotor.elementary.fragment.kuaikan.SecondVListFragment")) {
            LogUtils.debug(String.valueOf(event.position));
            loadPreviousPage(event.position);
        }
    }

    /**
     * The local broadcast is sent only in fullscreen and carries FULLSCREEN_INTENT 0; outside
     * fullscreen, a matching back press does nothing.
     */
    public void onEvent(BackPressEvent event) {
        if (event.fromTag.equalsIgnoreCase("com.lorvotor.elementary.viewadapter.kuaikan.SecondVListAdapter")
                && event.toTag.equalsIgnoreCase("com.lorvotor.elementary.fragment.kuaikan.SecondVListFragment")) {
            if (isFullscreen) {
                Intent intent = new Intent("com.lorvotor.elementary.activity.NewTabMainActivityFULLORNOT");
                intent.putExtra("FULLSCREEN_INTENT", 0);
                LocalBroadcastManager.getInstance(activityRef.get()).sendBroadcast(intent);
            }
        }
    }

    /**
     * Bodies of two characters or fewer leave the current list as it is. Otherwise the parsed list
     * is passed through JsonOddVideo.filterOut, replaces the adapter items, and the adapter is set
     * on the list again.
     */
    private void showVideoList(@NonNull String response) {
        if (response.length() > 2) {
            List<JsonOddVideo> videos = null;
            Type listType = new TypeToken<List<JsonOddVideo>>() {
            }.getType();
            videos = new Gson().fromJson(response, listType);

            videos = JsonOddVideo.filterOut(videos);
            adapter.setItems(videos);
            listView.setAdapter(adapter);
        }
    }


    /**
     * Does a cached GET with the app's auth headers. Success and error bodies are both shown, and
     * every branch, including no network, ends the refresh state.
     */
    private void loadVideoList(@NonNull String url) {
        if (NetworkUtils.isNetworkAvailable(activityRef.get())) {
            Application.getInstance().getWithCache(url, Application.getInstance().getAuthHeaders(), null, new ResponseCallback() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, @NonNull String response) {
                    showVideoList(response);
                    finishRefresh();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, @Nullable String response, Throwable throwable) {
                    finishRefresh();
                }

                @Override
                public void onError(@NonNull String response) {
                    showVideoList(response);
                    finishRefresh();
                }
            });
        } else {
            Toast.makeText(activityRef.get(), R.string.no_available_network, Toast.LENGTH_SHORT).show();
            finishRefresh();
        }
    }

    /**
     * Called on failures as well, so the pull-to-refresh indicator always finishes.
     */
    private void finishRefresh() {
        listView.setRefreshSuccess();
    }

    /**
     * The share dialog opens first; sharePosition is only changed when shareInfo is present and
     * its extra_share_position is not -1.
     */
    public void onEvent(ShareEvent event) {
        if (event.fromTag.equalsIgnoreCase("com.lorvotor.elementary.viewadapter.kuaikan.SecondVListAdapter")
                && event.toTag.equalsIgnoreCase("com.lorvotor.elementary.fragment.kuaikan.SecondVListFragment")) {
            ShareHelper.shareDetail(activityRef.get(), event.shareInfo, new ShareActionListener());
            if (event.shareInfo != null && event.shareInfo.extra_share_position != -1) {
                sharePosition = event.shareInfo.extra_share_position;
            }
        }
    }

    /**
     * Every outcome resets sharePosition to -1, so a later completion without a new ShareEvent
     * finds no row to update.
     */
    private final class ShareActionListener implements PlatformActionListener {

        @Override
        public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
            // 分享成功后只更新界面上的分享数
            if (listView.getViewHolder(sharePosition) != null) {
                // The count shown in the row is read back from its TextView and raised by one, for
                // example 12 becomes 13, and nothing is sent to the server. Rows with no current
                // holder are skipped.
                int num = Integer.valueOf(((VideoRankAdapter.ViewHolder) listView.getViewHolder(sharePosition)).shareCount.getText().toString());
                ((VideoRankAdapter.ViewHolder) listView.getViewHolder(sharePosition)).shareCount.setText(String.valueOf(++num));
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

    /**
     * Starts true and follows the parent pager's ViewPagerSwitchEvent; onConfigurationChanged acts
     * only while it is true.
     */
    private boolean isCurrentTab = true;

    /**
     * Leaving this tab sends position -1 with flag 2 to the tracker. Returning to it runs
     * auto-play at once, without the scroll debounce, when the stored setting equals 2.
     */
    public void onEvent(ViewPagerSwitchEvent event) {
        if (event.ParentTag.equalsIgnoreCase("com.lorvotor.elementary.fragment.kuaikan.NewKuaiKanFragment")
                && !event.CurrentChildTag.equalsIgnoreCase("com.lorvotor.elementary.fragment.kuaikan.SecondVListFragment")) {
            isCurrentTab = false;
            listPresenter.onPositionChanged(-1, 2);
        } else if (event.ParentTag.equalsIgnoreCase("com.lorvotor.elementary.fragment.kuaikan.NewKuaiKanFragment")
                && event.CurrentChildTag.equalsIgnoreCase("com.lorvotor.elementary.fragment.kuaikan.SecondVListFragment")) {
            isCurrentTab = true;
            if (SharedPrefsUtils.getInt(activityRef.get(), "ALLOW_SCROLL_LEADS_TO_PLAY") == 2) {
                autoPlayCentered();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration tmpNewConfig) {
        if (isVisible() && isCurrentTab) {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                if (player != null) {
                    playPosition = player.getCurrentPosition();
                    player.stopPlayback();
                    if (player.getParent() != null) {
                        ((ViewGroup) player.getParent()).removeView(player);
                    }
                }
                listPresenter.onItemStop(playPosition);
            } else {
                if (player != null) {
                    playPosition = player.getCurrentPosition();
                    player.stopPlayback();
                    if (player.getParent() != null) {
                        ((ViewGroup) player.getParent()).removeView(player);
                    }
                }
                listPresenter.onItemSeek(playPosition);
            }
        }
        // The superclass is called after the player has been torn down and the tracker told about
        // the change.
        super.onConfigurationChanged(tmpNewConfig);
    }
}
