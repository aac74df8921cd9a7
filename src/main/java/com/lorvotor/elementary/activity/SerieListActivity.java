/*
 * Hosts the series list screen: two SerieListFragment pages in a non-swipeable pager switched by
 * two tabs, an optional home banner, the user avatar and two navigation anchors. onCreate computes
 * static layout sizes and builds the views. onResume rebinds the avatar and click listeners,
 * fetches follows and registers the fullscreen receiver and network callback, which onPause
 * undoes. Fullscreen state travels two ways: broadcasts carrying FULLSCREEN_INTENT rotate the
 * activity, while FullScreenWatcher posts ScreenEvent on EventBus. Back first returns to portrait,
 * then uses a two-press exit guarded by exitHandler.
 */
package com.lorvotor.elementary.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.activeandroid.ActiveAndroid;
import com.d.a.b;
import com.lorvotor.elementary.ApiManager.ApiBase;
import com.lorvotor.elementary.ApiManager.ApiCalls;
import com.lorvotor.elementary.R;
import com.lorvotor.elementary.adapter.FragmentTabAdapter;
import com.lorvotor.elementary.fragment.HomeBannerDialogFragment;
import com.lorvotor.elementary.fragment.SerieListFragment;
import com.lorvotor.elementary.jpush.JPushUtils;
import com.lorvotor.elementary.model.Follow;
import com.lorvotor.elementary.utils.AppContextHolder;
import com.lorvotor.elementary.utils.DeviceUtils;
import com.lorvotor.elementary.utils.LogUtils;
import com.lorvotor.elementary.utils.SharedPrefsUtils;
import com.lorvotor.elementary.utils.StatusBarUtil;
import com.lorvotor.elementary.utils.WeakHandler;
import com.lorvotor.elementary.utils.keyboard.FullScreenWatcher;
import com.lorvotor.elementary.utils.net.NetReceiver;
import com.lorvotor.elementary.utils.net.NetworkUtils;
import com.lorvotor.elementary.viewitems.CustomViewPager;
import com.makeramen.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.tendcloud.tenddata.TCAgent;

import de.greenrobot.event.EventBus;

import java.util.List;

public class SerieListActivity extends FragmentActivity implements NetReceiver.NetStateListener {

	private Context context;

	public RoundedImageView avatarView;

	/**
	 * Static so other classes can read them; recomputed in every onCreate from the current
	 * display.
	 */
	public static int videoHeight,headerHeight,listTopOffset;

	private IntentFilter fullScreenFilter;

	private FullScreenReceiver fullScreenReceiver;

	private View leftAnchor,rightAnchor;

	private Handler handler;

	/**
	 * Debounce time shared by both tabs: a click within 600 ms of the last accepted tab click is
	 * ignored.
	 */
	private long lastTabClickTime;

	/**
	 * Debounce time shared by both navigation anchors with a 1000 ms window; reset to 0 in each
	 * onResume.
	 */
	private long lastClickTime;

	/**
	 * True from the first back press until exitHandler clears it two seconds later.
	 */
	private boolean exitPending;

	private FullScreenWatcher orientationListener;

	private final String logTag = "SerieListActivity";
	
	/**
	 * Any message clears the pending-exit flag; returning false leaves the message to the
	 * handler's default handling.
	 */
	private final WeakHandler exitHandler = new WeakHandler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			exitPending = false;
			return false;
		}

	});

	/**
	 * Posted on EventBus once the follow request succeeds; the database update runs on its own
	 * thread and may still be in progress then.
	 */
	public class FollowReadyEvent {
		public final boolean ready;
		public FollowReadyEvent(boolean ready) { this.ready = ready; }
	}

	/**
	 * Posted from the FullScreenWatcher listener, true on entering fullscreen and false on leaving
	 * it.
	 */
	public static class ScreenEvent {
		public final boolean fullScreen;
		public ScreenEvent(boolean fullScreen) { this.fullScreen = fullScreen; }
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		handler = new Handler();
		AppContextHolder.init(context);

		int screenWidth = DeviceUtils.getDisplayMetrics().widthPixels;
		int screenHeight = DeviceUtils.getDisplayMetrics().heightPixels;
		// Integer division truncates before the multiply: with width 1080 px and 10 dp = 30 px,
		// (1080 - 30) / 16 = 65, and 65 * 9 = 585.
		videoHeight = (screenWidth - DeviceUtils.dpToPx(10))/16*9;
		headerHeight = StatusBarUtil.getStatusBarHeight(this) + DeviceUtils.dpToPx(89);
		// Usable height excludes the navigation bar for the current orientation.
		final int phoneHeight = screenHeight - DeviceUtils.getNavigationBarHeight(getResources().getConfiguration().orientation);
		// Midpoint of the area below the header: with phoneHeight 1800 and headerHeight 330, (1470
		// / 2) + 330 = 1065.
		listTopOffset = (phoneHeight - headerHeight) / 2 + headerHeight;

		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
				);

		// The receiver is built here but is registered only between onResume and onPause.
		fullScreenFilter =
				new IntentFilter("com.lorvotor.elementary.activity.NewTabMainActivityFULLORNOT");
		fullScreenReceiver = new FullScreenReceiver();
		initViews();
	}

	private void initViews(){
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
				);
		setContentView(R.layout.activity_serielist);
		avatarView = (RoundedImageView) findViewById(R.id.activity_serielist_navibar_right);

		leftAnchor = findViewById(R.id.activity_serielist_navibar_left_anchor);
		rightAnchor = findViewById(R.id.activity_serielist_navibar_right_anchor);

		final CustomViewPager listPager = (CustomViewPager) this.findViewById(R.id.activity_serielist_viewpager);
		TextView zuixinTab = (TextView) findViewById(R.id.activity_serielist_zuixin);
		final TextView zuireTab = (TextView) findViewById(R.id.activity_serielist_zuire);
		final View zuixinTabIndicator = findViewById(R.id.activity_serielist_zuixin_indicator);
		final View zuireTabIndicator = findViewById(R.id.activity_serielist_zuire_indicator);
		// A final copy lets the anonymous listeners below capture the tab, since zuixinTab itself
		// is not final.
		final TextView finalZuixinTab = zuixinTab;


		FragmentTabAdapter serieListAdapter = new FragmentTabAdapter(this, listPager);

		// Each page gets its own loader id and sort clause: id 0 sorts by order_of_popular and id
		// 1 by order_of_phone.
		Bundle popularSerieBundle = new Bundle();
		popularSerieBundle.putInt("Loader_ID", 0);
		popularSerieBundle.putString("Order_Sql", "order_of_popular ASC");

		Bundle followableSerieBundle = new Bundle();
		followableSerieBundle.putInt("Loader_ID", 1);
		followableSerieBundle.putString("Order_Sql", "order_of_phone ASC");

		serieListAdapter.addPage(SerieListFragment.class, popularSerieBundle);
		serieListAdapter.addPage(SerieListFragment.class, followableSerieBundle);
		// With swiping disabled only the tabs change pages, which keeps the tab styling in step
		// with the visible page.
		listPager.setPagingEnabled(false);
		listPager.setCurrentItem(0);

		zuixinTab.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (SystemClock.elapsedRealtime() - lastTabClickTime < 600) {
					return;
				}
				lastTabClickTime = SystemClock.elapsedRealtime();
				// The selected tab is disabled so tapping it again does nothing, and the other tab
				// is re-enabled.
				zuireTab.setEnabled(true);
				finalZuixinTab.setEnabled(false);
				finalZuixinTab.setBackgroundResource(R.drawable.serice_img_tab_click);
				finalZuixinTab.setTextColor(getResources().getColor(R.color.head_bar_red));
				zuireTab.setBackgroundResource(R.drawable.serice_img_tab_normal);
				zuireTab.setTextColor(getResources().getColor(R.color.wenzi_font_color_6));
				zuixinTabIndicator.setVisibility(View.VISIBLE);
				zuireTabIndicator.setVisibility(View.GONE);
				listPager.setCurrentItem(0);
			}
		});
		zuireTab.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (SystemClock.elapsedRealtime() - lastTabClickTime < 600) {
					return;
				}
				lastTabClickTime = SystemClock.elapsedRealtime();

				finalZuixinTab.setEnabled(true);
				zuireTab.setEnabled(false);
				zuireTab.setBackgroundResource(R.drawable.serice_img_tab_click);
				zuireTab.setTextColor(getResources().getColor(R.color.head_bar_red));
				finalZuixinTab.setBackgroundResource(R.drawable.serice_img_tab_normal);
				finalZuixinTab.setTextColor(getResources().getColor(R.color.wenzi_font_color_6));
				zuixinTabIndicator.setVisibility(View.GONE);
				zuireTabIndicator.setVisibility(View.VISIBLE);
				listPager.setCurrentItem(1);
			}
		});

		final View bar = findViewById(R.id.activity_serielist_bar);
		ImageView img = (ImageView) findViewById(R.id.activity_serielist_banner);
		View btn = findViewById(R.id.activity_serielist_banner_close);
		// The banner is wired only when the config lists at least one entry. Only the first
		// entry's image is shown, and the bar becomes visible only after that image finishes
		// loading.
		if (Application.getInstance().getJsonConfig().a_app_home_banners.size() > 0){
			img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Asks the parent not to intercept this touch sequence.
					v.getParent().requestDisallowInterceptTouchEvent(true);
					HomeBannerDialogFragment homeBannerFrag = new HomeBannerDialogFragment();
					homeBannerFrag.show(getSupportFragmentManager(), "HomeBannerDialogFragment");
				}
			});

			ImageLoader.getInstance().displayImage(Application.getInstance().getJsonConfig().a_app_home_banners.get(0).img, img, new ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {

				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					LogUtils.debug(logTag, "首页banner加载失败");
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					bar.setVisibility(View.VISIBLE);
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {

				}
			});

			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					v.getParent().requestDisallowInterceptTouchEvent(true);
					// Removing the listener makes closing a one-time action for this view.
					v.setOnClickListener(null);
					bar.setVisibility(View.GONE);
				}
			});
		}
	}

	@Override
	public void onResume(){
		super.onResume();
		b.b(this);
		TCAgent.onResume(this);

		ShareSDK.initSDK(this);

		// Uses the size-50 avatar URL; the default person icon is shown while loading, on failure,
		// on cancel and when there is no avatar.
		if(Application.getInstance().getSession().account != null && Application.getInstance().getSession().account.getAvatar(50) != null){
			String avatar = Application.getInstance().getSession().account.getAvatar(50);
			LogUtils.debug(logTag,"avatar: " + avatar);
			ImageLoader.getInstance().displayImage(avatar, avatarView, new ImageLoadingListener()  {
				public void onLoadingStarted(String uri, View view) {
					avatarView.setImageResource(R.drawable.serice_icon_people);
				}
				public void onLoadingFailed(String uri, View view, FailReason failReason) {
					avatarView.setImageResource(R.drawable.serice_icon_people);
				}
				public void onLoadingComplete(String uri, View view, Bitmap loadedImage) {}
				public void onLoadingCancelled(String uri, View view) {
					avatarView.setImageResource(R.drawable.serice_icon_people);
				}
			});
		} else {
			avatarView.setImageResource(R.drawable.serice_icon_people);
		}

		// A new watcher is created on every resume and stopped in onPause.
		orientationListener = new FullScreenWatcher(context);
		orientationListener.setListener(new FullScreenWatcher.FullScreenListener() {
			@Override
			public void onFullScreenExit() {
				EventBus.getDefault().post(new ScreenEvent(false));
			}
			@Override
			public void onFullScreenEnter() {
				EventBus.getDefault().post(new ScreenEvent(true));
			}
		});

		rightAnchor.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				view.getParent().requestDisallowInterceptTouchEvent(true);
				if (SystemClock.elapsedRealtime() - lastClickTime < 1000){return;}
				lastClickTime = SystemClock.elapsedRealtime();
				// Removing the listener allows a single launch; onResume installs a fresh listener
				// when the screen comes back.
				view.setOnClickListener(null);
				Intent intent = new Intent();
				intent.setClass(context,AccountActivity.class);
				startActivity(intent);
			}
		});

		leftAnchor.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				view.getParent().requestDisallowInterceptTouchEvent(true);
				if (SystemClock.elapsedRealtime() - lastClickTime < 1000){return;}
				lastClickTime = SystemClock.elapsedRealtime();
				view.setOnClickListener(null);
				// The follow list opens 500 ms after the tap.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						Intent intent = new Intent();
						intent.setClass(context, FollowListActivity.class);
						startActivity(intent);
					}
				}, 500);
			}
		});
		// Resetting means the first anchor tap after a resume is always accepted.
		lastClickTime = 0;

		loadFollows();

		LocalBroadcastManager.getInstance(context).registerReceiver(fullScreenReceiver, fullScreenFilter);
		NetReceiver.registerCallback(this);
	}

	/**
	 * Without a connection it only shows a toast and posts no event. HTTP errors, network errors
	 * and completion are all ignored.
	 */
	private void loadFollows() {

		if (NetworkUtils.isConnected(context)) {
			ApiCalls. loadSeriesFollows(
					Application.getInstance().getSession().access_token,
					"", "",
					new ApiBase.ApiCallback() {

						public void onHttpError(int status_code) {
						}

						public void onNetworkError() {
						}

						public void onComplete() {
						}

						// FollowReadyEvent is posted even when obj is null.
						public void onSuccess(Object obj) {
							if (obj != null) {
								final List<Follow> follows = (List<Follow>) obj;
								// store the follows off the main thread and refresh the push tags
								new Thread(new Runnable() {
									@Override
									public void run() {
										// The row updates are grouped in one transaction, which
										// setTransactionSuccessful marks to be committed by
										// endTransaction.
										ActiveAndroid.beginTransaction();
										for (int i = 0; i < follows.size(); i++) {
											follows.get(i).update();
										}
										ActiveAndroid.setTransactionSuccessful();
										ActiveAndroid.endTransaction();
										// After the write, the push tags are rebuilt from all
										// followable series ids and stored under JPUSH_TAG.
										final String followable_ids = Follow.all_followable_serie_ids();
										SharedPrefsUtils.putString(Application.getInstance().getApplicationContext(), "JPUSH_TAG",
												JPushUtils.buildTags(followable_ids));
									}
								}).start();
							}
							EventBus.getDefault().post(new FollowReadyEvent(true));
						}
					}
					);
		} else {
			Toast.makeText(context, R.string.no_available_network, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onPause(){
		super.onPause();
		b.a(this);
		TCAgent.onPause(this);
		ShareSDK.stopSDK(this);

		// Mirrors the registrations made in onResume so nothing stays registered while paused.
		LocalBroadcastManager.getInstance(context).unregisterReceiver(fullScreenReceiver);
		orientationListener.stop();

		NetReceiver.unregisterCallback(this);
	}

	@Override
	public void onUserLeaveHint() {
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	// the first press only arms the exit; a second press within two seconds leaves the app
	private void handleBackPress(){
		if (!exitPending) {
			exitPending = true;
			Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
			// Message 0 arrives after 2000 ms and clears exitPending, closing the window for the
			// second press.
			exitHandler.sendEmptyMessageDelayed(0, 2000);
		}else{
			Intent intent= new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			this.startActivity(intent);
			// After sending the user to the home screen, this screen ends; the process stays.
			this.finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onBackPressed() {
		// In landscape, Back only switches to portrait and never counts toward the exit.
		if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else{
			handleBackPress();
		}
	}


	@Override
	public void onNetStateChanged(NetReceiver.NetState state) {
		// Each network state shows its own toast; states without a case show nothing.
		switch (state) {
		case NET_2G:
			Toast.makeText(context, "当前网络切换到2G网络", Toast.LENGTH_SHORT).show();
			break;
		case NET_3G:
			Toast.makeText(context, "当前网络切换到3G网络", Toast.LENGTH_SHORT).show();
			break;
		case NET_4G:
			Toast.makeText(context, "当前网络切换到4G网络", Toast.LENGTH_SHORT).show();
			break;
		case NET_NO:
			Toast.makeText(context, "当前无可用网络", Toast.LENGTH_SHORT).show();
			break;
		case NET_WIFI:
			Toast.makeText(context, "当前网络切换为wifi网络", Toast.LENGTH_SHORT).show();
			break;
		}
	}

	private class FullScreenReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Logs a method name taken from the current thread's stack.
			LogUtils.debug(logTag,"FullScreenReceiver" + Thread.currentThread().getStackTrace()[2].getMethodName());
			// 1 switches to landscape and 0 to portrait; a missing extra reads as -1 and changes
			// nothing.
			if (intent.getIntExtra("FULLSCREEN_INTENT", -1) == 1) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

			} else if (intent.getIntExtra("FULLSCREEN_INTENT", -1) == 0) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		}
	}

}
