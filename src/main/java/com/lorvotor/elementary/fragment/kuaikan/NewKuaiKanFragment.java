/*
 * Hosts three list pages in a pager switched only through three text tabs with underline
 * indicators, plus an optional home banner and a search button. onCreate computes layout offsets
 * into static fields that other code can read. Each onResume registers with EventBus, a local
 * broadcast receiver and network-state callbacks, then requests the tab configuration. The
 * response is parsed on the application thread pool and stored on Application. A tabHandler
 * message then reloads the configuration from the database and rebuilds the pages. Page selections
 * and main-activity switch events are rebroadcast as ViewPagerSwitchEvent, and onPause undoes each
 * registration from onResume.
 */
package com.lorvotor.elementary.fragment.kuaikan;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvotor.elementary.R;
import com.lorvotor.elementary.activity.Application;
import com.lorvotor.elementary.activity.SearchActivity;
import com.lorvotor.elementary.api.PostUrls;
import com.lorvotor.elementary.adapter.FragmentTabAdapter;
import com.lorvotor.elementary.event.ViewPagerSwitchEvent;
import com.lorvotor.elementary.fragment.HomeBannerDialogFragment;
import com.lorvotor.elementary.model.tab.TabConfigure;
import com.lorvotor.elementary.modelAdapter.JsonTabConfigure;
import com.lorvotor.elementary.utils.ActivityStack;
import com.lorvotor.elementary.utils.AppContextHolder;
import com.lorvotor.elementary.utils.DeviceUtils;
import com.lorvotor.elementary.utils.LogUtils;
import com.lorvotor.elementary.utils.StatusBarUtil;
import com.lorvotor.elementary.utils.WeakHandler;
import com.lorvotor.elementary.utils.keyboard.FullScreenWatcher;
import com.lorvotor.elementary.utils.net.NetReceiver;
import com.lorvotor.elementary.utils.net.ResponseCallback;
import com.lorvotor.elementary.utils.task.CallbackTask;
import com.lorvotor.elementary.utils.task.ResultCallback;
import com.lorvotor.elementary.utils.task.TaskFunction;
import com.lorvotor.elementary.viewitems.CustomViewPager;
import com.google.common.collect.ImmutableMap;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.stats.agent.PageAgent;
import com.tendcloud.tenddata.TCAgent;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

/**
 *
 *  快看tab的Fragment
 * 其中包含三个fragment的viewpager和相应的状态
 */
@SuppressWarnings({"FieldCanBeLocal", "deprecation"})
public class NewKuaiKanFragment extends Fragment implements NetReceiver.NetStateListener {


    private View rootView;

    /**
     * activity弱引用指针
     */
    private WeakReference<FragmentActivity> activityRef;



    private long lastResumeTime;

    /**
     * 右上搜索icon
     */
    private View navRightAnchor;
    // Pages sit at indices 0, 1 and 2, matching tabText0..2, indicator0..2 and the keys of
    // fragmentClasses.
    private CustomViewPager viewPager;
    private TextView tabText0;
    private TextView tabText1;
    private TextView tabText2;
    private View indicator0, indicator1, indicator2;

    private IntentFilter filter;
    // Registered for the action in filter during onResume and unregistered in onPause.
    private FullScreenReceiver fullScreenReceiver;

    private class FullScreenReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

        }
    }

    private FullScreenWatcher fullScreenWatcher;

    // Posted on EventBus by the FullScreenWatcher listener set up in onResume; fullScreen is true
    // on entering full screen and false on leaving it.
    public static class FullScreenEvent {

        public final boolean fullScreen;
        public FullScreenEvent(boolean fullScreen) {
            this.fullScreen=fullScreen;
        }
    }


    // Static, so these values are shared by every instance and are recomputed on each onCreate.
    public static int bannerHeight;

    public static int centerOffset;
    public static int contentTopOffset;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.debug(NewKuaiKanFragment.class.getName(),"onCreate");
        activityRef=new WeakReference<>(getActivity());
        AppContextHolder.init(activityRef.get());
        // Both dimensions are read from the current display metrics, so they follow the
        // orientation at creation time.
        int screenWidth=DeviceUtils.getDisplayMetrics().widthPixels;
        int screenHeight=DeviceUtils.getDisplayMetrics().heightPixels;
        final int bannerHorizonlBlank=10;
        // The divide happens before the multiply, so integer division truncates first; with width
        // 1080 and 10dp = 30px, (1080 - 30) / 16 = 65, and 65 * 9 = 585.
        bannerHeight=((screenWidth-DeviceUtils.dpToPx(bannerHorizonlBlank))/16)*9;
        // The status bar height plus a fixed 89dp gives the y position where content begins below
        // the top bars.
        contentTopOffset=StatusBarUtil.getStatusBarHeight(activityRef.get())+DeviceUtils.dpToPx(89);
        // The midpoint of the area between contentTopOffset and the navigation bar, measured from
        // the top; with height 1920, nav bar 144 and offset 327, (1920 - 144 - 327) / 2 + 327 =
        // 1051.
        centerOffset=(screenHeight-DeviceUtils.getNavigationBarHeight(getResources().getConfiguration().orientation)-contentTopOffset)/2+contentTopOffset;
        // FLAG_KEEP_SCREEN_ON keeps the display awake while this window is visible; onCreateView
        // sets it again.
        activityRef.get().getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        filter = new IntentFilter("com.lorvotor.elementary.fragment.kuaikan.NewKuaiKanFragment.FULLORNOT");
        fullScreenReceiver = new FullScreenReceiver();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching, because the fragment manager attaches the returned view
        // itself.
        rootView= inflater.inflate(R.layout.fragment_new_kuaikan,null,false);
        activityRef.get().getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        navRightAnchor=rootView.findViewById(R.id.fragment_new_kuaikan_navibar_right_anchor);

        viewPager=(CustomViewPager)rootView.findViewById(R.id.fragment_new_kuaikan_viewpager);
        tabText0=(TextView)rootView.findViewById(R.id.fragment_new_kuaikan_txt_0);
        tabText1=(TextView)rootView.findViewById(R.id.fragment_new_kuaikan_txt_1);
        tabText2=(TextView)rootView.findViewById(R.id.fragment_new_kuaikan_txt_2);


        indicator0 = rootView.findViewById(R.id.fragment_new_kuaikan_indicator_0);
        indicator1 = rootView.findViewById(R.id.fragment_new_kuaikan_indicator_1);
        indicator2 = rootView.findViewById(R.id.fragment_new_kuaikan_indicator_2);
        viewPager.setPagingEnabled(false);
        // Page changes come from the tab click listeners below, which call setCurrentItem.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The pager's current item, not the position argument, chooses the branch. A
                // disabled TextView does not dispatch clicks, so tapping the tab that is already
                // selected does nothing.
                switch (viewPager.getCurrentItem()) {
                    case 0:
                        tabText0.setEnabled(false);
                        tabText1.setEnabled(true);
                        tabText2.setEnabled(true);
                        indicator0.setVisibility(View.VISIBLE);
                        indicator1.setVisibility(View.GONE);
                        indicator2.setVisibility(View.GONE);
                        // Tells subscribers, including this fragment's own onEvent, which child
                        // list is now shown, using this class name as the parent tag.
                        EventBus.getDefault().post(new ViewPagerSwitchEvent(NewKuaiKanFragment.class.getName(),FirstVListFragment.class.getName()));
                        break;
                    case 1:
                        tabText0.setEnabled(true);
                        tabText1.setEnabled(false);
                        tabText2.setEnabled(true);
                        indicator0.setVisibility(View.GONE);
                        indicator1.setVisibility(View.VISIBLE);
                        indicator2.setVisibility(View.GONE);
                        EventBus.getDefault().post(new ViewPagerSwitchEvent(NewKuaiKanFragment.class.getName(),SecondVListFragment.class.getName()));
                        break;

                    case 2:
                        tabText0.setEnabled(true);
                        tabText1.setEnabled(true);
                        tabText2.setEnabled(false);
                        indicator0.setVisibility(View.GONE);
                        indicator1.setVisibility(View.GONE);
                        indicator2.setVisibility(View.VISIBLE);
                        EventBus.getDefault().post(new ViewPagerSwitchEvent(NewKuaiKanFragment.class.getName(),ThirdVListFragment.class.getName()));
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        tabText0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saved so that onResume can select the same page again.
                currentTab = 0;
                viewPager.setCurrentItem(currentTab);
            }
        });
        tabText1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentTab = 1;

                viewPager.setCurrentItem(currentTab);
            }
        });
        tabText2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentTab = 2;
                viewPager.setCurrentItem(currentTab);
            }
        });



        // The banner is set up only when the config holds at least one home banner, and only the
        // first banner's img is used.
        if (Application.getInstance().getJsonConfig() != null && Application.getInstance().getJsonConfig().a_app_home_banners != null && Application.getInstance().getJsonConfig().a_app_home_banners.size() > 0) {
            final View bar = rootView.findViewById(R.id.fragment_new_kuaikan_bar);
            final ImageView bannerImage= (ImageView) rootView.findViewById(R.id.fragment_new_kuaikan_banner);
            final View closeBtn = rootView.findViewById(R.id.fragment_new_kuaikan_banner_close);
            bannerImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stops the parent from intercepting the rest of this touch sequence before
                    // the dialog opens.
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    new HomeBannerDialogFragment().show(activityRef.get().getSupportFragmentManager(),"HomeBannerDialogFragment");
                }
            });

            ImageLoader.getInstance().displayImage(Application.getInstance().getJsonConfig().a_app_home_banners.get(0).img, bannerImage, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    LogUtils.debug(NewKuaiKanFragment.class.getName(),"首页banner加载失败");

                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // The bar is made visible only after the image has loaded; a failed load only
                    // writes a log line.
                    bar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });

            closeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The button removes its own listener, so later taps do nothing; the bar stays
                    // hidden until the view is created again.
                    v.setOnClickListener(null);
                    bar.setVisibility(View.GONE);
                }
            });
        }
        return rootView;

    }

    /**
     * 清除当前忙碌状态
     */
    private final WeakHandler clearBusyHandler=new WeakHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            busy=false;
            return true;
        }
    });


    // what 0 rebuilds the tab titles and pages; what 1 shows the fatal error dialog.
    private final WeakHandler tabHandler=new WeakHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what){
                case 0: {
                    // The configuration is read back from the database rather than from the parsed
                    // list. Its first three entries are indexed directly, so a list with fewer
                    // than three entries throws here.
                    JsonTabConfigure config = JsonTabConfigure.getTabConfigureFromDB();
                    // Once the activity is gone, the message is dropped before any view or adapter
                    // is touched.
                    if (activityRef == null || activityRef.get() == null) return true;
                    tabText0.setText(config.mTabConfigureList.get(0).title);
                    tabText1.setText(config.mTabConfigureList.get(1).title);
                    tabText2.setText(config.mTabConfigureList.get(2).title);
                    // A new adapter is bound to the pager on each rebuild. clearPages runs before
                    // the three addPage calls so a repeated message does not stack duplicate
                    // pages. Each page receives its page_detail URL under KEY_4_URL.
                    FragmentTabAdapter adapter=new FragmentTabAdapter(activityRef.get(),viewPager);
                    Bundle bundle0 = new Bundle();
                    bundle0.putString("KEY_4_URL", config.mTabConfigureList.get(0).page_detail);
                    Bundle bundle1 = new Bundle();
                    bundle1.putString("KEY_4_URL", config.mTabConfigureList.get(1).page_detail);
                    Bundle bundle2 = new Bundle();
                    bundle2.putString("KEY_4_URL", config.mTabConfigureList.get(2).page_detail);
                    adapter.clearPages();
                    adapter.addPage(FirstVListFragment.class,bundle0);
                    adapter.addPage(SecondVListFragment.class,bundle1);
                    adapter.addPage(ThirdVListFragment.class,bundle2);
                    break;
                }
                case 1:
                    showErrorDialog();
                    break;
            }


            return true;
        }
    });

    // Does nothing without a live activity.
    private void showErrorDialog() {
        if(activityRef==null||activityRef.get()==null) return;
        AlertDialog.Builder builder=new AlertDialog.Builder(activityRef.get()).setTitle("提示").setMessage("出现错误，无法正常获取数据");
        // The dialog cannot be cancelled, so the only way out is the exit button, which finishes
        // every activity in the stack and then kills the app.
        builder.setCancelable(false);
        builder.setNegativeButton("退出", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                ActivityStack.getInstance().finishAll();
                Application.getInstance().killApp();
            }
        });
        builder.create().show();
    }

    private boolean paused=false;
    @Override
    public void onResume() {
        super.onResume();

        // The page name NKKFg must match the onPageEnd and pageEnd calls in onPause so the two
        // analytics agents pair start and end.
        TCAgent.onPageStart(activityRef.get(),"NKKFg");
        PageAgent.pageStart("NKKFg");

        // Each register here is matched by the unregister in onPause, which keeps registrations
        // balanced across resume cycles.
        EventBus.getDefault().register(this);

        LogUtils.debug(NewKuaiKanFragment.class.getName(),"onResume");

        lastResumeTime =0;
        // A new watcher is built on each resume and stopped in onPause. Its enter and exit
        // callbacks become FullScreenEvent posts.
        fullScreenWatcher=new FullScreenWatcher(activityRef.get());
        fullScreenWatcher.setListener(new FullScreenWatcher.FullScreenListener() {
            @Override
            public void onFullScreenExit() {
                EventBus.getDefault().post(new FullScreenEvent(false));
            }

            @Override
            public void onFullScreenEnter() {
                EventBus.getDefault().post(new FullScreenEvent(true));
            }
        });
        navRightAnchor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The listener removes itself first so a fast second tap cannot start a second
                // search screen. onResume installs it again when the user comes back.
                v.setOnClickListener(null);
                if (activityRef.get() == null) {
                    return;
                }
                Animation animation = AnimationUtils.loadAnimation(activityRef.get(), R.anim.anim_alpha);
                v.setAnimation(animation);
                Intent intent = new Intent();
                intent.setClass(activityRef.get(), SearchActivity.class);
                activityRef.get().startActivity(intent);

            }
        });
        LocalBroadcastManager.getInstance(activityRef.get()).registerReceiver(fullScreenReceiver,filter);
        NetReceiver.registerCallback(this);
        // The request runs on every resume, so the tabs are rebuilt each time the fragment
        // returns.
        requestTabConfigures();//获取配置信息，并加载视图
        // Selects the last tapped tab again; currentTab stays 0 until a tab is clicked.
        viewPager.setCurrentItem(currentTab);

    }

    @Override
    public void onPause() {
        // Reverses the onResume registrations in the same groups: analytics, EventBus, the
        // broadcast receiver, the full-screen watcher and the network callback.
        super.onPause();
        TCAgent.onPageEnd(activityRef.get(), "NKKFg");
        PageAgent.pageEnd("NKKFg");
        EventBus.getDefault().unregister(this);
        LogUtils.debug(NewKuaiKanFragment.class.getName(), "onPause");
        paused = true;
        LocalBroadcastManager.getInstance(activityRef.get()).unregisterReceiver(fullScreenReceiver);
        // Always non-null here, because onResume assigns it before any pause.
        fullScreenWatcher.stop();

        NetReceiver.unregisterCallback(this);


    }


    // Bodies of two characters or fewer are skipped, so "[]" or an empty string leaves the current
    // tabs unchanged.
    private void loadTabConfigures(@NonNull final String json){
        if(json.length()>2){
            new CallbackTask<Void,Void>(new TaskFunction<Void, Void>() {
                @Override
                public Void process(@Nullable Void... params) {
                    Gson g=new GsonBuilder().create();
                    // The TypeToken keeps the generic element type, so Gson builds TabConfigure
                    // objects rather than plain maps.
                    Type type = new TypeToken<List<TabConfigure>>() {}.getType();
                    List<TabConfigure> list=g.fromJson(json,type);
                    // The parsed list is stored on Application and update() is called on it, all
                    // on the thread pool. tabHandler later reads the configuration back from the
                    // database.
                    Application.getInstance().setTabConfigure(list);
                    Application.getInstance().getTabConfigure().update();
                    return null;
                }
            }, new ResultCallback<Void>() {
                @Override
                public void onResult(@Nullable Void result) {
                    // Removing any pending message 0 first turns two quick results into a single
                    // rebuild.
                    tabHandler.removeMessages(0);
                    tabHandler.sendEmptyMessage(0);
                }
            }).executeOnExecutor(Application.getInstance().getThreadPool(),new Void[0]);
        }
    }

    @Override
    public void onDestroy() {
        LogUtils.debug(NewKuaiKanFragment.class.getName(), "onDestroy");
        super.onDestroy();
    }

    /**
     * Tab内容
      */
    public final Map<Integer, String> fragmentClasses = ImmutableMap.of(
            0, FirstVListFragment.class.getName(),
            1, SecondVListFragment.class.getName(),
            2, ThirdVListFragment.class.getName());

    // Set by onEvent: true while the main activity's current child is this fragment.
    private boolean tabActive = true;

    /**
     * 请求tab列表
      */
    private final void requestTabConfigures(){
        // Failures are only logged. The tabs keep whatever pages they already have.
        Application.getInstance().getWithCache(PostUrls.configuresAppUrl(), Application.getInstance().getAuthHeaders(), null, new ResponseCallback() {
            // The full body is logged and then handed to loadTabConfigures.
            @Override
            public void onSuccess(int statusCode, Header[] headers, @NonNull String response) {
                LogUtils.debug(response);
                loadTabConfigures(response);
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, @Nullable String response, Throwable throwable) {
                LogUtils.debug(NewKuaiKanFragment.class.getName(), "getConfigures error");
            }
            @Override
            public void onError(@NonNull String string) {
                LogUtils.debug(string);
                // A cached body arrives here and builds the pages as a fresh one does.
                loadTabConfigures(string);
            }
        });
    }

    private boolean busy=false;

    // Each listed state shows a short toast, and any other state shows nothing. The callback is
    // registered only between onResume and onPause.
    @Override
    public void onNetStateChanged(NetReceiver.NetState state) {
        switch (state) {
            case NET_4G:
                Toast.makeText(activityRef.get(), "当前网络切换到4G网络", Toast.LENGTH_SHORT).show();
                break;
            case NET_3G:
                Toast.makeText(activityRef.get(), "当前网络切换到3G网络", Toast.LENGTH_SHORT).show();
                break;
            case NET_2G:
                Toast.makeText(activityRef.get(), "当前网络切换到2G网络", Toast.LENGTH_SHORT).show();
                break;
            case NET_WIFI:
                Toast.makeText(activityRef.get(), "当前网络切换为wifi网络", Toast.LENGTH_SHORT).show();
                break;
            case NET_NO:
                Toast.makeText(activityRef.get(), "当前无可用网络", Toast.LENGTH_SHORT).show();
                break;
        }
    }

    // Written by the tab click listeners and read in onResume; it is not changed by page-change
    // callbacks.
    private int currentTab = 0;

    // Handles only events whose parent tag is the main activity. This fragment's own posts carry
    // its class name as the parent tag, so they fall through both branches and cause no loop.
    public void onEvent(ViewPagerSwitchEvent event) {
        if (event.ParentTag.equalsIgnoreCase("com.lorvotor.elementary.activity.NewTabMainActivity") && event.CurrentChildTag.equalsIgnoreCase(NewKuaiKanFragment.class.getName())) {
            tabActive = true;
            // When the main activity switches to this fragment, it rebroadcasts the class of its
            // current page, for example SecondVListFragment when item 1 is showing.
            EventBus.getDefault().post(new ViewPagerSwitchEvent(NewKuaiKanFragment.class.getName(), fragmentClasses.get(viewPager.getCurrentItem())));
        } else if (event.ParentTag.equalsIgnoreCase("com.lorvotor.elementary.activity.NewTabMainActivity") && !event.CurrentChildTag.equalsIgnoreCase(NewKuaiKanFragment.class.getName())) {
            tabActive = false;
            // When the main activity switches away, it broadcasts a sentinel child tag so no child
            // list treats itself as shown.
            EventBus.getDefault().post(new ViewPagerSwitchEvent(NewKuaiKanFragment.class.getName(), "com.lorvotor.elementary.ViewPager.Null"));
        }

    }
}
