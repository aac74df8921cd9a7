package com.lorvotor.elementary.viewitems.autoscrollviewpager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 自动轮播的ViewPager：每隔interval毫秒翻到下一页，最后一页之后回到第一页。
 * It only turns while it is attached to a window, has at least two pages and is not being
 * touched; with no interval set it stays where it is.
 */
public class AutoScrollViewPager extends ViewPager {

    private long interval;
    private boolean attached;
    private boolean touching;

    private final Runnable scrollTask = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = getAdapter();
            if (!touching && adapter != null && adapter.getCount() > 1) {
                setCurrentItem((getCurrentItem() + 1) % adapter.getCount(), true);
            }
            schedule();
        }
    };

    public AutoScrollViewPager(Context context) {
        super(context);
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Milliseconds between two turns; 0 or less stops the turning.
     */
    public void setInterval(long interval) {
        this.interval = interval;
        schedule();
    }

    private void schedule() {
        removeCallbacks(scrollTask);
        if (attached && interval > 0) {
            postDelayed(scrollTask, interval);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
        schedule();
    }

    @Override
    protected void onDetachedFromWindow() {
        attached = false;
        removeCallbacks(scrollTask);
        super.onDetachedFromWindow();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A finger on the slider holds it; the count starts again when the finger is lifted.
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touching = true;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                schedule();
                break;
            default:
        }
        return super.dispatchTouchEvent(ev);
    }
}
