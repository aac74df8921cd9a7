/*
 * Supplies a ViewPager with fragments built from a list of class-and-arguments pairs. The
 * constructor attaches itself as the pager's adapter and keeps up to four pages on each side of
 * the current one alive offscreen. Pages are added or cleared at runtime, and each change is
 * followed by notifyDataSetChanged.
 */
package com.lorvotor.elementary.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import java.util.ArrayList;
import java.util.List;

public class FragmentTabAdapter extends FragmentPagerAdapter {

	private final Context context;
	private List<PageInfo> pages;
	private final ViewPager pager;

	public FragmentTabAdapter(FragmentActivity activity, ViewPager pager) {
		super(activity.getSupportFragmentManager());
		this.context = activity;
		this.pages = new ArrayList<PageInfo>();
		this.pager = pager;
		this.pager.setAdapter(this);
		this.pager.setOffscreenPageLimit(4);
	}

	public void addPage(Class<?> pageClass, Bundle pageArgs) {
		PageInfo page = new PageInfo(pageClass, pageArgs);
		pages.add(page);
		notifyDataSetChanged();
	}

	public void clearPages() {
		pages.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return pages.size();
	}

	@Override
	public Fragment getItem(int pos) {
		PageInfo page = pages.get(pos);
		// A new fragment is instantiated by class name with the page's stored arguments whenever
		// the pager asks; pos must lie within 0 to getCount() - 1.
		return Fragment.instantiate(context, page.pageClass.getName(), page.pageArgs);
	}

	private final class PageInfo {

		private final Class<?> pageClass;
		private final Bundle pageArgs;

		PageInfo(Class<?> pageClass, Bundle pageArgs) {
			this.pageClass = pageClass;
			this.pageArgs = pageArgs;
		}

	}

}
