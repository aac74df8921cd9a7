/*
 * Hosts the app's four-page main screen. A CustomViewPager with swiping turned off is driven only
 * by four tab views. Each tab's click handler moves the page, recolors the tab labels and posts a
 * ViewPagerSwitchEvent naming the target fragment. A back press either returns a landscape screen
 * to portrait or runs a two-press exit check, timed by a WeakHandler message. Between onResume and
 * onPause the activity is registered with EventBus and with a local broadcast receiver that
 * changes orientation on full-screen requests; ShareSDK is started in onCreate and stopped in
 * onDestroy.
 */
package com.lorvotor.elementary.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.d.a.b;
import com.lorvotor.elementary.R;
import com.lorvotor.elementary.adapter.FragmentTabAdapter;
import com.lorvotor.elementary.event.ViewPagerSwitchEvent;
import com.lorvotor.elementary.fragment.BaseContainerFragment;
import com.lorvotor.elementary.fragment.FollowListFragment2;
import com.lorvotor.elementary.fragment.TabContainerFragment;
import com.lorvotor.elementary.fragment.ThirdContainerFragment;
import com.lorvotor.elementary.utils.ActivityStack;
import com.lorvotor.elementary.utils.LogUtils;
import com.lorvotor.elementary.utils.WeakHandler;
import com.lorvotor.elementary.viewitems.CustomViewPager;
import com.tendcloud.tenddata.TCAgent;

import de.greenrobot.event.EventBus;

public class NewTabMainActivity extends FragmentActivity {

    private CustomViewPager viewPager;
    private Context context;
    /**
     * Set by the first back press and cleared by the handler message about 2 seconds later; a
     * second press while it is still true exits.
     */
    private boolean backPressedOnce;
    /**
     * The callback only clears backPressedOnce and does not look at the message's what value;
     * returning false leaves the message marked as not handled.
     */
    private final WeakHandler handler = new WeakHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            backPressedOnce = false;
            return false;
        }
    });
    /**
     * Must stay a final int with a constant initializer, because onCreateDialog uses it as a
     * switch case label.
     */
    private final int loadingDialogId = 1000;
    private boolean pendingFlag = false;
    /**
     * Created in onCreate but registered only while the activity is resumed, so it must exist
     * before the first onResume runs.
     */
    private FullScreenReceiver fullScreenReceiver;
    private IntentFilter fullScreenFilter;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.debug("com.lorvotor.elementary.activity.NewTabMainActivity", "onCreate");
        // Pushes this activity onto ActivityStack, which handleBackPress later calls finishUntil
        // on.
        ActivityStack.getInstance().push(this);
        context = this;
        ShareSDK.initSDK(context);
        // The second request replaces the first, so the activity starts with NOSENSOR, and
        // onBackPressed sees LANDSCAPE only after FullScreenReceiver asks for it.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        setContentView(R.layout.activity_new_tab_main);
        // Keeps the screen from turning off while this window is showing.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        viewPager = (CustomViewPager) findViewById(R.id.activity_new_tab_main_viewpager);
        final TextView biaoText1 = (TextView) findViewById(R.id.activity_new_tab_main_biao_txt_1);
        final TextView biaoText2 = (TextView) findViewById(R.id.activity_new_tab_main_biao_txt_2);
        final TextView biaoText3 = (TextView) findViewById(R.id.activity_new_tab_main_biao_txt_3);
        final TextView biaoText4 = (TextView) findViewById(R.id.activity_new_tab_main_biao_txt_4);
        final ImageView biaoImg1 = (ImageView) findViewById(R.id.activity_new_tab_main_biao_img_1);
        final ImageView biaoImg2 = (ImageView) findViewById(R.id.activity_new_tab_main_biao_img_2);
        final ImageView biaoImg3 = (ImageView) findViewById(R.id.activity_new_tab_main_biao_img_3);
        final ImageView biaoImg4 = (ImageView) findViewById(R.id.activity_new_tab_main_biao_img_4);
        final View biao1 = findViewById(R.id.activity_new_tab_main_biao_1);
        final View biao2 = findViewById(R.id.activity_new_tab_main_biao_2);
        final View biao3 = findViewById(R.id.activity_new_tab_main_biao_3);
        final View biao4 = findViewById(R.id.activity_new_tab_main_biao_4);

        // Pages are added in tab order, so page index n-1 belongs to tab n; the click listeners
        // below depend on that order.
        FragmentTabAdapter adapter = new FragmentTabAdapter(this, viewPager);
        Bundle args1 = new Bundle();
        Bundle args2 = new Bundle();
        Bundle args3 = new Bundle();
        Bundle args4 = new Bundle();
        adapter.addPage(FollowListFragment2.class, args1);
        adapter.addPage(BaseContainerFragment.class, args2);
        adapter.addPage(ThirdContainerFragment.class, args3);
        adapter.addPage(TabContainerFragment.class, args4);
        // With swiping off, the page changes only through the tab listeners, which keep the tab
        // highlight in step with the page.
        viewPager.setPagingEnabled(false);
        // Starts on page 1, the second tab, and highlights tab 2 to match; the other tabs keep
        // their layout state.
        viewPager.setCurrentItem(1);
        biaoImg2.setSelected(true);
        biaoText2.setTextColor(context.getResources().getColor(R.color.head_bar_red));

        // Each tab listener follows the same steps: it disables its own tab so repeated taps do
        // nothing, re-enables the other three, highlights only its own icon and label, switches
        // the page, then posts which fragment is now shown. Tab 1 shows page 0.
        biao1.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                biao1.setEnabled(false);
                biao2.setEnabled(true);
                biao3.setEnabled(true);
                biao4.setEnabled(true);
                biaoImg1.setSelected(true);
                biaoText1.setTextColor(getResources().getColor(R.color.head_bar_red));
                biaoImg2.setSelected(false);
                biaoText2.setTextColor(getResources().getColor(R.color.new_tab_main_tab_label));
                biaoImg3.setSelected(false);
                biaoText3.setTextColor(getResources().getColor(R.color.new_tab_main_tab_label));
                biaoImg4.setSelected(false);
                biaoText4.setTextColor(getResources().getColor(R.color.new_tab_main_tab_label));
                viewPager.setCurrentItem(0);
                // The sender and target are given as plain class-name strings, not class
                // references, so renaming those classes does not update them here.
                EventBus.getDefault().post(new ViewPagerSwitchEvent("com.lorvotor.elementary.activity.NewTabMainActivity",
                        "com.lorvotor.elementary.fragment.FollowListFragment"));
            }
        });

        // Tab 2 shows page 1, the page selected at startup.
        biao2.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                biao1.setEnabled(true);
                biao2.setEnabled(false);
                biao3.setEnabled(true);
                biao4.setEnabled(true);
                biaoImg1.setSelected(false);
                biaoText1.setTextColor(getResources().getColor(R.color.new_tab_main_tab_label));
                biaoImg2.setSelected(true);
                biaoText2.setTextColor(getResources().getColor(R.color.head_bar_red));
                biaoImg3.setSelected(false);
                biaoText3.setTextColor(getResources().getColor(R.color.new_tab_main_tab_label));
                biaoImg4.setSelected(false);
                biaoText4.setTextColor(getResources().getColor(R.color.new_tab_main_tab_label));
                viewPager.setCurrentItem(1);
                EventBus.getDefault().post(new ViewPagerSwitchEvent("com.lorvotor.elementary.activity.NewTabMainActivity",
                        "com.lorvotor.elementary.fragment.kuaikan.NewKuaiKanFragment"));
            }
        });

        // Tab 3 shows page 2.
        biao3.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                biao1.setEnabled(true);
                biao2.setEnabled(true);
                biao3.setEnabled(false);
                biao4.setEnabled(true);
                biaoImg1.setSelected(false);
                biaoText1.setTextColor(getResources().getColor(R.color.new_tab_main_tab_label));
                biaoImg2.setSelected(false);
                biaoText2.setTextColor(getResources().getColor(R.color.new_tab_main_tab_label));
                biaoImg3.setSelected(true);
                biaoText3.setTextColor(getResources().getColor(R.color.head_bar_red));
                biaoImg4.setSelected(false);
                biaoText4.setTextColor(getResources().getColor(R.color.new_tab_main_tab_label));
                viewPager.setCurrentItem(2);
                EventBus.getDefault().post(new ViewPagerSwitchEvent("com.lorvotor.elementary.activity.NewTabMainActivity",
                        "com.lorvotor.elementary.fragment.DiscoverFragment"));
            }
        });

        // Tab 4 shows page 3, the last page added to the adapter.
        biao4.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                biao1.setEnabled(true);
                biao2.setEnabled(true);
                biao3.setEnabled(true);
                biao4.setEnabled(false);
                biaoImg1.setSelected(false);
                biaoText1.setTextColor(getResources().getColor(R.color.new_tab_main_tab_label));
                biaoImg2.setSelected(false);
                biaoText2.setTextColor(getResources().getColor(R.color.new_tab_main_tab_label));
                biaoImg3.setSelected(false);
                biaoText3.setTextColor(getResources().getColor(R.color.new_tab_main_tab_label));
                biaoImg4.setSelected(true);
                biaoText4.setTextColor(getResources().getColor(R.color.head_bar_red));
                viewPager.setCurrentItem(3);
                EventBus.getDefault().post(new ViewPagerSwitchEvent("com.lorvotor.elementary.activity.NewTabMainActivity",
                        "com.lorvotor.elementary.fragment.AccountFragment"));
            }
        });
        //注册接收广播
        fullScreenFilter = new IntentFilter("com.lorvotor.elementary.activity.NewTabMainActivityFULLORNOT");
        // The filter and this receiver are paired up in onResume, so only broadcasts with this
        // exact action reach FullScreenReceiver.
        fullScreenReceiver = new FullScreenReceiver();
    }
    /**
     * Two-step exit. The first press shows a toast meaning "press again to exit" and schedules the
     * handler to clear the flag after 2000 ms. A press inside that window starts the home screen,
     * then calls ActivityStack.finishUntil with FirstSplashActivity.
     */
    private void handleBackPress() {
        if (!backPressedOnce) {
            backPressedOnce = true;
            Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
            handler.sendEmptyMessageDelayed(0, 2000L);
        }
        else {
            Intent home = new Intent(Intent.ACTION_MAIN);
            home.addCategory(Intent.CATEGORY_HOME);
            startActivity(home);
            ActivityStack.getInstance().finishUntil(FirstSplashActivity.class);
        }
    }

    @Override
    public void onBackPressed() {
        // Compares the requested orientation, not the current display, so only a LANDSCAPE request
        // from FullScreenReceiver turns a back press into a return to portrait instead of the exit
        // check.
        if (this.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            handleBackPress();
        }
    }

    /**
     * Carries a single int value to EventBus subscribers such as onEvent below.
     */
    public static class DialogEvent {
        public int value;

        public DialogEvent(int value) {
            this.value = value;
        }
    }

    @Override
    protected Dialog onCreateDialog(int i) {
        Dialog dialog = null;

        switch (i) {
            case loadingDialogId:
                dialog = new Dialog(this, android.R.style.Theme_Translucent);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.component_loading);
                // Back cannot dismiss this dialog, so it stays until code dismisses it.
                dialog.setCancelable(false);
                break;
        }

        return dialog;
    }

    @Override
    public void onResume(){
        super.onResume();
        LogUtils.debug("com.lorvotor.elementary.activity.NewTabMainActivity", "onResume");
        b.b(this);
        TCAgent.onResume(this);
        // Paired with the unregister in onPause, so events and full-screen broadcasts reach this
        // activity only while it is resumed.
        EventBus.getDefault().register(this);
        //注册接收全屏切换的广播
        LocalBroadcastManager.getInstance(context).registerReceiver(fullScreenReceiver, fullScreenFilter);
    }

    @Override
    public void onPause(){
        super.onPause();
        b.a(this);
        TCAgent.onPause(this);
        EventBus.getDefault().unregister(this);
        //在Pause的时候注销全屏切换广播的接收
        LocalBroadcastManager.getInstance(context).unregisterReceiver(fullScreenReceiver);
    }

    /**
     * EventBus calls this for each posted DialogEvent while the activity is registered; the body
     * takes no action.
     */
    public void onEvent(DialogEvent event) {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LogUtils.debug("com.lorvotor.elementary.activity.NewTabMainActivity", "onConfigurationChanged");
    }


    @Override
    public void onDestroy() {
        // Stops the ShareSDK session started in onCreate before the activity is torn down.
        ShareSDK.stopSDK();
        super.onDestroy();
    }

    /**
     * 根据全屏广播切换横竖屏
     */
    private class FullScreenReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The log text ends with a method name read from a fixed depth of the current thread's
            // stack trace.
            LogUtils.debug("com.lorvotor.elementary.activity.NewTabMainActivity", "FullScreenReceiver" + Thread.currentThread().getStackTrace()[2].getMethodName());
            // An extra of 1 requests landscape and 0 requests portrait; a missing extra reads as
            // -1 and, like any other value, leaves orientation unchanged.
            if (intent.getIntExtra("FULLSCREEN_INTENT", -1) == 1)
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            else if (intent.getIntExtra("FULLSCREEN_INTENT", -1) == 0)
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }
}
