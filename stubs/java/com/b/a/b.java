// Stand-in for a recycling PagerAdapter base (obfuscated com.b.a.b, not served): pages come from
// a(position, convertView, container); a destroyed page's view is kept and handed back as
// convertView for the next page.
package com.b.a;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayDeque;

public abstract class b extends PagerAdapter {

    private final ArrayDeque<View> recycled = new ArrayDeque<View>();

    /** The view of page position, made anew or by reusing convertView (null when none is free). */
    public abstract View a(int position, View convertView, ViewGroup container);

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = a(position, recycled.poll(), container);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);
        recycled.push(view);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
