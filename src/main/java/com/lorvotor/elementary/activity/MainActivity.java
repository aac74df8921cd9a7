/*
 * Runs the main screen: a ViewPager with two tab fragments, plus a left drawer that shows the
 * account header, personal counts, message indicators and a play-history list. Personal data is
 * fetched over HTTP into the shared personalData and playHistoryList fields, and
 * refreshPersonalData then pushes those fields into the drawer. Login state is read fresh from
 * Application's account info each time it is needed. The login screen (request 33) and the
 * settings screen (request 16) report back through onActivityResult, which refreshes or clears the
 * drawer. onCreate's order matters: bindViews fills every view field the other steps use, and
 * setupListeners attaches callbacks to the fragments that setupPagers creates.
 */
package com.lorvotor.elementary.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvotor.elementary.R;
import com.lorvotor.elementary.api.ApiUrls;
import com.lorvotor.elementary.api.ApiEndpoints;
import com.lorvotor.elementary.adapter.MainPagerAdapter;
import com.lorvotor.elementary.adapter.PlayHistoryAdapter;
import com.lorvotor.elementary.callback.RefreshCallback;
import com.lorvotor.elementary.entity.AccountInfoModel;
import com.lorvotor.elementary.entity.PersonalDataModel;
import com.lorvotor.elementary.entity.PlayHistory;
import com.lorvotor.elementary.fragment.DiscoveryFragment;
import com.lorvotor.elementary.fragment.SeriesFragment;
import com.lorvotor.elementary.utils.SharedPrefsUtils;
import com.lorvotor.elementary.utils.HttpUtils;
import com.lorvotor.elementary.utils.LogUtils;
import com.lorvotor.elementary.view.RecyclerTabLayout;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.okhttp.Request;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 发现界面
 */
public class MainActivity extends AppCompatActivity {

    //基本控件
    private Context context;
    /**
     * Left drawer; slideButton opens it when closed and closes it when open.
     */
    private DrawerLayout drawerLayout;
    /**
     * Its icon switches between the plain drawable and the has-message drawable in
     * refreshPersonalData.
     */
    private ImageView slideButton;
    private RecyclerTabLayout tabLayout;
    private ViewPager viewPager;
    private MainPagerAdapter pagerAdapter;
    private DiscoveryFragment discoveryFragment;
    private SeriesFragment seriesFragment;

    //侧拉菜单上的控件
    private LinearLayout userInfoWrapper;
    private TextView userNameText;
    private ImageView avatarImage;
    private ImageView settingButton;
    private ImageView vipTag;
    /**
     * All three wrappers share personalDataClickListener, which maps each one to a fragment index.
     */
    private View clueWrapper, inferenceWrapper, rewardWrapper;
    /**
     * followNumText is the followed-series badge; it is hidden at zero and shows "..." from 100
     * up.
     */
    private TextView clueNumText, inferenceNumText, rewardNumText, followNumText;
    private ImageView messageDot;
    private LinearLayout messageContainer;
    private LinearLayout subscribeHistoryWrapper;
    private LinearLayout playHistoryWrapper;
    private ListView playHistoryListView;

    //核心数据
    private PersonalDataModel personalData;
    /**
     * Never reassigned after setupPagers creates it and hands it to historyAdapter; it is cleared
     * and refilled in place, and the adapter is notified afterwards.
     */
    private List<PlayHistory> playHistoryList;
    private PlayHistoryAdapter historyAdapter;

    /**
     * Requires login and redirects to the login screen otherwise. It puts PERSONAL_DATA_FRAGMENT
     * 1, 2 or 3 for the clue, inference or reward wrapper. A view with any other id would start
     * PersonalDataActivity without the extra.
     */
    private View.OnClickListener personalDataClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (checkLoggedIn(true)) {

                Intent intent = new Intent(MainActivity.this, PersonalDataActivity.class);
                switch (view.getId()) {
                    case R.id.ll_clue_wrapper:
                        intent.putExtra("PERSONAL_DATA_FRAGMENT", 1);
                        break;
                    case R.id.ll_inference_wrapper:
                        intent.putExtra("PERSONAL_DATA_FRAGMENT", 2);
                        break;
                    case R.id.ll_reward_wrapper:
                        intent.putExtra("PERSONAL_DATA_FRAGMENT", 3);
                        break;
                }
                startActivity(intent);
            }
        }
    };

    /**
     * Writes IS_ONCE_OPEN = false on every creation, then builds the screen. When logged in, this
     * sends two personal-data requests: one from setupPagers and one from refreshUserInfo.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        context = this;

        //SharedPreferences 中写入 IS_ONCE_OPEN = false
        SharedPrefsUtils.putBoolean(getApplicationContext(), "IS_ONCE_OPEN", false);

        bindViews();
        setupPagers();
        setupListeners();
        refreshUserInfo();
    }

    /**
     * After the per-request handling, any result while logged in reloads personal data, except
     * result 18. For example, if settings returns 18, the account is cleared, the drawer resets,
     * and the login check then fails. If login returns with an account set, the header is
     * refreshed and a fetch follows.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //16: 设置页返回
        if (requestCode == 16) {
            //18: 退出登录
            if (resultCode == 18) {
                // The account is cleared before refreshUserInfo so that refreshUserInfo takes its
                // logged-out branch, which nulls personalData and empties the history.
                Application.getInstance().setAccountInfo(null);
                refreshUserInfo();
            }
            //17: 去登录
            else if (resultCode == 17) {
                openLogin();
            }
        }
        //33: 登录页返回
        if (requestCode == 33) {
            refreshUserInfo();
        }
        // Passing false only tests login state and does not open the login screen.
        if (checkLoggedIn(false)) {
            if (resultCode != 18) {
                loadPersonalData();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Analytics session and page timing; onPause ends the same page name.
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart("发现页");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd("发现页");
    }

    private void bindViews() {
        drawerLayout = (DrawerLayout) findViewById(R.id.dl_left);
        slideButton = (ImageView) findViewById(R.id.iv_main_slide);

        viewPager = (ViewPager) findViewById(R.id.vp_activity_main);
        tabLayout = (RecyclerTabLayout) findViewById(R.id.rtl_tab);

        userInfoWrapper = (LinearLayout) findViewById(R.id.ll_user_info_wrapper);
        userNameText = (TextView) findViewById(R.id.tv_user_name);
        avatarImage = (ImageView) findViewById(R.id.iv_avatar);
        settingButton = (ImageView) findViewById(R.id.iv_setting_btn);
        vipTag = (ImageView) findViewById(R.id.iv_tag_v);
        messageDot = (ImageView) findViewById(R.id.iv_message_center_dot);
        clueWrapper = findViewById(R.id.ll_clue_wrapper);
        inferenceWrapper = findViewById(R.id.ll_inference_wrapper);
        rewardWrapper = findViewById(R.id.ll_reward_wrapper);
        clueNumText = (TextView) findViewById(R.id.tv_clue_num);
        inferenceNumText = (TextView) findViewById(R.id.tv_inference_num);
        rewardNumText = (TextView) findViewById(R.id.tv_reward_num);
        followNumText = (TextView) findViewById(R.id.tv_flow_num);
        messageContainer = (LinearLayout) findViewById(R.id.ll_message_container);

        playHistoryWrapper = (LinearLayout) findViewById(R.id.ll_play_history);
        subscribeHistoryWrapper = (LinearLayout) findViewById(R.id.ll_subscribe_history);
        playHistoryListView = (ListView) findViewById(R.id.lv_play_history_list);
    }

    /**
     * Only refreshes the header when logged in; the logged-out display is not reset here.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (Application.getInstance().getAccountInfo() != null) {
            refreshUserInfo();
        }
    }

    //刷新用户信息---头像 昵称
    private void refreshUserInfo() {

        // Reset first so that only a VIP account shows the tag again, which covers switching
        // accounts and logging out.
        vipTag.setVisibility(View.GONE);

        AccountInfoModel.AccountInfo user = Application.getInstance().getAccountInfo();
        if (user != null) {
            userNameText.setText(user.getName());
            ImageLoader.getInstance().displayImage(user.getAvater(), avatarImage);

            if (user.isVip()) {
                vipTag.setVisibility(View.VISIBLE);
            }

            //刷新个人数据
            loadPersonalData();
        } else {
            userNameText.setText("登陆Streamly");
            avatarImage.setImageResource(R.drawable.default_avatar);

            // Nulling personalData makes refreshPersonalData take its reset branch. The null
            // checks on the list and adapter cover a call made before setupPagers has created
            // them.
            personalData = null;
            if (playHistoryList != null) {
                playHistoryList.clear();
                if (historyAdapter != null) {
                    historyAdapter.notifyDataSetChanged();
                }
            }
            refreshPersonalData();
        }
    }

    //刷新侧拉菜单上的数据
    private void refreshPersonalData() {

        // Counts come from the last successful response. The empty branch resets the texts
        // and also hides the follow badge and message dot and restores the plain slide icon.
        if (personalData != null) {
            // The "" prefix turns the int into text; setText(int) would treat the number as a
            // string resource id.
            clueNumText.setText("" + personalData.getData().getClue_count());
            inferenceNumText.setText("" + personalData.getData().getInference_count());
            rewardNumText.setText("" + personalData.getData().getReward_count());
            int followNum = personalData.getData().getFollow_serie_count();
            if (followNum > 0) {
                followNumText.setVisibility(View.VISIBLE);
                // Worked values: 7 shows "7", 99 shows "99", and 100 or more shows "...".
                followNumText.setText(followNum < 100 ? "" + followNum : "...");
            } else {
                followNumText.setVisibility(View.GONE);
            }
            // The history list was already refilled by loadPersonalData before this method runs.
            historyAdapter.notifyDataSetChanged();

            //侧拉按钮新消息通知
            if (personalData.getData().getMsg_count() + personalData.getData().getFollow_serie_count() > 0) {
                // The sum decides the icon, so 0 messages with 3 followed series still shows the
                // has-message drawable.
                slideButton.setImageResource(R.drawable.menu_main_hasmsg);
            } else {
                slideButton.setImageResource(R.drawable.menu_activity_main);
            }

            //消息数
            if (personalData.getData().getMsg_count() > 0) {
                messageDot.setVisibility(View.VISIBLE);
            } else {
                messageDot.setVisibility(View.GONE);
            }
        } else {
            clueNumText.setText("0");
            inferenceNumText.setText("0");
            rewardNumText.setText("0");
            followNumText.setText("0");
            followNumText.setVisibility(View.GONE);
            messageDot.setVisibility(View.GONE);
            slideButton.setImageResource(R.drawable.menu_activity_main);
        }
    }

    /**
     * Tabs appear in the order added: discovery first, then series. The method ends with a
     * personal-data request that is sent whether or not the user is logged in.
     */
    private void setupPagers() {
        playHistoryList = new ArrayList<>();
        pagerAdapter = new MainPagerAdapter(getSupportFragmentManager());
        seriesFragment = new SeriesFragment();
        discoveryFragment = new DiscoveryFragment();

        pagerAdapter.addFragment(discoveryFragment, "发现");
        pagerAdapter.addFragment(seriesFragment, "更多");

        viewPager.setAdapter(pagerAdapter);
        // The tab layout is bound only after the pager has its adapter.
        tabLayout.setUpWithViewPager(viewPager);

        historyAdapter = new PlayHistoryAdapter(context, playHistoryList);
        playHistoryListView.setAdapter(historyAdapter);

        //拉取个人数据
        loadPersonalData();
    }

    private void loadPersonalData() {
        // GET with no params. The a(Request, Exception) override is empty, so nothing changes
        // through it. The a(PersonalDataModel) override replaces personalData, refills the history
        // in place, then redraws the drawer.
        HttpUtils.get(ApiUrls.getPersonalDataUrl(), null, new com.zhy.http.okhttp.a.a<PersonalDataModel>() {

            @Override
            public void a(Request request, Exception e) {
            }

            @Override
            public void a(PersonalDataModel response) {
                personalData = response;
                playHistoryList.clear();
                playHistoryList.addAll(response.getData().getHistory());
                refreshPersonalData();

                LogUtils.d("Q_M:", response.toString());
            }
        });
    }

    private void setupListeners() {
        // Both fragments' refresh callbacks reload personal data only while an account is present.
        discoveryFragment.setRefreshCallback(new RefreshCallback() {
            @Override public void onRefresh() {
                if (Application.getInstance().getAccountInfo() != null) {
                    loadPersonalData();
                }
            }
        });
        seriesFragment.setRefreshListener(new RefreshCallback() {
            @Override public void onRefresh() {
                if (Application.getInstance().getAccountInfo() != null) {
                    loadPersonalData();
                }
            }
        });

        slideButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!drawerLayout.isDrawerOpen(Gravity.LEFT)) {
                    drawerLayout.openDrawer(Gravity.LEFT);
                } else {
                    drawerLayout.closeDrawer(Gravity.LEFT);
                }
            }
        });

        // The header opens login when logged out and the profile editor otherwise.
        userInfoWrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Application.getInstance().getAccountInfo() == null) {
                    openLogin();
                } else {
                    startActivity(new Intent(context, UpdateUserInfoActivity.class));
                }
            }
        });

        settingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent settingIntent = new Intent(context, SettingActivity.class);
                // Request code 16 is matched in onActivityResult to handle logout (18) or
                // go-to-login (17).
                startActivityForResult(settingIntent, 16);
            }
        });

        messageContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkLoggedIn(true)) {

                    Intent intent = new Intent(context, MessageDetailActivity.class);
                    startActivity(intent);
                }
            }
        });

        subscribeHistoryWrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkLoggedIn(true)) {

                    // Posts type "3" to the mark-read endpoint and starts SubscribeHistoryActivity
                    // straight away, without waiting for the response; the response is only
                    // logged.
                    HashMap<String, String> options = new HashMap<>();
                    options.put("type", "3");
                    HttpUtils.post(ApiEndpoints.getMarkMessageReadUrl(), options, new com.zhy.http.okhttp.a.a<String>() {
                        @Override
                        public void a(Request request, Exception e) {

                        }

                        @Override
                        public void a(String response) {
                            LogUtils.d("qzx", response);
                        }
                    });

                    Intent intent = new Intent(context, SubscribeHistoryActivity.class);
                    startActivity(intent);
                }
            }
        });

        clueWrapper.setOnClickListener(personalDataClickListener);
        inferenceWrapper.setOnClickListener(personalDataClickListener);
        rewardWrapper.setOnClickListener(personalDataClickListener);

        // Play history, like the message center and the three count wrappers, is gated by
        // checkLoggedIn(true).
        playHistoryWrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkLoggedIn(true)) {

                    Intent intent = new Intent(context, PlayHistoryActivity.class);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Returns whether account info exists. When shouldJump is true and there is no account, it
     * also opens the login screen.
     */
    private boolean checkLoggedIn(boolean shouldJump) {
        if (Application.getInstance().getAccountInfo() == null) {
            if (shouldJump) {
                openLogin();
            }
            return false;
        }
        return true;
    }

    private void openLogin() {
        Intent loginIntent = new Intent(context, LoginActivity.class);
        // Request code 33 makes the return from login refresh the header in onActivityResult.
        startActivityForResult(loginIntent, 33);
    }
}
