/*
 * Shows the user's followed series in a pull-to-refresh list. On resume and on every pull or
 * load-more gesture, refreshFollows fetches the follows from the API and saves each one inside a
 * single ActiveAndroid transaction. It then restarts loader 0 and posts message 1, so
 * fetchMissingSeries requests any Serie rows not yet stored locally. FollowLoader queries the
 * stored follows, and bindFollows turns them into locally stored Serie rows for the adapter, or
 * shows the empty view instead. The shared follows field links the two requests:
 * fetchMissingSeries reads the list set by the last successful refresh. Each path ends in
 * stopRefreshing, which resets the list's header and footer.
 */
package com.lorvotor.elementary.activity;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Select;
import com.lorvotor.elementary.ApiManager.ApiBase.ApiCallback;
import com.lorvotor.elementary.ApiManager.ApiObservables;
import com.lorvotor.elementary.R;
import com.lorvotor.elementary.account.SerieService;
import com.lorvotor.elementary.adapter.SerieListAdapter;
import com.lorvotor.elementary.db.ModelLoader;
import com.lorvotor.elementary.model.Cover_16x6;
import com.lorvotor.elementary.model.Cover_16x9;
import com.lorvotor.elementary.model.Follow;
import com.lorvotor.elementary.model.Serie;
import com.lorvotor.elementary.utils.ViewUtils;
import com.lorvotor.elementary.utils.net.NetworkUtils;
import com.lorvotor.elementary.view.XListView;
import com.tendcloud.tenddata.TCAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import retrofit.RetrofitError;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class FollowListActivity extends FragmentActivity implements XListView.RefreshListener {
	private Context context;
	private XListView listView;
	private View emptyView;
	private ImageView backButton;
	private View navibarAnchor;
	private long lastClickTime;

	private SerieListAdapter adapter;
	private FollowLoader followLoader;
	
	private List<Follow> follows;

	/**
	 * The Handler is built on the thread that creates the activity, so both cases run on the main
	 * looper. Message 0 shows the load-error toast, and message 1 starts fetchMissingSeries once
	 * follows holds fresh data.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Toast.makeText(context, "加载数据错误, 请重试", Toast.LENGTH_SHORT).show();
				break;
			case 1:
				fetchMissingSeries();
				break;
			}
		}
	};

	private String TAG = "FollowListActivity";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		
		// Starts with no series; bindFollows fills it after the loader first delivers its rows.
		adapter = new SerieListAdapter(context, null);
		followLoader = new FollowLoader();
		initViews();
	}

	private void initViews() {
		// Its own layout: activity_follow_list now holds the ZrcListView of FollowListFragment2.
		this.setContentView(R.layout.activity_follow_list_xlist);
		
		listView = (XListView) findViewById(R.id.activity_main_content_list);
		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(true);
		listView.setAutoLoadEnable(false);
		listView.setIXListViewListener(this);
		listView.setRefreshTime(currentTimeText());
		listView.setAdapter(adapter);
		
		emptyView = findViewById(R.id.activity_main_haimeiyouzhui);
		backButton = (ImageView) findViewById(R.id.activity_main_back);
		navibarAnchor = findViewById(R.id.activity_main_navibar_left_anchor);
		ViewUtils.expandTouchArea(navibarAnchor, backButton, 3000);
	}

	private void refreshFollows() {
		// Without a network nothing is requested, and stopRefreshing runs at once so a started
		// pull gesture does not keep its header.
		if (NetworkUtils.isNetworkAvailable(context)) {
			requestFollows(Application.getInstance().getSession().access_token, "", "", new ApiCallback(){
				@Override
				public void onSuccess(Object data) {
					// Replaces the shared list that fetchMissingSeries reads when message 1
					// arrives.
					follows = (List<Follow>)data;
					// All updates share one transaction. endTransaction commits only because
					// setTransactionSuccessful is called first; otherwise the writes are rolled
					// back.
					ActiveAndroid.beginTransaction();
					for(int i = 0; i < follows.size(); i++){
						Follow f = follows.get(i);
						f.update();
					}
					ActiveAndroid.setTransactionSuccessful();
					ActiveAndroid.endTransaction();
					
					// A restart makes the loader query the Follow rows that were just written.
					getSupportLoaderManager().restartLoader(0, null, followLoader);
					// Posting a message runs fetchMissingSeries in a later main-thread message,
					// after this callback has returned.
					handler.obtainMessage(1).sendToTarget();
				}
				
				@Override
				public void onHttpError(int errorCode){
					handler.obtainMessage(0).sendToTarget();
					stopRefreshing();
				}
				
				@Override
				public void onNetworkError(){
					handler.obtainMessage(0).sendToTarget();
					stopRefreshing();
				}
				
				@Override
				public void onComplete(){
					// requestFollows calls onComplete for failures that are neither network errors
					// nor HTTP errors with a response, so this case also shows the error toast.
					handler.obtainMessage(0).sendToTarget();
					stopRefreshing();
				}
			});
		}
		else{
			Toast.makeText(context, R.string.no_available_network, Toast.LENGTH_SHORT).show();
			stopRefreshing();
		}
	}

	/**
	 * Collects the followable_id of each follow that has no stored Serie into one comma list and
	 * fetches them in a single call. For example, if ids 3 and 7 are missing, the builder holds
	 * "3,7," and the query becomes "3,7".
	 */
	private void fetchMissingSeries() {
		if(NetworkUtils.isNetworkAvailable(context)){
			StringBuilder sb = new StringBuilder();
			for(int i = 0; i < follows.size(); i++){
				int serieId = follows.get(i).followable_id;
				Serie s = new Select().from(Serie.class).where("_id = ?", serieId).executeSingle();
				if(s == null){
					sb.append(String.valueOf(serieId) + ",");
				}
			}
			
			// When every followed Serie is already stored, no request is made and only the list
			// indicator is reset.
			if(sb.length() > 0) {
				String query = sb.substring(0, sb.length() - 1).trim();
				SerieService.fetchSeries(Application.getInstance().getSession().access_token, "", "", query, new ApiCallback(){
					@Override
					public void onSuccess(Object data) {
						SerieService.saveSeries(data, Application.getInstance().getJsonConfig().phone_series, Application.getInstance().getJsonConfig().popular_series, Application.getInstance().getJsonConfig().sports_series);
						stopRefreshing();
					}
					
					@Override
					public void onHttpError(int errorCode){
						handler.obtainMessage(0).sendToTarget();
						stopRefreshing();
					}
					
					@Override
					public void onNetworkError(){
						handler.obtainMessage(0).sendToTarget();
						stopRefreshing();
					}
					
					@Override
					public void onComplete(){
						handler.obtainMessage(0).sendToTarget();
						stopRefreshing();
					}
				});
			}
			else{
				stopRefreshing();
			}
		}
		else{
			Toast.makeText(context, R.string.no_available_network, Toast.LENGTH_SHORT).show();
			stopRefreshing();
		}
	}

	/**
	 * Maps failures onto the callback. A RetrofitError network failure goes to onNetworkError, any
	 * other RetrofitError with a response goes to onHttpError with its status, and every other throwable goes to
	 * onComplete.
	 */
	private void requestFollows(String access_token, String older_than, String newer_than, final ApiCallback callback) {
		ApiObservables
			.loadSeriesFollows(access_token, older_than, newer_than)
			.observeOn(AndroidSchedulers.mainThread())
			.subscribe(new Action1() {
				@Override
			      public void call(Object obj) {
					handleSuccess(List.class.cast(obj));
			      }
				public void handleSuccess(List<Follow> result){
					callback.onSuccess(result);
					return;
				}
			}, new Action1() {
				@Override
			      public void call(Object obj) {
					handleError((Throwable)obj);
			      }
				
				public void handleError(Throwable e){
					if (e != null && e.getClass().getName().indexOf("RetrofitError")!=-1) {
						RetrofitError error = (RetrofitError)e;
						if(error.isNetworkError()){
							callback.onNetworkError();
						}
						else if(error.getResponse() == null){
							callback.onComplete();
						}
						else{
							callback.onHttpError(error.getResponse().getStatus());
						}
					}
					else{
						// not a RetrofitError
						callback.onComplete();
					}
					return;
				}
			});
		return;
	}

	@Override
	public void onPause() {
		super.onPause();
		com.d.a.b.a(this);
		TCAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		com.d.a.b.b(this);
		TCAgent.onResume(this);
		
		// The listener is set again on each resume because a click that gets through removes it.
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stops the parent from intercepting the rest of this touch sequence.
				backButton.getParent().requestDisallowInterceptTouchEvent(true);
				// Clicks less than 1000 ms after the last one that got through are ignored.
				// lastClickTime is reset to 0 below, so the first click after a resume passes
				// unless the device booted less than a second ago.
				if (SystemClock.elapsedRealtime() - lastClickTime >= 1000) {
					lastClickTime = SystemClock.elapsedRealtime();
					v.setOnClickListener(null);
					// The back action runs 500 ms after the click, through the same handler.
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							FollowListActivity.this.onBackPressed();
						}
					}, 500);
				}
			}
		});
		lastClickTime = 0L;
		
		refreshFollows();
		
		// Loader 0 is created only when it is missing or not started, so an existing started
		// loader keeps its data across resumes.
		if(getSupportLoaderManager().getLoader(0) == null){
			getSupportLoaderManager().initLoader(0, null, this.followLoader);
		}
		else if(getSupportLoaderManager().getLoader(0).isStarted() == false){
			getSupportLoaderManager().initLoader(0, null, this.followLoader);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	}

	@Override
	public void onRefresh() {
		refreshFollows();
	}

	/**
	 * Load-more runs the same full refresh as pull-to-refresh, so it reloads the whole list rather
	 * than fetching a next page.
	 */
	@Override
	public void onLoadMore() {
		refreshFollows();
	}
	
	/**
	 * Stops both the pull header and the load-more footer, whichever gesture started, and stamps
	 * the new refresh time.
	 */
	private void stopRefreshing() {
		if (listView != null) {
			listView.stopRefresh();
			listView.stopLoadMore();
			listView.setRefreshTime(currentTimeText());
		}
	}

	/**
	 * Formats as month-day hour:minute on a 24-hour clock.
	 */
	private String currentTimeText() {
		SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm",
				Locale.CHINA);
		Date currentTime = new Date();
		return format.format(currentTime);
	}
	
	private class FollowLoader implements LoaderManager.LoaderCallbacks {

		@Override
		public void onLoadFinished(Loader loader, Object data) {
			bindFollows(loader, List.class.cast(data));
		}

		@Override
		public Loader<List<Follow>> onCreateLoader(int id, Bundle args) {
			// Only follows whose followable_type is "Serie" and that belong to the current
			// session's account are loaded; the two chained where clauses must both hold.
			return new ModelLoader<Follow>(context, Follow.class,
				(new Select()).from(Follow.class)
					.where("followable_type = ?", "Serie")
					.where("account_id = ?", Application.getInstance().getSession().accountid),
				true);
		}

		public void bindFollows(final Loader<List<Follow>> loader, final List<Follow> m) {
			// A null or empty result hides the list and shows the empty view.
			if(m != null && m.size() > 0) {
				FollowListActivity.this.runOnUiThread(new Runnable(){
					@Override
					public void run() {
						int count16x6 = new Select().from(Cover_16x6.class).count();
						int count16x9 = new Select().from(Cover_16x9.class).count();
						
						List<Serie> series = new ArrayList<Serie>();
						for(int i = 0; i < m.size(); i++){
							int serieId = m.get(i).followable_id;
							// A follow whose Serie is not stored yet is left out of the list.
							Serie s = new Select().from(Serie.class).where("_id = ?", serieId).executeSingle();
							if(s != null){
								series.add(s);
							}
						}
						listView.setVisibility(View.VISIBLE);
						emptyView.setVisibility(View.GONE);
						adapter.setSeries(series);
					}
				});
			}
			else{
				FollowListActivity.this.runOnUiThread(new Runnable(){
					@Override
					public void run() {
						listView.setVisibility(View.GONE);
						emptyView.setVisibility(View.VISIBLE);
					}
				});
			}
		}

		@Override
		public void onLoaderReset(Loader loader) {
			// Empties the adapter when the loader's data is released.
			if (adapter != null) {
				adapter.clearSeries();
			}
		}
	}

}
