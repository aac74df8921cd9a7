/*
 * init wraps everything in one vertical LinearLayout, the scroll view's only child: a header whose
 * layout height starts at 0, a FrameLayout for the content, and a footer TextView. onTouchEvent
 * turns finger movement into header height at the top, or into extra footer bottom padding at the
 * bottom. On release it either starts the action or springs the view back. The refreshing and
 * loadingMore flags block new pulls and loads until stopRefresh or stopLoadMore clears them.
 * Scroll state moves from touch scroll to fling on release, and back to idle once stopCheck sees
 * the position hold still; each change goes to the OnScrollListener and to the overridable hooks.
 */
package com.lorvotor.elementary.viewitems.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * A ScrollView with pull-to-refresh and pull-up (or automatic) load-more. Its content is handed
 * in through setView; above it sits the refresh header, below it the load-more footer. Pulling
 * down at the top past the header's full height and letting go starts a refresh; pulling up at
 * the bottom past the footer's height, or reaching the bottom with auto load on, starts loading
 * more. The listener is told through ScrollListener; stopRefresh / stopLoadMore end each.
 */
public class XScrollView extends ScrollView {

    public interface ScrollListener {
        void onRefresh();

        void onLoadMore();
    }

    /** Pull distance per pixel of header growth, so the header follows the finger slower. */
    private static final float OFFSET_RADIO = 1.8f;
    /** Header height (dp) past which letting go refreshes; also its height while refreshing. */
    private static final int HEADER_READY_DP = 60;
    /** Footer pull (dp) past which letting go loads more. */
    private static final int FOOTER_READY_DP = 50;
    /** Time without scrolling after which the scroll counts as stopped. */
    private static final long STOP_CHECK_MS = 100L;

    private LinearLayout header;
    private TextView headerHint;
    private TextView headerTime;
    private FrameLayout contentFrame;
    private TextView footer;
    private int headerReadyHeight;
    private int footerReadyHeight;
    private int footerBasePadding;

    private boolean pullRefreshEnable = true;
    private boolean pullLoadEnable = false;
    private boolean autoLoadEnable = false;
    private boolean refreshing = false;
    private boolean loadingMore = false;

    /**
     * -1 means no start point yet; it is set on DOWN and cleared on UP or CANCEL.
     */
    private float lastY = -1f;
    private boolean touching = false;
    /**
     * Starts idle; setScrollState reports only real changes.
     */
    private int scrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;

    private ScrollListener listener;
    private AbsListView.OnScrollListener scrollListener;

    /**
     * Polls getScrollY every STOP_CHECK_MS; two equal readings in a row mean the scroll has
     * stopped.
     */
    private final Runnable stopCheck = new Runnable() {
        private int lastScrollY = -1;

        @Override
        public void run() {
            // While a finger is down the polling ends; ACTION_UP posts it again.
            if (touching) {
                return;
            }
            if (getScrollY() == lastScrollY) {
                // Reset so the next polling sequence needs two fresh readings before it reports a
                // stop.
                lastScrollY = -1;
                setScrollState(AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
                onScrollStopped();
            } else {
                lastScrollY = getScrollY();
                postDelayed(this, STOP_CHECK_MS);
            }
        }
    };

    public XScrollView(Context context) {
        super(context);
        init(context);
    }

    public XScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public XScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        // dp are converted to pixels, rounded to nearest: at density 2.0 the header threshold is
        // 120px and the footer's 100px; at 1.5 they are 90px and 75px.
        headerReadyHeight = (int) (HEADER_READY_DP * density + 0.5f);
        footerReadyHeight = (int) (FOOTER_READY_DP * density + 0.5f);
        // Makes the single child at least as tall as the view, so header and footer layout works
        // even with short content.
        setFillViewport(true);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);

        header = new LinearLayout(context);
        header.setOrientation(LinearLayout.VERTICAL);
        header.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        headerHint = new TextView(context);
        headerHint.setText("下拉刷新");
        headerTime = new TextView(context);
        header.addView(headerHint, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        header.addView(headerTime, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // Height 0 hides the header; pulling grows this layout height.
        layout.addView(header, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));

        contentFrame = new FrameLayout(context);
        layout.addView(contentFrame, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        footer = new TextView(context);
        footer.setGravity(Gravity.CENTER);
        // The footer's resting padding; any bottom padding beyond it is the current pull.
        footerBasePadding = (int) (10 * density + 0.5f);
        footer.setPadding(0, footerBasePadding, 0, footerBasePadding);
        footer.setText("查看更多");
        footer.setVisibility(GONE);
        // A tap on the footer also loads more, under the same guards as a pull.
        footer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        layout.addView(footer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        // isAtBottom measures this layout through getChildAt(0), so its height includes header and
        // footer.
        addView(layout, new ScrollView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Puts content in the scroll view, replacing what setView put there before.
     */
    public void setView(View content) {
        // Only the content frame's children are replaced; header and footer stay.
        contentFrame.removeAllViews();
        contentFrame.addView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnable = enable;
        // Disabling collapses the header but leaves a running refresh flagged until stopRefresh.
        if (!enable) {
            setHeaderHeight(0);
        }
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoadEnable = enable;
        // The footer is shown only while pull loading is on; startLoadMore also returns early when
        // it is off.
        footer.setVisibility(enable ? VISIBLE : GONE);
    }

    public void setAutoLoadEnable(boolean enable) {
        autoLoadEnable = enable;
    }

    public void setIXScrollViewListener(ScrollListener listener) {
        this.listener = listener;
    }

    /**
     * Told of scroll state changes (idle, touch scroll, fling); there is no list, so the view
     * argument is null.
     */
    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        this.scrollListener = listener;
    }

    /**
     * time: when the content was last refreshed, shown under the header's hint.
     */
    public void setRefreshTime(String time) {
        headerTime.setText("最近更新：" + time);
    }

    public void stopRefresh() {
        // Does nothing when not refreshing, so it cannot collapse a header that is only being
        // pulled.
        if (refreshing) {
            refreshing = false;
            setHeaderHeight(0);
            headerHint.setText("下拉刷新");
        }
    }

    public void stopLoadMore() {
        if (loadingMore) {
            loadingMore = false;
            footer.setText("查看更多");
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touching = true;
                lastY = ev.getRawY();
                break;

            case MotionEvent.ACTION_MOVE: {
                touching = true;
                // A MOVE with no prior DOWN takes its own position as the start point, so its
                // delta is 0.
                if (lastY == -1f) {
                    lastY = ev.getRawY();
                }
                // Raw screen coordinates stay fixed as the header grows and shifts the view's
                // content.
                float deltaY = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                setScrollState(AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
                int headerHeight = header.getLayoutParams().height;
                // The header responds only at the very top, and only when it is already open or
                // the finger moves down, so an upward move can shrink it back to 0.
                if (pullRefreshEnable && !refreshing && getScrollY() == 0
                        && (headerHeight > 0 || deltaY > 0)) {
                    // The growth is the delta divided by 1.8 and truncated: a 36px move adds 20px,
                    // a 1px move adds 0.
                    setHeaderHeight((int) (headerHeight + deltaY / OFFSET_RADIO));
                    headerHint.setText(header.getLayoutParams().height > headerReadyHeight ? "松开刷新" : "下拉刷新");
                    // Consumed without calling super, so the content does not scroll while the
                    // header is pulled.
                    return true;
                }
                // The pull is stored as extra padding: padding 40 with a base of 20 is a pull of
                // 20.
                int footerPull = footer.getPaddingBottom() - footerBasePadding;
                if (pullLoadEnable && !loadingMore && isAtBottom() && (footerPull > 0 || deltaY < 0)) {
                    // An upward move has a negative delta, so subtracting it grows the pull: -18px
                    // adds 10px.
                    setFooterPull((int) (footerPull - deltaY / OFFSET_RADIO));
                    footer.setText(footer.getPaddingBottom() - footerBasePadding > footerReadyHeight ? "松开载入更多" : "查看更多");
                    return true;
                }
                break;
            }

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                lastY = -1f;
                // Released with the header showing: past the ready height a refresh starts,
                // otherwise the header collapses.
                if (!refreshing && header.getLayoutParams().height > 0) {
                    if (pullRefreshEnable && header.getLayoutParams().height > headerReadyHeight) {
                        startRefresh();
                    } else {
                        setHeaderHeight(0);
                        headerHint.setText("下拉刷新");
                    }
                }
                if (footer.getPaddingBottom() > footerBasePadding) {
                    // Read before setFooterPull(0) resets the padding it depends on.
                    boolean ready = footer.getPaddingBottom() - footerBasePadding > footerReadyHeight;
                    setFooterPull(0);
                    if (ready) {
                        startLoadMore();
                    }
                }
                // Set after every release, even without a fling; stopCheck then returns the state
                // to idle once scrolling holds still.
                setScrollState(AbsListView.OnScrollListener.SCROLL_STATE_FLING);
                removeCallbacks(stopCheck);
                postDelayed(stopCheck, STOP_CHECK_MS);
                break;
        }
        // DOWN, UP, CANCEL and any MOVE not taken by a pull reach ScrollView, so normal scrolling
        // and flinging still work.
        return super.onTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Each change during a fling postpones the stop check, so a stop is reported only after
        // STOP_CHECK_MS with no change.
        if (!touching && scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            removeCallbacks(stopCheck);
            postDelayed(stopCheck, STOP_CHECK_MS);
        }
        // Fires on every scroll change at the bottom; loadingMore holds it to one load until
        // stopLoadMore.
        if (autoLoadEnable && pullLoadEnable && !loadingMore && isAtBottom()) {
            startLoadMore();
        }
    }

    /**
     * Called once the content has stopped scrolling.
     */
    protected void onScrollStopped() {
    }

    /**
     * Called when the scroll state changes; state is one of AbsListView.OnScrollListener's.
     */
    protected void onScrollStateChanged(int state) {
    }

    private void setScrollState(int state) {
        // Repeated states are dropped, so the listener and the hook hear each change once.
        if (scrollState != state) {
            scrollState = state;
            if (scrollListener != null) {
                scrollListener.onScrollStateChanged(null, state);
            }
            onScrollStateChanged(state);
        }
    }

    private boolean isAtBottom() {
        View child = getChildAt(0);
        // Example: with content 1000px tall and a view 600px tall, any scrollY of 400 or more
        // counts as the bottom.
        return child != null && getScrollY() + getHeight() >= child.getHeight();
    }

    private void startRefresh() {
        refreshing = true;
        // The header stays at the ready height while refreshing, and the !refreshing checks ignore
        // pulls until stopRefresh.
        setHeaderHeight(headerReadyHeight);
        headerHint.setText("正在刷新...");
        if (listener != null) {
            listener.onRefresh();
        }
    }

    private void startLoadMore() {
        // Guards clicks, pulls and auto load alike against a second start or a disabled load.
        if (loadingMore || !pullLoadEnable) {
            return;
        }
        loadingMore = true;
        footer.setText("正在加载...");
        if (listener != null) {
            listener.onLoadMore();
        }
    }

    private void setHeaderHeight(int height) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) header.getLayoutParams();
        // Clamped so an upward pull past closed stays at 0.
        params.height = Math.max(0, height);
        header.setLayoutParams(params);
    }

    private void setFooterPull(int pull) {
        // A negative pull clamps to 0, leaving the base padding on both sides.
        footer.setPadding(0, footerBasePadding, 0, footerBasePadding + Math.max(0, pull));
    }
}
