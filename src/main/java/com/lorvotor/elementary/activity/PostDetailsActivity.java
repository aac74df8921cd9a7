/*
 * Opens one post from the intent, lets the user like it or reply to it, and lists its replies
 * inside a pull-to-refresh scroll view. onCreate finds the views, builds the scrollable content in
 * initContentView and wires the like and send buttons, and onResume reloads the replies each time
 * the screen comes back. The bar's position is measured in onWindowFocusChanged, and the scroll
 * listener compares the scroll offset with it to add or remove the floating copy. A like changes
 * the shown count at once but changes the session only when the server answers. A sent reply is
 * stored locally, its cached reply list is dropped, and the list is fetched again.
 */
package com.lorvotor.elementary.activity;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Delete;
import com.d.a.b;
import com.lorvotor.elementary.ApiManager.ApiBase;
import com.lorvotor.elementary.ApiManager.ApiCalls;
import com.lorvotor.elementary.R;
import com.lorvotor.elementary.adapter.PostDetailReplyAdapter;
import com.lorvotor.elementary.api.ApiUrls;
import com.lorvotor.elementary.api.PostUrls;
import com.lorvotor.elementary.fragment.PostDetailFragment;
import com.lorvotor.elementary.model.Reply;
import com.lorvotor.elementary.model.http_cache;
import com.lorvotor.elementary.modelAdapter.JsonPost;
import com.lorvotor.elementary.utils.keyboard.SoftKeyboardHelper;
import com.lorvotor.elementary.utils.ActivityStack;
import com.lorvotor.elementary.utils.net.NetworkUtils;
import com.lorvotor.elementary.utils.net.ResponseCallback;
import com.lorvotor.elementary.utils.ViewUtils;
import com.lorvotor.elementary.viewitems.ExpandableHeightListView;
import com.lorvotor.elementary.viewitems.MyScrollView;
import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tendcloud.tenddata.TCAgent;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.Header;
import org.sufficientlysecure.htmltextview.HtmlTextView;

/**
 * Shows one post with its replies inside a pull-to-refresh scroll view. When the in-content
 * like/reply bar scrolls past the top, a copy of it is added to the window. The copy's views and
 * params belong to each instance.
 */
public class PostDetailsActivity extends FragmentActivity implements MyScrollView.ScrollListener {
    /**
     * Watches the root layout for the soft keyboard. It is stopped in onDestroy and hides the
     * keyboard after a reply is sent.
     */
    private SoftKeyboardHelper keyboardHelper;

    /**
     * Holds this activity, used for toasts, inflation and network checks inside the listeners.
     */
    private Context context;
    /**
     * Set in onCreate from the intent extra of this instance.
     */
    private JsonPost post;

    private TextView titleView;
    private EditText replyInput;
    private View sendAnchor;
    private View backAnchor, backButton;
    private View replyInputView;
    private ImageView likeButton;
    private HtmlTextView replyCountView;
    private TextView likeCountView;
    private String draftText = "";
    /**
     * Time of the last accepted tap, from SystemClock.elapsedRealtime(). It is shared by the like
     * and send buttons, so a tap on either within 1000 ms of an accepted tap on the other is
     * ignored as well.
     */
    private long lastClickTime;
    /**
     * The floating copy is non-null exactly while it is added to the window manager, and
     * showStickyHeader and hideStickyHeader test this.
     */
    private View stickyHeaderView, stickyStatusView;
    private TextView stickyLikeCount;
    private HtmlTextView stickyReplyCount;
    private ImageView stickyLikeImage;
    /**
     * Built on the first show and reused afterwards, so its width, height and y keep the values
     * measured at that time.
     */
    private WindowManager.LayoutParams stickyLayoutParams;
    private WindowManager windowManager;
    private int screenWidth;
    /**
     * Height and top of the in-content bar and top of the scroll view, in pixels, read in
     * onWindowFocusChanged. All three are 0 until the window first gains focus.
     */
    private int floatHeight, floatTop, scrollTop;
    private PostDetailFragment contentFragment;
    private LinearLayout floatLayout;
    private MyScrollView scrollView;
    private View contentView;
    private ExpandableHeightListView listView;
    private PostDetailReplyAdapter adapter;
    /**
     * Set by the keyboard listener: true while the keyboard is moving, false once it settles.
     */
    private boolean keyboardShown = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered on the shared activity stack. Both back paths end in onBackPressed, which
        // pops it through finishTop.
        ActivityStack.getInstance().push(this);
        context = this;

        post = new JsonPost();
        // The post arrives as a Parcelable under KEY_4_POST and is passed on to the content
        // fragment under the same key.
        post = getIntent().getParcelableExtra("KEY_4_POST");

        setContentView(R.layout.activity_postdetail);
        titleView = (TextView) findViewById(R.id.activity_postdetail_title);
        replyInputView = findViewById(R.id.activity_postdetail_reply_input);
        sendAnchor = findViewById(R.id.activity_postdetail_send_anchor);
        replyInput = (EditText) findViewById(R.id.activity_postdetail_reply_input_shurukuang);

        // Must be found before initContentView, which gives the scroll view its content and its
        // scroll listener.
        scrollView = (MyScrollView) findViewById(R.id.activity_postdetail_xscrollview);
        scrollView.setPullRefreshEnable(true);
        // Only pull-to-refresh is on; loading more from the bottom and auto-load are both off.
        scrollView.setPullLoadEnable(false);
        scrollView.setAutoLoadEnable(false);
        scrollView.setIXScrollViewListener(this);
        scrollView.setRefreshTime(getCurrentTimeText());

        contentFragment = new PostDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("KEY_4_POST", post);
        contentFragment.setArguments(bundle);

        LinearLayout root = (LinearLayout)findViewById(R.id.activity_postdetail_root);
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        this.keyboardHelper = new SoftKeyboardHelper(root, inputMethodManager);
        this.keyboardHelper.setListener(new SoftKeyboardHelper.FocusStateListener() {
            @Override
            public void onStable() {
                keyboardShown = false;
            }

            @Override
            public void onMoving() {
                keyboardShown = true;
            }
        });

        backAnchor = findViewById(R.id.activity_postdetail_back_anchor);
        backButton = findViewById(R.id.activity_postdetail_back);

        ViewUtils.expandTouchArea(backAnchor, backButton, 3000);

        // Must run before the like listener and updateLikeIcon below, because it is what finds
        // likeButton and likeCountView in the inflated content.
        initContentView();



        likeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NetworkUtils.isNetworkAvailable(context)) {
                    return;
                }
                // Ignore repeated clicks within one second
                if(SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                } else {
                    lastClickTime = SystemClock.elapsedRealtime();
                    // The count and icon change before the request is sent. The session's like
                    // state changes only in the request's success callback. The shown count is
                    // post.likes_count after adding or taking 1 from it, so a like and an unlike
                    // bring it back to where it was.
                    if (!Application.getInstance().getSession().isILikeThisPost(post.id)) {
                        // Example: likes_count 12 and not liked yet. The tap shows 13 and posts
                        // the like. If the server has not answered before a second accepted tap,
                        // the session still says not liked, so that tap shows 14 and posts another
                        // like.
                        likeCountView.setText(String.valueOf(++post.likes_count));
                        updateLikeIcon(true);
                        likePost(post.id);
                    } else {
                        likeCountView.setText(String.valueOf(--post.likes_count));
                        updateLikeIcon(false);
                        unlikePost(post.id);
                    }
                }
            }
        });

        sendAnchor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tourist accounts are stopped here with a toast, before the network and throttle
                // checks.
                if (Application.getInstance().getSession().account.tourist) {
                    Toast.makeText(context, "游客不能发帖", Toast.LENGTH_SHORT).show();
                } else {
                    // Without a network, this tap does nothing visible. sendReply's own no-network
                    // toast shows only if the network passes this check and is gone by the next
                    // one.
                    if (NetworkUtils.isNetworkAvailable(context)) {
                        if(SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                            return;
                        } else {
                            lastClickTime = SystemClock.elapsedRealtime();
                            // Blank or whitespace-only input is rejected, but a non-blank reply is
                            // sent as typed, with its leading and trailing spaces.
                            if (replyInput.getText().toString().trim().length() > 0) {
                                Toast.makeText(context, "发送中...", Toast.LENGTH_SHORT).show();
                                sendReply(replyInput.getText().toString());
                            } else {
                                Toast.makeText(context, "回复内容不能为空", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }
            }
        });

        // Sets the starting icon from the session's like record for this post.
        updateLikeIcon(Application.getInstance().getSession().isILikeThisPost(post.id));
    }

    /**
     * Chooses the filled icon when isLike is true and the normal one otherwise. Only the
     * in-content button changes, not the floating copy.
     */
    private void updateLikeIcon(boolean isLike) {
        if (isLike) {
            likeButton.setImageResource(R.drawable.serice_icon_like_click);
        } else {
            likeButton.setImageResource(R.drawable.serice_icon_like_normal);
        }
    }

    private void initContentView() {
        // Inflated with no parent; it joins the screen only when it is handed to the scroll view
        // below.
        contentView = LayoutInflater.from(context).inflate(R.layout.innerlayout_postdetail_content, null);
        // commit() only schedules the transaction, so the fragment is attached after this method
        // has handed contentView to the scroll view.
        getSupportFragmentManager().beginTransaction().add(R.id.innerlayout_postdetail_content_container, contentFragment).commit();
        listView = (ExpandableHeightListView) contentView.findViewById(R.id.innerlayout_postdetail_content_list);
        likeButton = (ImageView) contentView.findViewById(R.id.activity_postdetail_like_img);
        likeCountView = (TextView) contentView.findViewById(R.id.activity_postdetail_like_count);
        replyCountView = (HtmlTextView) contentView.findViewById(R.id.acitivity_postdetail_reply_count);
        floatLayout = (LinearLayout) contentView.findViewById(R.id.innerlayout_postdetail_float);
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // Full display width in pixels, later used as the width of the floating bar.
        screenWidth = windowManager.getDefaultDisplay().getWidth();
        likeCountView.setText(String.valueOf(post.likes_count));

        // A count of -1 or below shows 0 instead: replies_count 5 shows 5, and replies_count -1
        // shows 0. The HTML gives the number a colour apart from the text around it.
        if (post != null && post.replies_count > -1) {
            replyCountView.setHtmlFromString("<font color=#666666>共</font><font color=#FF6F64>" + String.valueOf(post.replies_count) + "</font><font color=#666666>条评论</font>", true);
            replyCountView.setVisibility(View.VISIBLE);
        } else {
            replyCountView.setHtmlFromString("<font color=#666666>共</font><font color=#FF6F64>0</font><font color=#666666>条评论</font>", true);
            replyCountView.setVisibility(View.VISIBLE);
        }
        listView.setExpanded(true);
        scrollView.setView(contentView);
        // The scroll offset y is compared with floatTop. Example: with floatTop 400 and
        // floatHeight 80, y 420 adds the copy and y 390 removes it.
        scrollView.setOnMyScrollListener(new MyScrollView.OnMyScrollListener() {
            @Override
            public void onScrollChanged(int y) {
                // Pin the like/reply bar once it scrolls past the top, unpin when it comes back
                if (y >= floatTop) {
                    if (stickyHeaderView == null) {
                        showStickyHeader();
                    }
                } else if (y <= floatTop + floatHeight) {
                    // This branch runs only when y is below floatTop, so its bound holds whenever
                    // floatHeight is 0 or more.
                    if (stickyHeaderView != null) {
                        hideStickyHeader();
                    }
                }
            }


            @Override
            public void onScrollStopped() {

            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Image loading is paused during touch scrolling and flinging and resumed once
                // scrolling stops, so new image loads wait until the list is at rest.
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        ImageLoader.getInstance().resume();
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        ImageLoader.getInstance().pause();
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                        ImageLoader.getInstance().pause();
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        // Starts with no items; showReplies fills it once the reply request answers.
        adapter = new PostDetailReplyAdapter(context, null, post);
        listView.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        b.b(this);
        TCAgent.onResume(this);
        // Set on every resume. The listener removes itself on its first tap, so a second tap
        // before the activity closes does not call onBackPressed again.
        backAnchor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backButton.getParent().requestDisallowInterceptTouchEvent(true);
                v.setOnClickListener(null);
                onBackPressed();
            }
        });
        // Replies are fetched each time the activity comes to the foreground, including right
        // after onCreate.
        loadReplies(String.valueOf(post.id));
    }

    /**
     * Called on success, failure and error alike, so the pull indicator stops and the refresh
     * label shows the current time.
     */
    private void onRefreshComplete() {
        scrollView.stopRefresh();
        scrollView.stopLoadMore();
        scrollView.setRefreshTime(getCurrentTimeText());
    }

    /**
     * Formats the current time as two-digit month-day hour:minute for the refresh label.
     */
    private String getCurrentTimeText() {
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);
        Date date = new Date();
        return sdf.format(date);
    }


    private void loadReplies(String postId) {
        // The URL carries the session's access token. sendReply builds the same URL string to
        // delete this list's cache row.
        Application.getInstance().getWithCache(PostUrls.postRepliesUrl(postId, Application.getInstance().getSession().access_token), Application.getInstance().getAuthHeaders(), null, new ResponseCallback() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, @NonNull String responseBody) {
                showReplies(responseBody);
                onRefreshComplete();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, @Nullable String responseBody, Throwable error) {
                // A failed request leaves the replies already shown in place.
                onRefreshComplete();
            }

            @Override
            public void onError(@NonNull String responseBody) {
                // An error body goes through showReplies in the same way as a success body.
                showReplies(responseBody);
                onRefreshComplete();
            }
        });
    }

    private void showReplies(@NonNull String responseBody) {
        // Anything shorter than "[]" plus content is treated as an empty list
        if (responseBody.length() > 2) {
            Gson gson = new Gson();
            // Guava's TypeToken captures the generic List<Reply> type, which Gson needs to build
            // Reply objects instead of plain maps.
            Type type = new TypeToken<List<Reply>>() {}.getType();
            List<Reply> replies = gson.fromJson(responseBody, type);
            // The whole list is replaced, not appended to. A body of "[]" or shorter skips this
            // step and leaves the previous replies shown.
            adapter.replaceItems(replies);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        b.a(this);
        TCAgent.onPause(this);
    }

    /**
     * The content is sent untrimmed, together with the post id, the target type "Post" and the
     * session's token.
     */
    private void sendReply(String content) {
        if (NetworkUtils.isNetworkAvailable(context)) {
            ApiCalls.replyToPost(content, String.valueOf(post.id), "Post", Application.getInstance().getSession().access_token, new ApiBase.ApiCallback<Reply>() {
                    @Override
                    public void onSuccess(Reply reply) {
                        // A null reply counts as a failure.
                        if (reply != null) {
                            // endTransaction commits only because setTransactionSuccessful was
                            // called before it; without that call, the write is rolled back.
                            ActiveAndroid.beginTransaction();
                            reply.update();
                            ActiveAndroid.setTransactionSuccessful();
                            ActiveAndroid.endTransaction();
                            // The list read when the screen opened is still cached; dropping it
                            // makes the reload fetch the list with the new reply.
                            new Delete().from(http_cache.class).where("url = ?", PostUrls.postRepliesUrl(
                                    String.valueOf(post.id), Application.getInstance().getSession().access_token)).execute();
                            loadReplies(String.valueOf(post.id));
                            Toast.makeText(context, "操作成功", Toast.LENGTH_SHORT).show();
                            // The input is cleared and the keyboard hidden only on success, so a
                            // failed send keeps the typed text.
                            replyInput.setText("");
                            keyboardHelper.hideKeyboard();
                        } else {
                            Toast.makeText(context, "操作失败", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onHttpError(int statusCode) {
                        Toast.makeText(context, "操作失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onComplete() {
                        Toast.makeText(context, "操作失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNetworkError() {
                        Toast.makeText(context, "操作失败", Toast.LENGTH_SHORT).show();
                    }
                }
            );
        } else {
            Toast.makeText(context, R.string.no_available_network, Toast.LENGTH_SHORT).show();
        }
    }

    private void unlikePost(@NonNull final int postId) {
        // Uses the same URL as likePost, but with an HTTP DELETE.
        Application.getInstance().delete(ApiUrls.likesCreateUrl("Post", String.valueOf(postId), Application.getInstance().getSession().access_token), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // The session forgets the like only when the body is longer than 2 bytes. A
                // shorter one, such as an empty body, leaves the session as it was and shows no
                // toast.
                if (responseBody.length > 2) {
                    Application.getInstance().getSession().dislikeThisPost(postId);
                    Application.getInstance().getSession().update();
                    Toast.makeText(context, "操作成功", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Only a toast is shown; the count and icon already changed by the tap stay as
                // they are.
                Toast.makeText(context, "操作失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void likePost(@NonNull final int postId) {
        // POSTs with no parameters to the likes URL for this post. On a body longer than 2 bytes,
        // the session records the like and is updated, so the next tap takes the unlike path.
        Application.getInstance().post(ApiUrls.likesCreateUrl("Post", String.valueOf(postId), Application.getInstance().getSession().access_token), null, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (responseBody.length > 2) {
                    Application.getInstance().getSession().likeThisPost(postId);
                    Application.getInstance().getSession().update();
                    Toast.makeText(context, "操作成功", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Toast.makeText(context, "操作失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops keyboard watching, then removes the floating bar if it is shown. A view still
        // added through the window manager when the activity is gone is reported as a leaked
        // window.
        keyboardHelper.stopWatching();
        hideStickyHeader();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Sizes and positions are known only after layout, so they are read when the window gains
        // focus, and read again each time focus returns.
        if (hasFocus) {
            floatHeight = floatLayout.getHeight();
            // getTop() is taken relative to the parent of floatLayout and is compared directly
            // with the scroll offset.
            floatTop = floatLayout.getTop();
            scrollTop = scrollView.getTop();
        }
    }

    // Adds a floating copy of the like/reply bar to the window, aligned with the scroll view's top
    private void showStickyHeader() {
        // Views are inflated and filled only when no copy exists. The like count, reply count and
        // like icon are copied from post and the session at this moment and are not refreshed
        // while the copy stays up.
        if (stickyHeaderView == null) {
            stickyHeaderView = LayoutInflater.from(this).inflate(R.layout.activity_postdetail_status, null);
            stickyStatusView = stickyHeaderView.findViewById(R.id.acitivity_postdetail_status);
            stickyReplyCount = (HtmlTextView) stickyHeaderView.findViewById(R.id.acitivity_postdetail_reply_count);
            stickyLikeCount = (TextView) stickyHeaderView.findViewById(R.id.activity_postdetail_like_count);
            stickyLikeImage = (ImageView) stickyHeaderView.findViewById(R.id.activity_postdetail_like_img);
            stickyLikeCount.setText(String.valueOf(post.likes_count));

            if (post != null && post.replies_count > -1) {
                stickyReplyCount.setHtmlFromString("<font color=#666666>共</font><font color=#FF6F64>" + String.valueOf(post.replies_count) + "</font><font color=#666666>条评论</font>", true);
                stickyReplyCount.setVisibility(View.VISIBLE);
            } else {
                stickyReplyCount.setHtmlFromString("<font color=#666666>共</font><font color=#FF6F64>0</font><font color=#666666>条评论</font>", true);
                stickyReplyCount.setVisibility(View.VISIBLE);
            }
            if (Application.getInstance().getSession().isILikeThisPost(post.id)) {
                stickyLikeImage.setImageResource(R.drawable.serice_icon_like_click);
            } else {
                stickyLikeImage.setImageResource(R.drawable.serice_icon_like_normal);
            }

            // Built once per instance; later shows reuse these params.
            if (stickyLayoutParams == null) {
                stickyLayoutParams = new WindowManager.LayoutParams();
                // A panel attached to this activity's window, shown and hidden with it.
                stickyLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
                stickyLayoutParams.format = PixelFormat.RGBA_8888;
                // Not focusable, so the copy never takes key focus or brings up the keyboard. Not
                // touch-modal, so touches outside its area reach the window behind it.
                stickyLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
                // Anchored at the top with y set to the scroll view's top, so it sits over the
                // start of the scroll area, at the in-content bar's height.
                stickyLayoutParams.gravity = Gravity.TOP;
                stickyLayoutParams.width = screenWidth;
                stickyLayoutParams.height = floatHeight;
                stickyLayoutParams.x = 0;
                stickyLayoutParams.y = scrollTop;
            }

        }
        windowManager.addView(stickyHeaderView, stickyLayoutParams);
    }

    /**
     * Clears the reference after removal, so the next scroll past floatTop builds a fresh copy.
     * Does nothing when no copy is shown.
     */
    private void hideStickyHeader() {
        if (stickyHeaderView != null) {
            windowManager.removeView(stickyHeaderView);
            stickyHeaderView = null;
        }
    }

    @Override
    public void onBackPressed() {
        // Runs the default back handling, then asks the shared activity stack to finish its top
        // entry.
        super.onBackPressed();
        ActivityStack.getInstance().finishTop();
    }

    /**
     * Reloads the replies, although load-more is switched off in onCreate.
     */
    @Override
    public void onLoadMore() {
        loadReplies(String.valueOf(post.id));
    }

    /**
     * Pulling down only stops the indicator and stamps the time. The replies are reloaded in
     * onResume and after a sent reply.
     */
    @Override
    public void onRefresh() {
        onRefreshComplete();
    }
}
