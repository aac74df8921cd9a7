/*
 * Shows the discovery page: a pull-to-refresh scroll view that holds an auto-scrolling slider and
 * four item lists, all filled from one JSON document. Data goes from loadDiscoveries through the
 * cached GET into bindData. bindData parses it into the shared discoveries field and gives each
 * section that has items a new adapter, and finishRefresh then stops the refresh indicator.
 * onCreateView must run before onResume, which wires the click and page listeners and loads data
 * on the first resume after the views are made. Later reloads come from the scroll view's refresh
 * callback.
 */
package com.lorvotor.elementary.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.analytics.agent.PageStatistics;
import com.lorvotor.elementary.R;
import com.lorvotor.elementary.activity.Application;
import com.lorvotor.elementary.activity.SearchActivity;
import com.lorvotor.elementary.adapter.DiscoveryAdapter;
import com.lorvotor.elementary.adapter.DiscoveryGridAdapter;
import com.lorvotor.elementary.adapter.DiscoverySliderAdapter;
import com.lorvotor.elementary.api.ApiUrls;
import com.lorvotor.elementary.api.AvatarSizes;
import com.lorvotor.elementary.event.ViewPagerSwitchEvent;
import com.lorvotor.elementary.model.discovery.Discoveries;
import com.lorvotor.elementary.utils.LogUtils;
import com.lorvotor.elementary.utils.net.ResponseCallback;
import com.lorvotor.elementary.viewitems.AdapterableLinearLayout;
import com.lorvotor.elementary.viewitems.autoscrollviewpager.AutoScrollViewPager;
import com.lorvotor.elementary.viewitems.pulltorefresh.XScrollView;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.tendcloud.tenddata.TCAgent;
import com.viewpagerindicator.IconPageIndicator;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.http.Header;

/**
 * Is the scroll view's listener, registered in onCreateView, so a pull to refresh calls onRefresh
 * here.
 */
public class DiscoveryFragment extends Fragment implements XScrollView.ScrollListener {

	/**
	 * Weak reference to the host activity, taken in onCreate. Every Context given to adapters,
	 * animations, intents and analytics comes from it, and get() returns null once the activity
	 * has been collected.
	 */
	private WeakReference<FragmentActivity> activityRef;
	
	//- views
	private XScrollView scrollView;
	
	private View searchView;
	
	/**
	 * The pager, caption and indicator work as one unit: bindData binds the indicator to the
	 * pager, and the indicator's page-change listener rewrites the caption from discoveries.
	 */
	private AutoScrollViewPager sliderPager;
	private TextView sliderTitle;
	private IconPageIndicator sliderIndicator;
	 
	/**
	 * getBlock wraps the slider and getBlockLayout wraps the get list. bindData only ever sets
	 * these containers VISIBLE, when their list has items, and nothing here hides them again.
	 */
	private LinearLayout getBlock;
	private LinearLayout getBlockLayout;
	private LinearLayout serialBlock;
	private LinearLayout sportsBlock;
	private LinearLayout watchingBlock;
	
	/**
	 * Category shortcuts whose click listeners are attached in onResume.
	 */
	private View getButton;
	private View serialButton;
	private View sportsButton;
	private View watchingButton;
	
	/**
	 * Row containers filled by the adapters in bindData.
	 */
	private AdapterableLinearLayout getListView;
	private AdapterableLinearLayout serialListView;
	private AdapterableLinearLayout sportsListView;
	private AdapterableLinearLayout watchingListView;
	
	/**
	 * Last parsed response. It is null until the first bind and is kept when a later response
	 * fails to parse.
	 */
	private Discoveries discoveries;
	
	/**
	 * Also keeps bindData from moving the slider back to its first page while the fragment is
	 * paused.
	 */
	private boolean paused = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Taken before the views exist, so callbacks that run after the activity is gone see null
		// and do not hold the activity alive.
		activityRef = new WeakReference<FragmentActivity>(getActivity());
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// Two layouts: this outer one holds the scroll view and the search bar, and the content
		// layout below is placed inside the scroll view by setView.
		View rootView = inflater.inflate(R.layout.fragment_discovery, null, false);
		scrollView = (XScrollView) rootView.findViewById(R.id.fragment_discovery_scrollview);
		// Loading more is turned off both automatically and by pull, so refresh is the only scroll
		// callback that does work here.
		scrollView.setAutoLoadEnable(false);
		scrollView.setPullLoadEnable(false);
		scrollView.setIXScrollViewListener(this);
		// Image loading pauses while the view is scrolled or flung and resumes when it stops.
		scrollView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
		searchView = rootView.findViewById(R.id.fragment_discovery_search);
		
		View view = inflater.inflate(R.layout.fragment_discovery_content, null, false);
		
		sliderPager = (AutoScrollViewPager) view.findViewById(R.id.fragment_discovery_viewpager_slider);
		sliderPager.setInterval(2000);
		sliderTitle = (TextView) view.findViewById(R.id.fragment_discovery_viewpager_slider_txt);
		sliderIndicator = (IconPageIndicator) view.findViewById(R.id.fragment_discovery_viewpager_slider_indicator);
		getBlock = (LinearLayout) view.findViewById(R.id.fragment_discovery_content_block_slider);
		getBlockLayout = (LinearLayout) view.findViewById(R.id.fragment_discovery_content_block_get);
		serialBlock = (LinearLayout) view.findViewById(R.id.fragment_discovery_content_block_shenjuyuan);
		sportsBlock = (LinearLayout) view.findViewById(R.id.fragment_discovery_content_block_yundongchang);
		watchingBlock = (LinearLayout) view.findViewById(R.id.fragment_discovery_content_block_dajiadouzaikan);
		
		getButton = view.findViewById(R.id.fragment_discovery_get);
		serialButton = view.findViewById(R.id.fragment_discovery_shenjuyuan);
		sportsButton = view.findViewById(R.id.fragment_discovery_yundongchang);
		watchingButton = view.findViewById(R.id.fragment_discovery_dajiadouzaikan);
		
		getListView = (AdapterableLinearLayout) view.findViewById(R.id.fragment_discovery_list_get);
		serialListView = (AdapterableLinearLayout) view.findViewById(R.id.fragment_discovery_list_shenjuyuan);
		sportsListView = (AdapterableLinearLayout) view.findViewById(R.id.fragment_discovery_list_yundongchang);
		watchingListView = (AdapterableLinearLayout) view.findViewById(R.id.fragment_discovery_list_dajiadouzaikan);
		
		// All four lists get the same divider layout between their rows.
		getListView.setVerticalDividerViewRes(R.layout.component_vertical_divider_20);
		serialListView.setVerticalDividerViewRes(R.layout.component_vertical_divider_20);
		sportsListView.setVerticalDividerViewRes(R.layout.component_vertical_divider_20);
		watchingListView.setVerticalDividerViewRes(R.layout.component_vertical_divider_20);
		
		scrollView.setView(view);
		// New, empty views: the next onResume loads the data again.
		paused = false;
		
		return rootView;
		
	}

	@Override
	public void onPause() {
		super.onPause();
		// Closes the analytics page that onResume opened under the same name, so each resume/pause
		// pair counts as one page view.
		TCAgent.onPageEnd(activityRef.get(), "DiscoverFg");
		PageStatistics.onPageEnd("DiscoverFg");
		paused = true;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		TCAgent.onPageStart(activityRef.get(), "DiscoverFg");
		PageStatistics.onPageStart("DiscoverFg");
		// Listeners are set again on every resume because each one clears itself on click. This
		// blocks double taps, and returning to the fragment arms them again.
		searchView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				v.setOnClickListener(null);
				
				// If the activity is already gone the tap does nothing, and the listener stays
				// cleared until the next resume.
				if (activityRef != null && activityRef.get() != null) {
					Animation anim = AnimationUtils.loadAnimation(activityRef.get(), R.anim.anim_alpha);
					v.setAnimation(anim);
					
					Intent intent = new Intent();
					intent.setClass(activityRef.get(), SearchActivity.class);
					activityRef.get().startActivity(intent);
				}
			}
			
		});
		// The category buttons post the first three entries of the tag labels in order: get,
		// serial, sports. The watching button gets no listener.
		getButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				v.setOnClickListener(null);
				EventBus.getDefault().post(new ThirdContainerFragment.SelectCatagoryEvent(AvatarSizes.tagLabels[0]));
			}
			
		});
		serialButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				v.setOnClickListener(null);
				EventBus.getDefault().post(new ThirdContainerFragment.SelectCatagoryEvent(AvatarSizes.tagLabels[1]));
			}
			
		});
		sportsButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				v.setOnClickListener(null);
				EventBus.getDefault().post(new ThirdContainerFragment.SelectCatagoryEvent(AvatarSizes.tagLabels[2]));
			}
			
		});
		
		sliderIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				LogUtils.debug(String.valueOf(position));
			}
			
			@Override
			public void onPageSelected(int position) {
				LogUtils.debug(String.valueOf(position));
				// Guards against page events that fire before any data arrives. position indexes
				// discoveries.slider directly, which is the same list the slider adapter was built
				// from.
				if (discoveries != null && discoveries.slider != null && discoveries.slider.size() > 0) {
					sliderTitle.setText(discoveries.slider.get(position).title);
				}
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				// Logs a method name taken from the current thread's stack trace.
				LogUtils.debug(Thread.currentThread().getStackTrace()[2].getMethodName());
			}
		});
		// paused is set in onPause and cleared when the views are made again (coming back from a
		// category), so the first onResume of each view loads data. Later refreshes come from onRefresh.
		if (!paused) {
			loadDiscoveries();
		}
	}

	@Override
	public void onRefresh() {
		// Reloads the whole document, and finishRefresh stops the indicator in whichever callback
		// answers.
		loadDiscoveries();
		// The second-generation home (MainActivity) reloads its side menu on a refresh.
		if (refreshCallback != null) {
			refreshCallback.onRefresh();
		}
	}

	/**
	 * Optional hook set by the host. When it is null, a refresh only reloads this page.
	 */
	private com.lorvotor.elementary.callback.RefreshCallback refreshCallback;

	public void setRefreshCallback(com.lorvotor.elementary.callback.RefreshCallback refreshCallback) {
		this.refreshCallback = refreshCallback;
	}

	/**
	 * Load-more is disabled in onCreateView, so this callback has nothing to do.
	 */
	@Override
	public void onLoadMore() {
		
	}

	
	/**
	 * Runs after every response, success or failure, so the refresh header never stays spinning.
	 * The null check covers a scrollView that has not been set yet.
	 */
	private void finishRefresh() {
		if (scrollView != null) {
			scrollView.stopRefresh();
			scrollView.stopLoadMore();
			scrollView.setRefreshTime(formatCurrentTime());
		}
	}
	
	private String formatCurrentTime() {
		// Two-digit month and day, then the hour on a 24-hour clock and the minute, so a refresh
		// at 2:07 pm ends in 14:07.
		DateFormat format = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);
		return format.format(new Date());
	}
	
	private void loadDiscoveries() {
		// getWithCache answers through one of three callbacks: onSuccess binds the fresh body,
		// onFailure only stops the refresh, and onError binds the string it is handed as
		// cachedData.
		Application.getInstance().getWithCache(ApiUrls.discoveriesUrl, new ResponseCallback() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				LogUtils.debug(responseString);
				bindData(responseString);
				finishRefresh();
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				LogUtils.debug(responseString);
				finishRefresh();
			}

			@Override
			public void onError(String cachedData) {
				LogUtils.debug(cachedData);
				bindData(cachedData);
				finishRefresh();
			}
			
		});
	}
	
	/**
	 * Parses with Gson on the calling thread. Malformed JSON returns early and leaves the previous
	 * data and views as they were.
	 */
	private void bindData(String jsonData) {
		Gson gson = new Gson();
		Type type = new TypeToken<Discoveries>(){}.getType();
		Discoveries parsed;
		try {
			parsed = gson.fromJson(jsonData, type);
		} catch (JsonSyntaxException e) {
			return;
		}
		if (parsed != null) {
			// Replaced before the slider is rebuilt, so the page listener reads titles from the
			// new list.
			discoveries = parsed;
			
			// - slider
			if (discoveries.slider != null && discoveries.slider.size() > 0) {
				// A new adapter is made on every bind. The indicator is then bound again after
				// setAdapter so that it reads the new adapter.
				DiscoverySliderAdapter adapter = new DiscoverySliderAdapter(activityRef.get(), discoveries.slider);
				sliderPager.setAdapter(adapter);
				sliderIndicator.setViewPager(sliderPager);
				// The new adapter puts the slider on the first slide, so the caption is set to
				// match it on every bind.
				if (!paused) {
					sliderPager.setCurrentItem(0);
				}
				if (discoveries != null && discoveries.slider != null && discoveries.slider.size() > 0) {
					sliderTitle.setText(discoveries.slider.get(0).title);
				}
				getBlock.setVisibility(View.VISIBLE);
			}
			
			// - get
			if (discoveries.get != null && discoveries.get.size() > 0) {
				// Each section gets a fresh adapter. A list that later comes back empty keeps its
				// earlier adapter and stays visible.
				DiscoveryGridAdapter adapter = new DiscoveryGridAdapter(activityRef.get(), 2);
				adapter.setItems(discoveries.get);
				getListView.setAdapter(adapter);
				
				getBlockLayout.setVisibility(View.VISIBLE);
			}
			
			// - series
			if (discoveries.serial != null && discoveries.serial.size() > 0) {
				DiscoveryGridAdapter adapter = new DiscoveryGridAdapter(activityRef.get(), 2);
				adapter.setItems(discoveries.serial);
				serialListView.setAdapter(adapter);
				
				serialBlock.setVisibility(View.VISIBLE);
			}
			
			// - sports
			if (discoveries.sports != null && discoveries.sports.size() > 0) {
				DiscoveryGridAdapter adapter = new DiscoveryGridAdapter(activityRef.get(), 2);
				adapter.setItems(discoveries.sports);
				sportsListView.setAdapter(adapter);
				
				sportsBlock.setVisibility(View.VISIBLE);
			}
			
			// - watching
			if (discoveries.watching != null && discoveries.watching.size() > 0) {
				// The watching section uses DiscoveryAdapter, while the other three sections use
				// the grid adapter.
				DiscoveryAdapter adapter = new DiscoveryAdapter(activityRef.get(), 2);
				adapter.setItems(discoveries.watching);
				watchingListView.setAdapter(adapter);
				
				watchingBlock.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * EventBus handler for ViewPagerSwitchEvent. Receiving the event has no effect.
	 */
	public void onEvent(ViewPagerSwitchEvent event) {
		
	}
	
}
