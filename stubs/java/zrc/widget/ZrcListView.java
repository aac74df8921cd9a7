// Stand-in for ZrcListView (zrc.widget, not served; the app uses its obfuscated member names): a
// ListView with pull-to-refresh (header zrc.widget.e, listener f) and load-more at the end of the
// list (footer zrc.widget.d, listener f), plus entry animations for rows that scroll in.
package zrc.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.ListAdapter;

public class ZrcListView extends ZrcAbsListView {

    /** Start listener: a refresh or a load-more begins. */
    public interface f {
        void a();
    }

    private static final long RESULT_SHOW_MS = 800;

    private e header;
    private zrc.widget.d footer;
    private f refreshListener;
    private f loadMoreListener;

    private boolean refreshing;
    private boolean loadingMore;
    private boolean loadMoreEnabled;

    private boolean pulling;
    private float downY;
    private float pullDistance;

    private int topInAnim;
    private int bottomInAnim;
    private int lastFirst = -1;
    private int lastLast = -1;

    private final Runnable hideHeader = new Runnable() {
        @Override
        public void run() {
            if (header != null && !refreshing) {
                header.hideState();
                invalidate();
            }
        }
    };

    public ZrcListView(Context context) {
        super(context);
    }

    public ZrcListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ZrcListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setHeadable(e header) {
        this.header = header;
        invalidate();
    }

    public void setFootable(zrc.widget.d footer) {
        this.footer = footer;
        invalidate();
    }

    public void setOnRefreshStartListener(f listener) {
        refreshListener = listener;
    }

    public void setOnLoadMoreStartListener(f listener) {
        loadMoreListener = listener;
    }

    /** Animation (resource id) for a row that comes in at the top while scrolling. */
    public void setItemAnimForTopIn(int animRes) {
        topInAnim = animRes;
    }

    /** Animation (resource id) for a row that comes in at the bottom while scrolling. */
    public void setItemAnimForBottomIn(int animRes) {
        bottomInAnim = animRes;
    }

    /** Starts a refresh as a completed pull would: shows the header and calls the listener. */
    public void refresh() {
        if (refreshing || refreshListener == null) {
            return;
        }
        refreshing = true;
        removeCallbacks(hideHeader);
        if (header != null) {
            header.showRefreshing();
        }
        invalidate();
        refreshListener.a();
    }

    /** Starts a load-more as reaching the end of the list does, if load-more is switched on. */
    public void loadMore() {
        if (loadingMore || refreshing || !loadMoreEnabled || loadMoreListener == null) {
            return;
        }
        loadingMore = true;
        invalidate();
        loadMoreListener.a();
    }

    public void setRefreshSuccess() {
        finishRefresh(null);
    }

    public void setRefreshSuccess(String message) {
        finishRefresh(message);
    }

    public void setRefreshFail() {
        finishRefresh(null);
    }

    public void setRefreshFail(String message) {
        finishRefresh(message);
    }

    public void setLoadMoreSuccess() {
        loadingMore = false;
        invalidate();
    }

    /** Switches load-more on: reaching the end of the list starts a load-more. */
    public void k() {
        loadMoreEnabled = true;
    }

    /** Switches load-more off and ends a running one. */
    public void l() {
        loadMoreEnabled = false;
        loadingMore = false;
        invalidate();
    }

    /**
     * The row view of an adapter position: the visible child, or for a position off the screen a
     * view made by the adapter (not attached to the list).
     */
    public View b(int position) {
        int first = getFirstVisiblePosition();
        int index = position - first;
        if (index >= 0 && index < getChildCount()) {
            return getChildAt(index);
        }
        ListAdapter adapter = getAdapter();
        if (adapter == null || position < 0 || position >= adapter.getCount()) {
            return null;
        }
        return adapter.getView(position, null, this);
    }

    private void finishRefresh(String message) {
        refreshing = false;
        removeCallbacks(hideHeader);
        if (header != null) {
            if (message != null) {
                header.showResult(message);
                postDelayed(hideHeader, RESULT_SHOW_MS);
            } else {
                header.hideState();
            }
        }
        invalidate();
    }

    private boolean atTop() {
        if (getFirstVisiblePosition() > 0) {
            return false;
        }
        return getChildCount() == 0 || getChildAt(0).getTop() >= getListPaddingTop();
    }

    private float pullThreshold() {
        return 64 * getResources().getDisplayMetrics().density;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                pulling = false;
                pullDistance = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!refreshing && refreshListener != null) {
                    float dy = ev.getY() - downY;
                    if (dy > 0 && (pulling || atTop())) {
                        pulling = true;
                        pullDistance = dy;
                        if (header != null) {
                            header.showPulling(pullDistance >= pullThreshold());
                        }
                        invalidate();
                    } else if (pulling) {
                        pulling = false;
                        if (header != null) {
                            header.hideState();
                        }
                        invalidate();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pulling) {
                    pulling = false;
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP
                            && pullDistance >= pullThreshold()) {
                        refresh();
                    } else if (header != null && !refreshing) {
                        header.hideState();
                        invalidate();
                    }
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    void onListScrollStateChanged(int state) {
        if (state == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && lastRowVisible()) {
            loadMore();
        }
    }

    @Override
    void onListScroll(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        int last = firstVisibleItem + visibleItemCount - 1;
        boolean userScroll = scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
        if (userScroll && visibleItemCount > 0 && lastFirst >= 0) {
            View top = getChildAt(0);
            View bottom = getChildAt(getChildCount() - 1);
            if (firstVisibleItem < lastFirst && topInAnim != 0 && top != null) {
                top.startAnimation(AnimationUtils.loadAnimation(getContext(), topInAnim));
            }
            if (last > lastLast && bottomInAnim != 0 && bottom != null) {
                bottom.startAnimation(AnimationUtils.loadAnimation(getContext(), bottomInAnim));
            }
        }
        lastFirst = firstVisibleItem;
        lastLast = last;
        // Only a user's scroll reaches the end; a list that fits on the screen does not load more
        // by itself (loadMore() starts it directly).
        if (userScroll && totalItemCount > 0 && last >= totalItemCount - 1) {
            loadMore();
        }
    }

    private boolean lastRowVisible() {
        ListAdapter adapter = getAdapter();
        return adapter != null && adapter.getCount() > 0
                && getLastVisiblePosition() >= adapter.getCount() - 1;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (header != null && header.isShowing()) {
            drawOverlay(canvas, header, 0);
        }
        if (footer != null && loadingMore) {
            int h = measureOverlay(footer);
            drawOverlay(canvas, footer, getHeight() - h);
        }
    }

    private int measureOverlay(View view) {
        if (view.getLayoutParams() == null) {
            view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        int widthSpec = MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY);
        int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        view.measure(widthSpec, heightSpec);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        return view.getMeasuredHeight();
    }

    private void drawOverlay(Canvas canvas, View view, int top) {
        measureOverlay(view);
        int save = canvas.save();
        canvas.translate(0, top);
        view.draw(canvas);
        canvas.restoreToCount(save);
    }
}
