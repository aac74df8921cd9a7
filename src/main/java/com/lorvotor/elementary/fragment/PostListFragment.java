/*
 * Shows the posts of one video in a pull-to-refresh list, and keeps the local database and the
 * session's liked-post record in step with what the server returns. The video arrives through
 * setVideoFromBundle. Both that method and onResume start a load once a video is set, and pulling
 * the list down posts a message that the handler turns into a load. loadPosts fetches the video's
 * post list through the application's cached GET. handleListJson parses the response, saves each
 * post, replaces the adapter contents and ends the refresh indicator with success or failure.
 */
package com.lorvotor.elementary.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorvotor.elementary.R;
import com.lorvotor.elementary.activity.Application;
import com.lorvotor.elementary.adapter.FeedAdapter;
import com.lorvotor.elementary.api.ApiUrls;
import com.lorvotor.elementary.model.Video;
import com.lorvotor.elementary.modelAdapter.JsonPost;
import com.lorvotor.elementary.utils.LogUtils;
import com.lorvotor.elementary.utils.WeakHandler;
import com.lorvotor.elementary.utils.net.NetworkUtils;
import com.lorvotor.elementary.utils.net.ResponseCallback;
import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tendcloud.tenddata.TCAgent;

import java.lang.ref.WeakReference;
import java.util.List;

import org.apache.http.Header;

import zrc.widget.ZrcAbsListView;
import zrc.widget.ZrcListView;

public class PostListFragment extends Fragment {

    private WeakReference<FragmentActivity> activityRef;
    private Bundle arguments;

    private View rootView;
    private ZrcListView listView;

    private IntentFilter filter;
    private ConnectivityReceiver receiver;

    private FeedAdapter adapter;

    private Video video;

    private final int firstPage = 0;
    private int page;
    private final int pageStep = 2;
    /**
     * The only message code the handler acts on; any other code is consumed and ignored.
     */
    private final int refreshMessage = 112;
    /**
     * handleMessage reads video when the message is delivered, so a video must be set by then, or
     * video.id throws.
     */
    private WeakHandler handler = new WeakHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case refreshMessage: {
                    loadPosts(String.valueOf(video.id));
                    break;
                }
                default:
                    break;
            }
            return true;
        }
    });

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activityRef = new WeakReference<>(getActivity());

        receiver = new ConnectivityReceiver();
        filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);

        // Created empty in onCreate, so onCreateView can attach it before any data exists and
        // handleListJson can later replace its posts.
        adapter = new FeedAdapter(activityRef.get(), null, null);
    }

    /**
     * Keeps the bundle and takes the video from "KEY_4_VIDEO". A null bundle throws here; a bundle
     * without the video leaves video null, and no load starts.
     */
    public void setVideoFromBundle(Bundle args) {
        arguments = args;
        video = arguments.getParcelable("KEY_4_VIDEO");
        // A video handed over while the list shows (FeedFlowActivity, on each play) is loaded now.
        if (video != null && isResumed()) loadPosts(String.valueOf(video.id));
    }


    private boolean busy = false;
    private int count = 0;
    // image loading runs only while the list is idle
    private ZrcListView.d scrollListener = new ZrcListView.d() {
        @Override
        public void a(ZrcAbsListView view, int scrollState) {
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
                default:
                    break;
            }
        }

        @Override
        public void a(ZrcAbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_tiezilist, null, false);

        listView = (ZrcListView) rootView.findViewById(R.id.fragment_tiezilist_list);

        // The shown listener resumes ImageLoader for state 0 and pauses it for states 1 and 2.
        // Other states leave it as it is.
        listView.setOnScrollListener(scrollListener);

        zrc.widget.e headerView = new zrc.widget.e(activityRef.get());
        headerView.a(0xFFFF6F64);
        headerView.b(0xFFFF6F64);
        listView.setHeadable(headerView);

        zrc.widget.d footerView = new zrc.widget.d(activityRef.get());
        footerView.a(0xFFFF6F64);
        listView.setFootable(footerView);
        listView.setItemAnimForTopIn(R.anim.topitem_in);
        listView.setItemAnimForBottomIn(R.anim.bottomitem_in);

        listView.setOnRefreshStartListener(new ZrcListView.f() {
            @Override
            public void a() {
                LogUtils.debug("setOnRefreshStartListener()");
                // Removing any pending refresh message before sending one means repeated pulls
                // queue at most one load.
                page = firstPage;
                handler.removeMessages(refreshMessage);
                handler.sendEmptyMessage(refreshMessage);
            }
        });

        listView.setOnLoadMoreStartListener(new ZrcListView.f() {
            @Override
            public void a() {
                LogUtils.debug("setOnLoadMoreStartListener()");
            }
        });

        listView.setAdapter(adapter);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        TCAgent.onPageStart(activityRef.get(), "PostLFg");
        com.d.a.b.a("PostLFg");

        // In FeedFlowActivity the video arrives after the first resume, through setVideoFromBundle.
        if (video != null) loadPosts(String.valueOf(video.id));
    }

    @Override
    public void onPause() {
        super.onPause();
        TCAgent.onPageEnd(activityRef.get(), "PostLFg");
        com.d.a.b.b("PostLFg");
    }

    /**
     * A body of two characters or fewer counts as a failed refresh and leaves the adapter's posts
     * unchanged. For example, "[]" has length 2, so an empty list from the server is shown as a
     * failure.
     */
    private void handleListJson(@NonNull String jsonString) {
        if (jsonString.length() > 2) {
            Gson gson = new Gson();
            List<JsonPost> posts = gson.fromJson(jsonString, new TypeToken<List<JsonPost>>() {
            }.getType());
            // Each post is written to the database through its DB model, and posts with _ilike set
            // are recorded as liked in the session. The session is saved once, after the loop.
            for (JsonPost post : posts) {
                post.toDBModel().update();
                if (post._ilike) {
                    Application.getInstance().getSession().likeThisPost(post.id);
                }
            }
            Application.getInstance().getSession().update();
            // Replaces the list rather than appending, so each successful refresh shows exactly
            // the posts of this response.
            adapter.replacePosts(posts);
            listView.setRefreshSuccess("刷新成功");
        } else {
            listView.setRefreshFail("刷新失败");
        }
    }

    private void loadPosts(String videoId) {

        // The URL carries the video id and the session's access token.
        Application.getInstance().getWithCache(
                ApiUrls.videoPostsUrl(
                        videoId, Application.getInstance().getSession().access_token
                ),
                new ResponseCallback() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, @NonNull String responseStr) {
                        handleListJson(responseStr);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, @Nullable String responseStr, Throwable throwable) {
                        // On failure, the list keeps its current posts and only the refresh
                        // indicator changes.
                        listView.setRefreshFail("刷新失败");
                    }

                    @Override
                    public void onError(@NonNull String responseStr) {
                        // The error string goes through the same parsing as a success body, so the
                        // length check decides between success and failure here as well.
                        handleListJson(responseStr);
                    }

                }
        );

    }

    private final class ConnectivityReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (NetworkUtils.isConnected(context)) {
            }
        }
    }

}
