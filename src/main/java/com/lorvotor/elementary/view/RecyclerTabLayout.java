/*
 * Builds one equal-width TextView tab per adapter page, titled with the page title, and a tap on a
 * tab shows its page. The tab of the current page is coloured red. A page change listener
 * registered on the pager keeps that colour in step whether the page changes by swipe or by tap.
 */
package com.lorvotor.elementary.view;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvotor.elementary.R;

/**
 * Tab strip for a ViewPager: one tab per page, titled by the adapter's page title. Tapping a tab
 * shows its page; the tab of the page shown is highlighted.
 */
public class RecyclerTabLayout extends LinearLayout {

    private ViewPager viewPager;

    public RecyclerTabLayout(Context context) {
        this(context, null);
    }

    public RecyclerTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /**
     * The pager's adapter must be set first, since its count and titles are read here;
     * removeAllViews clears tabs from any earlier call.
     */
    public void setUpWithViewPager(ViewPager pager) {
        viewPager = pager;
        removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Copied into a final local so each click listener keeps its own page index.
            final int page = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(page);
                }
            });
            // Width 0 with weight 1 splits the strip evenly among the tabs.
            addView(tab, new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                select(position);
            }
        });
        // Colours the initial tab, since onPageSelected only reports later changes.
        select(pager.getCurrentItem());
    }

    private void select(int position) {
        // Every child is cast to TextView, so the strip must hold only the tabs added above. The
        // selected tab gets the head_bar_red colour resource and the rest get gray; a position out
        // of range leaves them all gray.
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextColor(i == position
                    ? getResources().getColor(R.color.head_bar_red) : Color.GRAY);
        }
    }
}
