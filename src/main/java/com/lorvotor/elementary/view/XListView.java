package com.lorvotor.elementary.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.lorvotor.elementary.R;
import com.lorvotor.elementary.utils.DeviceUtils;

/**
 * ListView with a header you drag down to refresh and a footer you drag up to load more. It
 * listens to its own scroll events and forwards them to the listener given through
 * setOnScrollListener.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

    /**
     * -1 means there is no reference point. onTouchRelease sets it back, so the next event reseeds
     * it instead of producing a delta from a stale position.
     */
    private float lastY = -1;  // save event y
    private Scroller scroller;  // used for scroll back
    private OnScrollListener scrollListener;  // user's scroll listener

    // the interface to trigger refresh and load more.
    private RefreshListener refreshListener;

    // -- header view
    private XHeaderView header;
    // header view content, use it to calculate the Header's height. And hide it when disable pull refresh.
    private RelativeLayout headerContent;
    // header height
    private int headerContentHeight;

    // -- footer view
    private XFooterView footer;
    // footer parent container
    private LinearLayout footerContainer;

    // total list items, used to detect is at the bottom of listview.
    private int totalItemCount;

    // for scroller, scroll back from header or footer.
    private int scrollTarget;

    // -- feature settings
    // add footer view
    private boolean footerAdded = false;

    // enable or disable pull down refresh feature.
    private boolean pullRefreshEnable = true;
    // is refreshing.
    private boolean refreshing = false;

    // enable or disable pull up load more feature.
    private boolean pullLoadEnable = true;
    // enable or disable auto load more feature when scroll to bottom.
    private boolean autoLoadEnable = false;
    // is loading more.
    private boolean loading = false;

    // -- feature related Handler
    private Handler handler = new Handler() {
        // Message code 2 is the delayed touch release posted on ACTION_UP. ACTION_MOVE removes it.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    onTouchRelease();
                    break;
            }
        }
    };
    // 控制触摸释放
    private boolean touchMoved = true;

    public XListView(Context context) {
        super(context);
        initView(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public XListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    /**
     * The scroll listener is registered through super because the overridden setOnScrollListener
     * only stores the user's listener. Registering through the override would leave the list with
     * no scroll listener of its own.
     */
    private void initView(Context context) {
        scroller = new Scroller(context, new DecelerateInterpolator());

        // XListView need the scroll event,
        // and it will dispatch the event to user's listener (as a proxy).
        super.setOnScrollListener(this);

        // init header view
        header = new XHeaderView(context);
        headerContent = (RelativeLayout) header
                .findViewById(R.id.header_content);
        addHeaderView(header);

        // init footer view
        footer = new XFooterView(context);
        // make sure the footer is the last footer view,
        // and only add once.
        footerContainer = new LinearLayout(context);
        LinearLayout.LayoutParams paramsWrap = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        paramsWrap.gravity = Gravity.CENTER;
        footerContainer.addView(footer, paramsWrap);

        // init header height
        ViewTreeObserver observer = header.getViewTreeObserver();
        if (observer != null) {
            // The header height is 0 until the first layout, so it is read in a layout pass and
            // the listener then removes itself. Below API 16 only the older remove method exists.
            observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @TargetApi(16)
                @Override
                public void onGlobalLayout() {
                    headerContentHeight = headerContent.getHeight();
                    ViewTreeObserver observer = getViewTreeObserver();
                    if (observer != null) {
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                            observer.removeGlobalOnLayoutListener(this);
                        } else {
                            observer.removeOnGlobalLayoutListener(this);
                        }
                    }
                }
            });
        }
    }

    /**
     * The footer is added before super.setAdapter because older platform versions reject footers
     * added after an adapter is set. The flag keeps repeated setAdapter calls from adding it
     * twice.
     */
    @Override
    public void setAdapter(ListAdapter adapter) {
        // make sure the footer is the last footer view, and only add once.
        if (!footerAdded) {
            footerAdded = true;
            addFooterView(footerContainer);
        }
        super.setAdapter(adapter);
    }

    /**
     * enable or disable pull down refresh feature.
     *
     * @param enable
     */
    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnable = enable;
        // INVISIBLE hides the content but keeps its layout space. The header still follows drags,
        // but a release no longer starts a refresh.
        headerContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * enable or disable pull up load more feature.
     *
     * @param enable
     */
    public void setPullLoadEnable(boolean enable) {
        pullLoadEnable = enable;
        if (!pullLoadEnable) {
            footer.setBottomMargin(0);
            footer.hide();
            footer.setPadding(0, 0, 0, 0);
            footer.setOnClickListener(null);
        } else {
            // Enabling clears loading. A load already running is no longer tracked, and
            // stopLoadMore does nothing for it.
            loading = false;
            footer.setPadding(0, 0, 0, 0);
            footer.show();
            footer.setState(0);
            footer.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    startLoadMore();
                }
            });
        }
    }

    /**
     * enable or disable auto load more feature when scroll to bottom.
     *
     * @param enable
     */
    public void setAutoLoadEnable(boolean enable) {
        autoLoadEnable = enable;
    }

    /**
     * stop refresh, reset header view.
     */
    public void stopRefresh() {
        // This only acts while refreshing, so repeated calls are harmless. Once refreshing is
        // cleared, resetHeaderHeight animates the header back to 0.
        if (refreshing == true) {
            refreshing = false;
            resetHeaderHeight();
        }
    }

    /**
     * stop load more, reset footer view.
     */
    public void stopLoadMore() {
        if (loading == true) {
            loading = false;
            footer.setState(0);
        }
    }

    /**
     * set last refresh time; currently does nothing.
     *
     * @param time
     */
    public void setRefreshTime(String time) {
    }

    /**
     * 设置下拉刷新回调
     *
     * @param l
     */
    public void setIXListViewListener(RefreshListener l) {
        refreshListener = l;
    }

    /**
     * Shows the header at 60dp at once, with no animation. refreshing is set before the callback,
     * so a listener that calls stopRefresh synchronously still collapses the header.
     */
    public void startRefresh() {
        header.setVisibleHeight(DeviceUtils.dpToPx(60));
        refreshing = true;
        callOnRefresh();
    }

    // 通知header需要处理滚动效果
    private void notifyHeaderScroll() {
        if (scrollListener instanceof HeaderScrollListener) {
            ((HeaderScrollListener) scrollListener).onHeaderScroll(this);
        }
    }

    // 触摸拖动
    private void pullHeader(float deltaY, int pointerCount) {
        // Only single-finger drags resize the header. A downward step always grows it. An upward
        // step shrinks it only when smaller than 50px, so faster upward moves leave the height
        // unchanged.
        if (pointerCount == 1) {// 单触控
            if ((int) deltaY > 0) {
                header.setVisibleHeight((int) deltaY + header.getVisibleHeight());
            } else {
                if ((int) deltaY > -50) {
                    header.setVisibleHeight((int) deltaY + header.getVisibleHeight());
                }
            }
        }
        // Selecting position 0 keeps the list pinned to the top while the header changes height.
        setSelection(0); // scroll to top each time
    }

    // reset header view's height.
    private void resetHeaderHeight() {
        int height = header.getVisibleHeight();
        if (height == 0) // not visible.
            return;
        // refreshing and header isn't shown fully. do nothing.
        if (refreshing && height <= headerContentHeight) {
            return;
        }
        int finalHeight = 0; // default: scroll back to dismiss header.
        // is refreshing, just scroll back to show all the header.
        if (refreshing && height > headerContentHeight) {
            finalHeight = headerContentHeight;
        }
        scrollTarget = 0; // used in computeScroll
        // Example: height is 200 and headerContentHeight is 120 while refreshing. The scroll goes
        // from 200 by -80 over 400 ms and ends at 120. When not refreshing it ends at 0.
        scroller.startScroll(0, height, 0, finalHeight - height, 400);
        // trigger computeScroll
        invalidate();
    }

    private void pullFooter(float deltaY) {
        // Each drag adds to the current margin, so moves accumulate. The state is updated only
        // while loading is enabled and idle, but the margin changes either way.
        int height = footer.getBottomMargin() + (int) deltaY;
        // 拉出超过50时进入准备加载状态
        if (pullLoadEnable && !loading) {
            if (height > 50) {
                footer.setState(1);
            } else {
                footer.setState(0);
            }
        }
        footer.setBottomMargin(height);
    }

    private void resetFooterHeight() {
        int bottomMargin = footer.getBottomMargin();
        // There is nothing to animate unless the footer is pulled out. scrollTarget 1 routes the
        // scroller values to the footer margin in computeScroll.
        if (bottomMargin > 0) {
            scrollTarget = 1; // used in computeScroll
            scroller.startScroll(0, bottomMargin, 0, -bottomMargin, 400);
            invalidate();
        }
    }

    private void startLoadMore() {
        // loading is set before the callback, so a synchronous stopLoadMore still resets the
        // footer state.
        loading = true;
        footer.setState(2);
        callOnLoadMore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // lastY is -1 after a release. An event that arrives without a preceding ACTION_DOWN takes
        // its own position, which gives a zero delta.
        if (lastY == -1) {
            lastY = ev.getRawY();
        }

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // 每次ACTION_DOWN重置为false
                touchMoved = false;
                lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                touchMoved = true;
                // A move within 100 ms of the previous ACTION_UP cancels that pending release. The
                // header or footer then stays under the finger instead of springing back.
                handler.removeMessages(2);
                final float deltaY = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                // The drag distance is divided by 1.8: a 90px finger move changes the header or
                // footer by 50px. When both ends are visible, the header branch wins.
                if (getFirstVisiblePosition() == 0// 第一个item
                        && (header.getVisibleHeight() > 0 || deltaY > 0)) {// 已经显示或正在被拉动
                    pullHeader(deltaY / 1.8f, ev.getPointerCount());
                    notifyHeaderScroll();
                } else if (getLastVisiblePosition() == totalItemCount - 1 // 最后一个item
                        && (footer.getBottomMargin() > 0 || deltaY < 0)) {// 已经显示或正在被拉动
                    pullFooter(-deltaY / 1.8f);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // After a drag the release waits 100 ms. A tap with no move releases at once.
                if (touchMoved) {
                    // 拖动后延迟处理释放
                    handler.sendEmptyMessageDelayed(2, 100);
                } else {
                    onTouchRelease();
                }
                break;
            default:
                break;
        }
        // The list still receives every event, so normal scrolling and clicks work alongside the
        // pulls.
        return super.onTouchEvent(ev);
    }


    private void onTouchRelease() {
        lastY = -1;
        // On the first row, a refresh starts only if the header was pulled beyond its full content
        // height. The header animates back either way.
        if (getFirstVisiblePosition() == 0) {// 最上方
            if (pullRefreshEnable && !refreshing && header.getVisibleHeight() > headerContentHeight) {
                refreshing = true;
                callOnRefresh();
            }
            resetHeaderHeight();
        } else if (getLastVisiblePosition() == totalItemCount - 1) {// 最下方
            if (pullLoadEnable && footer.getBottomMargin() > 50) {
                startLoadMore();
            }
            resetFooterHeight();
        }
    }

    @Override
    public void computeScroll() {
        // Each scroller step is applied to the header or the footer according to scrollTarget.
        // postInvalidate keeps frames coming until the scroll ends.
        if (scroller.computeScrollOffset()) {
            if (scrollTarget == 0) {
                header.setVisibleHeight(scroller.getCurrY());
            } else {
                footer.setBottomMargin(scroller.getCurrY());
            }
            postInvalidate();
            notifyHeaderScroll();
        }
        super.computeScroll();
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        // This only stores the listener. The list's own listener stays this view, which forwards
        // each event.
        scrollListener = l;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(view, scrollState);
        }

        // getCount includes the header and footer rows. Every idle stop with the last row visible
        // calls startLoadMore, unless a load is already running.
        if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
            // 触发底部的自动更新回调
            if (autoLoadEnable && !loading && getLastVisiblePosition() == getCount() - 1) {
                startLoadMore();
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // Cached before forwarding because the bottom checks in touch handling compare against it.
        this.totalItemCount = totalItemCount;
        if (scrollListener != null) {
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount,
                    totalItemCount);
        }
    }

    private void callOnRefresh() {
        // The listener is called only while pull refresh is enabled. Otherwise refreshing stays
        // set until stopRefresh.
        if (pullRefreshEnable && refreshListener != null) {
            refreshListener.onRefresh();
        }
    }

    private void callOnLoadMore() {
        // The listener is called only while pull load is enabled. Otherwise loading stays set
        // until stopLoadMore.
        if (pullLoadEnable && refreshListener != null) {
            refreshListener.onLoadMore();
        }
    }

    /**
     * you can listen ListView.OnScrollListener or this one. it will invoke
     * onHeaderScroll when the header is pulled or header/footer scroll back.
     */
    public interface HeaderScrollListener extends OnScrollListener {
        /**
         * Called on each header drag step and on every scroller frame, including frames where the
         * footer scrolls back.
         */
        void onHeaderScroll(View view);
    }

    /**
     * implements this interface to get refresh/load more event.
     */
    public interface RefreshListener {
        /**
         * Invoked when a refresh starts. onLoadMore is invoked when a load starts.
         */
        void onRefresh();

        void onLoadMore();
    }
}
