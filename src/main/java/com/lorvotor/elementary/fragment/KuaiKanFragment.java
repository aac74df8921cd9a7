/*
 * Builds a three-tab home screen: a pager holds three list fragments, each given a loader id, a
 * sort clause and a URL from the stored tab configuration, and tapping a label moves the pager,
 * whose selection listener updates labels and indicators and posts a ViewPagerSwitchEvent.
 * onCreate must run first, since it fills the weak activity reference, handler, static layout
 * metrics and the receiver and filter that later callbacks use. onResume and onPause form matched
 * pairs for ShareSDK, the local broadcast receiver, the full-screen watcher and the network
 * callback. Each resume also fetches follows, stores them in one transaction on a worker thread
 * and posts FollowsLoadedEvent.
 */
package com.lorvotor.elementary.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.activeandroid.ActiveAndroid;
import com.lorvotor.elementary.R;
import com.lorvotor.elementary.activity.Application;
import com.lorvotor.elementary.activity.SearchActivity;
import com.lorvotor.elementary.adapter.FragmentTabAdapter;
import com.lorvotor.elementary.event.ViewPagerSwitchEvent;
import com.lorvotor.elementary.fragment.kuaikan.FirstVListFragment;
import com.lorvotor.elementary.fragment.kuaikan.SecondVListFragment;
import com.lorvotor.elementary.fragment.kuaikan.ThirdVListFragment;
import com.lorvotor.elementary.jpush.JPushUtils;
import com.lorvotor.elementary.model.Follow;
import com.lorvotor.elementary.utils.AppContextHolder;
import com.lorvotor.elementary.utils.DeviceUtils;
import com.lorvotor.elementary.utils.LogUtils;
import com.lorvotor.elementary.utils.SharedPrefsUtils;
import com.lorvotor.elementary.utils.StatusBarUtil;
import com.lorvotor.elementary.utils.keyboard.FullScreenWatcher;
import com.lorvotor.elementary.utils.net.NetReceiver;
import com.lorvotor.elementary.utils.net.NetworkUtils;
import com.lorvotor.elementary.viewitems.CustomViewPager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.List;

public class KuaiKanFragment extends Fragment implements NetReceiver.NetStateListener {

    /**
     * Weak reference to the host activity, captured in onCreate; only the search click handler
     * checks it for null before use.
     */
    private WeakReference<FragmentActivity> activityRef;
    private View rootView;
    private View searchAnchor;
    private FullScreenWatcher screenMonitor;
    /**
     * 是否进入全屏模式
     */
    public static boolean fullScreen = false;
    /**
     * 按16:9计算的banner高度，单位为px
     */
    public static int bannerHeight;
    /**
     * 状态栏加上header+indicator的高度，单位为px
     */
    public static int headerHeight;
    /**
     * header以下可视区域中心的y坐标
     */
    public static int contentCenterY;

    private CustomViewPager viewPager;

    private long lastResumeTime;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityRef = new WeakReference<FragmentActivity>(getActivity());
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Clears the flag on any message and always reports the message handled.
                switching = false;
                return true;
            }
        });
        AppContextHolder.init(activityRef.get());
        int sw = DeviceUtils.getDisplayMetrics().widthPixels;
        int sh = DeviceUtils.getDisplayMetrics().heightPixels;
        // Integer division runs before the multiply, so the height is rounded down to a multiple
        // of 9: with a 1080 px screen and a 30 px margin, (1080 - 30) / 16 = 65, giving 585 rather
        // than 590.
        bannerHeight = (sw - DeviceUtils.dpToPx(10.0F)) / 16 * 9;
        int statusBarHeight = StatusBarUtil.getStatusBarHeight(activityRef.get());
        // The header adds 89 dp to the status bar; at 3 px per dp and a 75 px status bar this
        // gives 75 + 267 = 342 px.
        headerHeight = statusBarHeight + DeviceUtils.dpToPx(89.0F);
        // Centre of the area between header and navigation bar: with a 1920 px screen, a 144 px
        // navigation bar and a 342 px header, (1920 - 144 - 342) / 2 + 342 = 717 + 342 = 1059.
        contentCenterY = (sh - DeviceUtils.getNavigationBarHeight(getResources().getConfiguration().orientation) - headerHeight) / 2 + headerHeight;
        // Keeps the display awake while this window is visible; onCreateView sets the same flag
        // again.
        activityRef.get().getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Receiver and filter are built here but registered only in onResume, so both must exist
        // before the first resume.
        fullScreenFilter = new IntentFilter("com.lorvotor.elementary.activity.SerieListActivity.FULLORNOT");
        fullScreenReceiver = new FullScreenReceiver();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null parent the root element's layout attributes are not resolved against the
        // container, and the fragment manager attaches the returned view itself.
        rootView = inflater.inflate(R.layout.fragment_kuaikan, null, false);
        activityRef.get().getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        searchAnchor = rootView.findViewById(R.id.fragment_kuaikan_navibar_right_anchor);
        viewPager = (CustomViewPager) rootView.findViewById(R.id.fragment_kuaikan_viewpager);
        final TextView text1 = (TextView) rootView.findViewById(R.id.fragment_kuaikan_txt_1);
        final TextView text2 = (TextView) rootView.findViewById(R.id.fragment_kuaikan_txt_2);
        final TextView text3 = (TextView) rootView.findViewById(R.id.fragment_kuaikan_txt_3);
        final View indicator1 = rootView.findViewById(R.id.fragment_kuaikan_indicator_1);
        final View indicator2 = rootView.findViewById(R.id.fragment_kuaikan_indicator_2);
        final View indicator3 = rootView.findViewById(R.id.fragment_kuaikan_indicator_3);
        FragmentTabAdapter adapter = new FragmentTabAdapter(activityRef.get(), viewPager);
        // Pages are added in order, so the tab configuration list must hold at least three entries
        // or get(2) throws; loader ids go 1, 0, 2 for positions 0, 1, 2.
        Bundle args1 = new Bundle();
        args1.putInt("Loader_ID", 1);
        args1.putString("Order_Sql", "order_of_phone ASC");
        // The pages load the URL of the stored tab configure at their position.
        args1.putString("KEY_4_URL", Application.getInstance().getTabConfigure().mTabConfigureList.get(0).page_detail);
        Bundle args2 = new Bundle();
        args2.putInt("Loader_ID", 0);
        args2.putString("Order_Sql", "order_of_popular ASC");
        args2.putString("KEY_4_URL", Application.getInstance().getTabConfigure().mTabConfigureList.get(1).page_detail);
        Bundle args3 = new Bundle();
        args3.putInt("Loader_ID", 2);
        args3.putString("Order_Sql", "order_of_sports ASC");
        args3.putString("KEY_4_URL", Application.getInstance().getTabConfigure().mTabConfigureList.get(2).page_detail);
        adapter.addPage(FirstVListFragment.class, args1);
        adapter.addPage(SecondVListFragment.class, args2);
        adapter.addPage(ThirdVListFragment.class, args3);
        viewPager.setPagingEnabled(false);
        // Set before the listener is attached, so no onPageSelected runs for the first page: its
        // label and indicator start in their layout state and no ViewPagerSwitchEvent is posted
        // for it.
        viewPager.setCurrentItem(0);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Reads the pager's current item, which equals position after a selection; each
                // case disables the chosen label, shows only its indicator and posts this
                // fragment's class name with the chosen page's class name. Positions outside 0 to
                // 2 change nothing.
                switch (viewPager.getCurrentItem()) {
                    case 0:
                        text1.setEnabled(false);
                        text2.setEnabled(true);
                        text3.setEnabled(true);
                        indicator1.setVisibility(View.VISIBLE);
                        indicator2.setVisibility(View.GONE);
                        indicator3.setVisibility(View.GONE);
                        EventBus.getDefault().post(new ViewPagerSwitchEvent("com.lorvotor.elementary.fragment.KuaiKanFragment", "com.lorvotor.elementary.fragment.kuaikan.FirstVListFragment"));
                        break;
                    case 1:
                        text1.setEnabled(true);
                        text2.setEnabled(false);
                        text3.setEnabled(true);
                        indicator1.setVisibility(View.GONE);
                        indicator2.setVisibility(View.VISIBLE);
                        indicator3.setVisibility(View.GONE);
                        EventBus.getDefault().post(new ViewPagerSwitchEvent("com.lorvotor.elementary.fragment.KuaiKanFragment", "com.lorvotor.elementary.fragment.kuaikan.SecondVListFragment"));
                        break;
                    case 2:
                        text1.setEnabled(true);
                        text2.setEnabled(true);
                        text3.setEnabled(false);
                        indicator1.setVisibility(View.GONE);
                        indicator2.setVisibility(View.GONE);
                        indicator3.setVisibility(View.VISIBLE);
                        EventBus.getDefault().post(new ViewPagerSwitchEvent("com.lorvotor.elementary.fragment.KuaiKanFragment", "com.lorvotor.elementary.fragment.kuaikan.ThirdVListFragment"));
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Tapping the label of the page already shown does not re-run onPageSelected, since
        // ViewPager ignores a move to its current item, so no duplicate event is posted.
        text1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(0);
            }
        });
        text2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(1);
            }
        });
        text3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(2);
            }
        });
        // The banner is set up only when the config exists and lists at least one banner; only the
        // first banner's image is loaded.
        if (Application.getInstance().getJsonConfig() != null && Application.getInstance().getJsonConfig().a_app_home_banners != null && Application.getInstance().getJsonConfig().a_app_home_banners.size() > 0) {
            final View bar = rootView.findViewById(R.id.fragment_kuaikan_bar);
            final ImageView bannerView = (ImageView) rootView.findViewById(R.id.fragment_kuaikan_banner);
            final View bannerClose = rootView.findViewById(R.id.fragment_kuaikan_banner_close);
            bannerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stops the parent from intercepting the rest of this touch gesture before the
                    // dialog opens.
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    HomeBannerDialogFragment dialogFragment = new HomeBannerDialogFragment();
                    dialogFragment.show(activityRef.get().getSupportFragmentManager(), "HomeBannerDialogFragment");
                }
            });
            ImageLoader.getInstance().displayImage(Application.getInstance().getJsonConfig().a_app_home_banners.get(0).img, bannerView, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    // A failed load only logs, so the bar keeps whatever visibility the layout
                    // gave it.
                    LogUtils.debug("com.lorvotor.elementary.fragment.KuaiKanFragment", "首页banner加载失败");
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // The bar is revealed only here, so a cancelled or failed load does not show
                    // it.
                    bar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                }
            });
            bannerClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Drops its own listener first so further taps on the close control do nothing
                    // once the bar is hidden.
                    v.setOnClickListener(null);
                    bar.setVisibility(View.GONE);
                }
            });
        }
        return rootView;
    }

    /**
     * Reset by the handler's callback (set in onCreate) on any message.
     */
    boolean switching;

    private Handler handler;

    @Override
    public void onResume() {
        super.onResume();
        // Started here and stopped in onPause, like each registration below, so every resume is
        // matched by one pause.
        ShareSDK.initSDK(activityRef.get());
        lastResumeTime = 0;
        /*
         * 注册手机屏幕打开或者解锁通知
         */
        screenMonitor = new FullScreenWatcher(activityRef.get());
        // A new watcher is made each resume and stopped in onPause; entering full screen posts
        // ScreenEvent(true), leaving it posts ScreenEvent(false).
        screenMonitor.setListener(new FullScreenWatcher.FullScreenListener() {
            @Override
            public void onFullScreenExit() {
                EventBus.getDefault().post(new ScreenEvent(false));
            }

            @Override
            public void onFullScreenEnter() {
                EventBus.getDefault().post(new ScreenEvent(true));
            }
        });
        searchAnchor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears its own listener so a quick second tap cannot start SearchActivity twice;
                // onResume sets it again when this fragment resumes.
                v.setOnClickListener(null);
                // If the activity has been collected the tap does nothing, and the anchor stays
                // without a listener until the next resume.
                if (activityRef.get() != null) {
                    v.setAnimation(AnimationUtils.loadAnimation(activityRef.get(), R.anim.anim_alpha));
                    Intent i = new Intent();
                    i.setClass(activityRef.get(), SearchActivity.class);
                    activityRef.get().startActivity(i);
                }
            }
        });
        // Follows are fetched again on every resume.
        loadFollows();
        // Registered here and unregistered in onPause, so broadcasts matching the filter reach the
        // receiver only while resumed.
        LocalBroadcastManager.getInstance(activityRef.get()).registerReceiver(fullScreenReceiver, fullScreenFilter);
        NetReceiver.registerCallback(this);
    }

    /**
     * 显式地加载一次follow数据
     */
    private void loadFollows() {
        // Without a network it shows a toast and makes no request, so no FollowsLoadedEvent is
        // posted.
        if (NetworkUtils.isNetworkAvailable(activityRef.get())) {
            com.lorvotor.elementary.ApiManager.ApiCalls.loadSeriesFollows(Application.getInstance().getSession().access_token, "", "", new com.lorvotor.elementary.ApiManager.ApiBase.ApiCallback() {
                @Override
                public void onSuccess(Object result) {
                    // A null result skips the database write, but the event below is still posted.
                    if (result != null) {
                        final List follows = (List) result;
                        // Writes run off the main thread inside one transaction, so the updated
                        // rows commit together; the tag string is read from the database only
                        // after the commit.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                ActiveAndroid.beginTransaction();
                                for (int i = 0; i < follows.size(); i++)
                                    ((Follow) follows.get(i)).update();
                                ActiveAndroid.setTransactionSuccessful();
                                ActiveAndroid.endTransaction();
                                String tags = Follow.all_followable_serie_ids();
                                // Stores the tags built from all followable serie ids under the
                                // JPUSH_TAG preference key.
                                SharedPrefsUtils.putString(Application.getInstance().getApplicationContext(), "JPUSH_TAG", JPushUtils.buildTags(tags));
                            }
                        }).start();
                    }
                    // Posted right after the thread starts, without waiting for it, so subscribers
                    // may run before the new rows are committed.
                    EventBus.getDefault().post(new FollowsLoadedEvent(true));
                }

                // HTTP and network errors post nothing, so subscribers hear only of successful
                // responses.
                @Override
                public void onHttpError(int code) {
                }

                @Override
                public void onNetworkError() {
                }

                @Override
                public void onComplete() {
                }
            });
        } else
            Toast.makeText(activityRef.get(), R.string.no_available_network, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onPause() {
        super.onPause();
        ShareSDK.stopSDK(activityRef.get());
        LocalBroadcastManager.getInstance(activityRef.get()).unregisterReceiver(fullScreenReceiver);
        // Stops the watcher created by the latest onResume; calling onPause before any onResume
        // would find it null.
        screenMonitor.stop();
        NetReceiver.unregisterCallback(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private FullScreenReceiver fullScreenReceiver;
    private IntentFilter fullScreenFilter;

    /**
     * Called only between onResume and onPause, while this fragment is registered with
     * NetReceiver; each state shows a short toast naming the new network type, and other states
     * show nothing.
     */
    @Override
    public void onNetStateChanged(NetReceiver.NetState state) {
        switch (state) {
            case NET_2G:
                Toast.makeText(activityRef.get(), "当前网络切换到2G网络", Toast.LENGTH_SHORT).show();
                break;
            case NET_3G:
                Toast.makeText(activityRef.get(), "当前网络切换到3G网络", Toast.LENGTH_SHORT).show();
                break;
            case NET_4G:
                Toast.makeText(activityRef.get(), "当前网络切换到4G网络", Toast.LENGTH_SHORT).show();
                break;
            case NET_WIFI:
                Toast.makeText(activityRef.get(), "当前网络切换为wifi网络", Toast.LENGTH_SHORT).show();
                break;
            case NET_NO:
                Toast.makeText(activityRef.get(), "当前无可用网络", Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * Receives broadcasts matching the filter built in onCreate while the fragment is resumed; its
     * onReceive does no work.
     */
    private class FullScreenReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    /**
     * Inner rather than static, so each instance holds a reference to this fragment; the only post
     * in this file passes true.
     */
    public class FollowsLoadedEvent {
        public final boolean loaded;

        public FollowsLoadedEvent(boolean loaded) {
            this.loaded = loaded;
        }
    }

    /**
     * screenOn is true on full-screen entry and false on exit, as posted by the watcher listener
     * set in onResume.
     */
    public static class ScreenEvent {
        public final boolean screenOn;

        public ScreenEvent(boolean screenOn) {
            this.screenOn = screenOn;
        }
    }

}
