/*
 * Shows the detail panel for the video in NewFeedFlowActivity.currentVideo and its series in
 * currentSerie: title, like and share counts, series title with a follow toggle, description, the
 * latest discussion post and up to three team avatars. loadHandler gates rendering, so
 * populateDetails runs only after both the intro signal (notifyIntroReady) and the comments signal
 * (notifyCommentsReady, also sent from onResume) have arrived. Pull-to-refresh posts a message to
 * refreshHandler, which refetches the latest post and then stops the spinner. Like and follow
 * clicks send requests, update the session on success and redraw through refreshLikeState or
 * refreshFollowState. ShareFinishEvent, received over EventBus while resumed, bumps the share
 * count.
 */
package com.lorvotor.elementary.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvotor.elementary.R;
import com.lorvotor.elementary.activity.Application;
import com.lorvotor.elementary.activity.NewFeedFlowActivity;
import com.lorvotor.elementary.activity.PostDetailsActivity;
import com.lorvotor.elementary.api.ApiUrls;
import com.lorvotor.elementary.event.ShareFinishEvent;
import com.lorvotor.elementary.model.AccountSerie;
import com.lorvotor.elementary.receiver.FollowReceiver;
import com.lorvotor.elementary.modelAdapter.JsonMixPost;
import com.lorvotor.elementary.modelAdapter.JsonPost;
import com.lorvotor.elementary.utils.AppContextHolder;
import com.lorvotor.elementary.utils.WeakHandler;
import com.lorvotor.elementary.utils.net.NetworkUtils;
import com.lorvotor.elementary.utils.net.ResponseCallback;
import com.lorvotor.elementary.utils.net.UrlValidator;
import com.lorvotor.elementary.viewitems.pulltorefresh.XScrollView;
import com.google.common.base.Strings;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.Header;
import org.sufficientlysecure.htmltextview.HtmlTextView;

public class NewDetailFragment extends Fragment implements XScrollView.ScrollListener {

    /**
     * Held weakly and replaced in onCreateView, so callbacks reach the current activity. get() may
     * return null once that activity is gone.
     */
    private WeakReference<FragmentActivity> activityRef;

    private int contentType;

    private List<JsonMixPost> mixPosts;

    private ConnectivityReceiver connectivityReceiver;

    private IntentFilter connectivityFilter;

    /**
     * Pull-to-refresh container that hosts contentView and reports pulls to this fragment through
     * onRefresh.
     */
    private XScrollView scrollView;

    /**
     * rootView is the inflated fragment layout returned to the framework. contentView is inflated
     * separately and handed to scrollView.setView, and every block view is looked up inside it.
     */
    private View rootView, contentView;

    private TextView videoTitle;

    private ImageView likeIcon;

    private Drawable hotDrawable;

    private TextView likeCount;

    private ImageView shareIcon;

    private TextView shareCount;

    /**
     * Row with title, like and share controls, made visible by populateDetails.
     */
    private View videoOpBlock;

    // 同系列内容
    private View serieOpBlock;

    private TextView serieTitle;

    private TextView serieUpdateTo;

    private TextView allVideoText;

    private View allVideoAnchor;

    private ImageView followIcon;

    private TextView followText;

    private View followAnchor;

    // 讨论
    private View commentBlock;

    private TextView commentBody;

    private HtmlTextView commentExtraInfo;

    // 介绍的主体内容

    private View introBlock;

    private TextView introBody;

    private View teamBlock;

    private LinearLayout teamMembers;

    /**
     * Click target for like or unlike. Its listener is replaced on every refreshLikeState call.
     */
    private View likeAnchor;

    /**
     * elapsedRealtime of the last accepted click on the all-episodes anchor. Clicks arriving
     * within 300 ms of it are dropped.
     */
    private long lastClickTime;

    private final int stateIdle = 0, stateLoading = 1, stateLoaded = 2;

    private final int maxRetries = 5;

    private final int pageSize = 5;

    private final int itemLimit = 10;

    /**
     * Message code for refreshHandler. Handling it reloads the latest post for the current video.
     */
    private final int msgLoadComments = 112;

    /**
     * Runs the reload through a handler, so onRefresh only has to queue a message and the network
     * call starts from the handler's loop.
     */
    private WeakHandler refreshHandler = new WeakHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case (msgLoadComments): {
                    loadLatestPost(String.valueOf(NewFeedFlowActivity.currentVideo.id));
                    break;
                }
            }
            return true;
        }
    });

    private final int msgRefresh = 113;

    private boolean isRefreshing = false;

    private int loadedCount = 0;

    /**
     * Set by loadHandler and never cleared here. Once both flags are true, every later ready
     * signal runs populateDetails again.
     */
    private boolean commentsReady = false;

    private boolean introReady = false;

    // 两个信号都到达后才填充详情
    private WeakHandler loadHandler = new WeakHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            // Code 1 means the intro data is ready and code 0 means the comments are ready. Other
            // codes change nothing but still reach the combined check below.
            switch (message.what) {
                case (1): {
                    introReady = true;
                    break;
                }
                case (0): {
                    commentsReady = true;
                    break;
                }
            }
            // Checked after every message. The first signal alone does nothing, and the second one
            // triggers the first populate.
            if (introReady && commentsReady) {
                populateDetails();
            }
            return true;
        }
    });

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance survives configuration changes and onCreate is not called again.
        // activityRef is refreshed in onCreateView for each new activity.
        setRetainInstance(true);
        // getActivity is non-null here because onCreate runs while the fragment is attached, which
        // the resource lookup below also relies on.
        activityRef = new WeakReference<>(getActivity());
        AppContextHolder.init(activityRef.get());
        mixPosts = new ArrayList<>();
        contentType = 2;
        connectivityReceiver = new ConnectivityReceiver();
        connectivityFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");

        // Resolved through the activity's resources, so this line needs activityRef to still hold
        // the activity.
        hotDrawable = activityRef.get().getResources().getDrawable(R.drawable.new_detail_hot);
    }

    /**
     * Removes any pending code-1 message before sending, so a burst of calls leaves at most one
     * queued intro signal.
     */
    public void notifyIntroReady() {
        loadHandler.removeMessages(1);
        loadHandler.sendEmptyMessage(1);
    }

    /**
     * Same de-duplication for the comments signal. onResume also calls this, so each resume
     * re-sends it.
     */
    public void notifyCommentsReady() {
        loadHandler.removeMessages(0);
        loadHandler.sendEmptyMessage(0);
    }

    /**
     * Rebuilds every view field on each call, which matters because the retained instance outlives
     * the views of a destroyed activity.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflated with no parent and attach false, so the framework attaches the returned view
        // and the root's XML layout params are not resolved against the container.
        rootView = inflater.inflate(R.layout.fragment_new_detail, null, false);
        activityRef = new WeakReference<>(getActivity());

        scrollView = (XScrollView) rootView
                .findViewById(R.id.fragment_new_detail_scroll_view);

        contentView = inflater.inflate(
                R.layout.fragment_new_detail_content, null);

        // 第一行
        videoOpBlock = contentView.findViewById(R.id.fragment_new_detail_content_video_op_block);

        likeAnchor = videoOpBlock.findViewById(R.id.fragment_new_detail_content_like_anchor);

        videoTitle = (TextView) videoOpBlock.findViewById(R.id.fragment_new_detail_content_video_title);

        likeIcon = (ImageView) videoOpBlock.findViewById(R
                .id.fragment_new_detail_content_like_img);

        likeCount = (TextView) videoOpBlock.findViewById(R.id
                .fragment_new_detail_content_like_txt);

        shareIcon = (ImageView) videoOpBlock.findViewById(R.id
                .fragment_new_detail_content_share_img);

        shareCount = (TextView) videoOpBlock.findViewById(R.id
                .fragment_new_detail_content_share_txt);

        serieOpBlock = contentView.findViewById(R.id.fragment_new_detail_content_serie_op_block);

        serieTitle = (TextView) serieOpBlock.findViewById(R.id
                .fragment_new_detail_content_serie_title);

        serieUpdateTo = (TextView) serieOpBlock.findViewById(R.id
                .fragment_new_detail_content_serie_update_to);

        allVideoAnchor = serieOpBlock.findViewById(R.id
                .fragment_new_detail_content_all_video_anchor);

        allVideoText = (TextView) allVideoAnchor.findViewById(R.id
                .fragment_new_detail_content_all_video);

        followAnchor = serieOpBlock.findViewById(R.id.fragment_new_detail_content_follow_anchor);

        followIcon = (ImageView) followAnchor.findViewById(R.id
                .fragment_new_detail_content_follow_img);

        followText = (TextView) followAnchor.findViewById(R.id
                .fragment_new_detail_content_follow_txt);

        commentBlock = contentView.findViewById(R.id.fragment_new_detail_content_block_taolun);

        commentBody = (TextView) commentBlock.findViewById(R.id
                .fragment_new_detail_content_taolun_body);

        commentExtraInfo = (HtmlTextView) commentBlock.findViewById(R.id
                .fragment_new_detail_content_taolun_extra_info);

        introBlock = contentView.findViewById(R.id.fragment_new_detail_content_block_jianjie);

        introBody = (TextView) introBlock.findViewById(R.id.fragment_new_detail_content_jianjie_body);

        teamBlock = contentView.findViewById(R.id.fragment_new_detail_content_block_team);

        teamMembers = (LinearLayout) teamBlock.findViewById(R.id.fragment_new_detail_content_team_memeber);

        // 下拉刷新,没有加载更多
        scrollView.setPullRefreshEnable(true);
        scrollView.setPullLoadEnable(false);
        scrollView.setAutoLoadEnable(false);
        // Label shows the current time as month-day hour:minute. finishRefresh updates it after
        // each reload.
        scrollView.setRefreshTime(getRefreshTime());
        scrollView.setView(contentView);
        // Registers this fragment for onRefresh and onLoadMore callbacks.
        scrollView.setIXScrollViewListener(this);

        return rootView;
    }

    /**
     * Reads the static currentVideo and currentSerie, so both must be set before the second ready
     * signal arrives. Each run reattaches the click listeners and starts two asynchronous loads:
     * the latest post and the team accounts.
     */
    private void populateDetails() {
        videoTitle.setText(NewFeedFlowActivity.currentVideo.title);

        refreshLikeState();
        likeCount.setText(String.valueOf(NewFeedFlowActivity.currentVideo.likes_count));

        // A share click only broadcasts action 4 to the activity. The count shown changes later,
        // when onEvent sees a matching ShareFinishEvent.
        shareIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent("com.lorvotor.elementary.activity.NewFeedFlowActivity");
                intent.putExtra("com.lorvotor.elementary.fragment.NewMediaPlayerFragment.BTN_ACTION", 4);
                LocalBroadcastManager.getInstance(activityRef.get()).sendBroadcast(intent);
            }
        });

        shareCount.setText(String.valueOf(NewFeedFlowActivity.currentVideo.video_share_count));

        videoOpBlock.setVisibility(View.VISIBLE);

        serieTitle.setText(NewFeedFlowActivity.currentSerie.title);
        // Wraps update_to in parentheses, so a value of 12 shows as "(12)".
        serieUpdateTo.setText("(" + NewFeedFlowActivity.currentSerie.update_to + ")");

        refreshFollowState();
        serieOpBlock.setVisibility(View.VISIBLE);

        // The intro block is shown only for a non-empty description. Otherwise its visibility is
        // left as it was.
        if (NewFeedFlowActivity.currentSerie != null && !Strings.isNullOrEmpty(NewFeedFlowActivity.currentSerie.description)) {
            introBody.setText(NewFeedFlowActivity.currentSerie.description);
            introBlock.setVisibility(View.VISIBLE);
        }

        loadLatestPost(String.valueOf(NewFeedFlowActivity.currentVideo.id));
        loadSerieAccounts(String.valueOf(NewFeedFlowActivity.currentVideo.serie_id));

        allVideoAnchor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the parent from intercepting the touch sequence that started on this
                // anchor.
                v.getParent().requestDisallowInterceptTouchEvent(true);
                // Debounce check. With a last accepted click at 1000 ms, a click at 1200 ms gives
                // 200 < 300 and is ignored, while one at 1400 ms passes and stores 1400.
                if (SystemClock.elapsedRealtime() - lastClickTime < 300) {
                    return;
                } else {
                    lastClickTime = SystemClock.elapsedRealtime();
                }
                // The local broadcast is sent only while the activity is still reachable.
                if (activityRef != null && activityRef.get() != null) {
                    Intent intent = new Intent("com.lorvotor.elementary.activity.NewFeedFlowActivity");
                    intent.putExtra("com.lorvotor.elementary.fragment.NewDetailFragment.BTN_ACTION", "com.lorvotor.elementary.fragment.NewDetailFragment.CLICK_EPISODES");
                    LocalBroadcastManager.getInstance(activityRef.get()).sendBroadcast(intent);
                }
            }
        });
    }

    /**
     * Reached from every outcome of loadLatestPost, so the pull spinner stops on success, failure
     * or error. The null check covers callbacks that arrive before onCreateView has set
     * scrollView.
     */
    private void finishRefresh() {
        if (scrollView != null) {
            scrollView.stopRefresh();
            scrollView.stopLoadMore();
            scrollView.setRefreshTime(getRefreshTime());
        }
    }

    /**
     * Sends DELETE to the same like URL that likeVideo POSTs to. The click handler has already
     * switched the icon to not-liked, and both callbacks call refreshLikeState so the icon matches
     * the session again.
     */
    private void dislikeVideo(@NonNull final int videoId) {
        Application.getInstance().delete(ApiUrls.likesCreateUrl("Video",
                String.valueOf(videoId), Application.getInstance().getSession().access_token), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                // A body of two bytes or fewer, such as "[]" or "{}", is not treated as success,
                // and nothing is updated.
                if (bytes.length > 2) {
                    Application.getInstance().getSession().dislikeThisVideo(videoId);
                    Application.getInstance().getSession().update();
                    Toast.makeText(activityRef.get(), "操作成功", Toast.LENGTH_SHORT).show();
                    refreshLikeState();
                    // Works from the count on screen rather than from currentVideo, so "15"
                    // becomes "14". This needs the text to be a plain integer, as populateDetails
                    // sets it.
                    int curCount = Integer.valueOf(likeCount.getText().toString());
                    likeCount.setText(String.valueOf(curCount - 1));
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                Toast.makeText(activityRef.get(), "操作失败", Toast.LENGTH_SHORT).show();
                refreshLikeState();
            }
        });
    }

    /**
     * Mirror of dislikeVideo: POST with no parameters. On a body longer than two bytes it records
     * the like in the session, persists it and adds one to the displayed count, so "15" becomes
     * "16".
     */
    private void likeVideo(@NonNull final int videoId) {
        Application.getInstance().post(
                ApiUrls.likesCreateUrl("Video", String.valueOf(videoId),
                        Application.getInstance().getSession().access_token), null, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int i, Header[] headers, byte[] bytes) {
                        if (bytes.length > 2) {
                            Application.getInstance().getSession().likeThisVideo(videoId);
                            Application.getInstance().getSession().update();
                            Toast.makeText(activityRef.get(), "操作成功", Toast.LENGTH_SHORT).show();
                            refreshLikeState();
                            int curCount = Integer.valueOf(likeCount.getText().toString());
                            likeCount.setText(String.valueOf(curCount + 1));
                        }
                    }

                    @Override
                    public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                        Toast.makeText(activityRef.get(), "操作失败", Toast.LENGTH_SHORT).show();
                        refreshLikeState();
                    }
                }
        );
    }

    /**
     * EventBus registration lasts only while resumed, so onEvent gets share events only during
     * that window. The comments signal is re-sent on every resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
        notifyCommentsReady();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Keeps the EventBus registration paired with the register call in onResume.
        EventBus.getDefault().unregister(this);
    }

    /**
     * A new formatter on each call, pattern "MM-dd HH:mm" with a 24-hour clock and the CHINA
     * locale.
     */
    private final String getRefreshTime() {
        SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);
        return format.format(new Date());
    }

    /**
     * Fetches the series accounts and shows at most three avatars. onSuccess adds an avatar only
     * when its 100-size URL passes UrlValidator and shows the team block only if at least one was
     * added. onError parses its string the same way but adds bare image views without checking
     * URLs.
     */
    private void loadSerieAccounts(String serieId) {
        Application.getInstance().getWithCache(ApiUrls.accountSeriesUrl(serieId, Application.getInstance().getSession().access_token), new ResponseCallback() {
            @Override
            public void onSuccess(int i, Header[] headers, @NonNull String s) {
                List<AccountSerie> accounts = new Gson().fromJson(s,
                        new TypeToken<List<AccountSerie>>() {
                        }.getType());
                if (accounts != null && accounts.size() > 0) {
                    // Clearing first keeps repeated loads from stacking avatars.
                    teamMembers.removeAllViews();
                    // Loop bound is min(size, 3): 5 accounts give 3 iterations and 2 give 2.
                    // Skipped invalid URLs can leave fewer children, such as 2 avatars from 3
                    // iterations.
                    for (int i1 = 0; i1 < (accounts.size() > 3 ? 3 : accounts.size()); i1++) {
                        View child = View.inflate(activityRef.get(), R.layout.component_roundedimageview, null);
                        RoundedImageView avatarImage = (RoundedImageView) child.findViewById(R.id.component_roundedimageview_image);
                        if (!UrlValidator.isInvalidUrl(accounts.get(i1).account.getAvatar(100))) {
                            Picasso.with(activityRef.get()).load(accounts.get(i1).account.getAvatar(100)).into(avatarImage);
                            teamMembers.addView(child);
                        }
                    }
                    if (teamMembers.getChildCount() > 0) {
                        teamMembers.setVisibility(View.VISIBLE);
                        teamBlock.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, @Nullable String responseString, Throwable throwable) {
                // Failure hides only the member row and leaves teamBlock as it was.
                teamMembers.setVisibility(View.GONE);
            }

            @Override
            public void onError(@NonNull String responseString) {
                List<AccountSerie> serieAccounts = new Gson().fromJson(responseString,
                        new TypeToken<List<AccountSerie>>() {
                        }.getType());
                if (serieAccounts != null && serieAccounts.size() > 0) {
                    teamMembers.removeAllViews();
                    for (int i = 0; i < (serieAccounts.size() > 3 ? 3 : serieAccounts.size()); i++) {
                        RoundedImageView avatarImage = new RoundedImageView(activityRef.get());
                        Picasso.with(activityRef.get()).load(serieAccounts.get(i).account.getAvatar(100)).into(avatarImage);
                        teamMembers.addView(avatarImage);
                    }
                    teamMembers.setVisibility(View.VISIBLE);
                    teamBlock.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * A response of two characters or fewer, such as "[]", counts as no posts. Otherwise only the
     * first parsed post is used: its body plus three trailing spaces, and its replies_count in an
     * HTML line.
     */
    private void showPostPreview(@NonNull String s) {
        if (s.length() > 2) {
            final List<JsonPost> posts = new Gson().fromJson(s,
                    new TypeToken<List<JsonPost>>() {
                    }.getType());
            SpannableString spannableString = new SpannableString(posts.get(0).body + "   ");
            if (spannableString.length() > 0) {
                commentBody.setText(spannableString);
                commentExtraInfo.setHtmlFromString("<font color=#eb695e>" + String.valueOf(posts.get(0).replies_count) + "</font><font color=#ffffff>人参加</font>", false);
                commentBlock.setVisibility(View.VISIBLE);
                commentBlock.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        // The post goes to PostDetailsActivity under "KEY_4_POST". The cast
                        // requires JsonPost to implement Parcelable.
                        intent.putExtra("KEY_4_POST", (Parcelable) posts.get(0));
                        intent.setClass(activityRef.get(), PostDetailsActivity.class);
                        activityRef.get().startActivity(intent);
                    }
                });
            }
        }
    }

    /**
     * Appends "&limit=1" to ask for a single post. This assumes the built URL already has a query
     * string, which the access token parameter provides.
     */
    private void loadLatestPost(String id) {
        Application.getInstance().getWithCache(ApiUrls.videoPostsUrl(id, Application.getInstance().getSession().access_token) + "&limit=1", new ResponseCallback() {
            @Override
            public void onSuccess(int i, Header[] headers, @NonNull String s) {
                showPostPreview(s);
                finishRefresh();
            }

            @Override
            public void onFailure(int i, Header[] headers, @Nullable String responseString, Throwable throwable) {
                finishRefresh();
            }

            @Override
            public void onError(@NonNull String responseString) {
                // The error path renders the string it receives in the same way as a successful
                // response.
                showPostPreview(responseString);
                finishRefresh();
            }
        });
    }

    /**
     * Draws the icon from the session's liked set and replaces the anchor's listener. A click
     * switches the icon at once, before the request returns, and the request's callback later
     * calls this method to redraw from the session.
     */
    private void refreshLikeState() {
        if (Application.getInstance().getSession().isILikeThisVideo(NewFeedFlowActivity.currentVideo.id)) {
            likeIcon.setImageResource(R.drawable.new_detail_like_post);
        } else {
            likeIcon.setImageResource(R.drawable.new_detail_like_pre);
        }
        likeAnchor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Application.getInstance().getSession().isILikeThisVideo(NewFeedFlowActivity.currentVideo.id)) {
                    dislikeVideo(NewFeedFlowActivity.currentVideo.id);
                    likeIcon.setImageResource(R.drawable.new_detail_like_pre);
                } else {
                    likeVideo(NewFeedFlowActivity.currentVideo.id);
                    likeIcon.setImageResource(R.drawable.new_detail_like_post);
                }
            }
        });
    }

    /**
     * Same pattern as refreshLikeState for following. The icon and the "已追" or "追系列" label come
     * from the session, and a click flips both at once before the request returns.
     */
    private void refreshFollowState() {
        if (Application.getInstance().getSession().isIFollowThisSerie(NewFeedFlowActivity.currentSerie.id)) {
            followIcon.setImageResource(R.drawable.new_detail_zhui_post);
            followText.setText("已追");
        } else {
            followIcon.setImageResource(R.drawable.new_detail_zhui_pre);
            followText.setText("追系列");
        }

        followAnchor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Application.getInstance().getSession().isIFollowThisSerie(NewFeedFlowActivity.currentSerie.id)) {
                    unfollowSerie(NewFeedFlowActivity.currentSerie.id);
                    followIcon.setImageResource(R.drawable.new_detail_zhui_pre);
                    followText.setText("追系列");
                } else {
                    followSerie(NewFeedFlowActivity.currentSerie.id);
                    followIcon.setImageResource(R.drawable.new_detail_zhui_post);
                    followText.setText("已追");
                }
            }
        });
    }

    /**
     * DELETE on the follow URL. On success it updates and persists the session, then sends a
     * normal (not local) broadcast with FollowReceiver.ACTION_UPDATE_FOLLOW_UI and state false so
     * other listeners can redraw their follow UI.
     */
    private void unfollowSerie(@NonNull final int serieId) {
        Application.getInstance().delete(ApiUrls.followsCreateUrl("Serie", String.valueOf(serieId), Application.getInstance().getSession().access_token), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                if (bytes.length > 2) {
                    Application.getInstance().getSession().disFollowThisSerie(serieId);
                    Application.getInstance().getSession().update();
                    activityRef.get().sendBroadcast(new Intent(FollowReceiver.ACTION_UPDATE_FOLLOW_UI).putExtra("state", false));
                    Toast.makeText(activityRef.get(), "操作成功", Toast.LENGTH_SHORT).show();
                    refreshFollowState();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                Toast.makeText(activityRef.get(), "操作失败", Toast.LENGTH_SHORT).show();
                refreshFollowState();
            }
        });
    }

    /**
     * POST counterpart of unfollowSerie. On a body longer than two bytes it records the follow and
     * broadcasts state true.
     */
    private void followSerie(@NonNull final int serieId) {
        Application.getInstance().post(ApiUrls.followsCreateUrl("Serie", String.valueOf(serieId), Application.getInstance().getSession().access_token), null,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int i, Header[] headers, byte[] bytes) {
                        if (bytes.length > 2) {
                            Application.getInstance().getSession().followThisSerie(serieId);
                            Application.getInstance().getSession().update();
                            activityRef.get().sendBroadcast(new Intent(FollowReceiver.ACTION_UPDATE_FOLLOW_UI).putExtra("state", true));
                            refreshFollowState();
                            Toast.makeText(activityRef.get(), "操作成功", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                        Toast.makeText(activityRef.get(), "操作失败", Toast.LENGTH_SHORT).show();
                        refreshFollowState();
                    }
                });
    }

    /**
     * Removing any pending message before sending collapses rapid pulls into one reload. The
     * reload's callback ends the refresh through finishRefresh.
     */
    @Override
    public void onRefresh() {
        refreshHandler.removeMessages(msgLoadComments);
        refreshHandler.sendEmptyMessage(msgLoadComments);
    }

    /**
     * Load-more is disabled in onCreateView, so this callback has nothing to do.
     */
    @Override
    public void onLoadMore() {
    }

    /**
     * Only events whose fromTag and toTag both match these names (ignoring case) add one to the
     * displayed share count, so "7" becomes "8". Every other ShareFinishEvent is ignored.
     */
    public void onEvent(ShareFinishEvent event) {
        if (event.fromTag.equalsIgnoreCase("com.lorvotor.elementary.activity.NewFeedFlowActivity") &&
                event.toTag.equalsIgnoreCase("com.lorvotor.elementary.fragment.NewDetailFragment")) {
            int curShareCount = Integer.valueOf(shareCount.getText().toString());
            shareCount.setText(String.valueOf(curShareCount + 1));
        }
    }

    private final class ConnectivityReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (NetworkUtils.isConnected(context)) {
            }
        }
    }
}
