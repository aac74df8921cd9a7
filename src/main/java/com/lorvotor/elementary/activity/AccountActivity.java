/*
 * Shows the signed-in account's profile and settings screen: it fills name, gender icon, signature
 * and avatar from the application session, keeps two notification switches in step with shared
 * preferences, and shows the size of the image cache folder. Views are found once in onCreate, but
 * click and switch listeners are attached in each onResume, so tap handlers that remove themselves
 * come back when the screen returns. A handler loop refreshes the cache size every 500 ms between
 * onResume and onPause. Over the same span, a FileObserver watches that folder for deletions.
 */
package com.lorvotor.elementary.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.FileObserver;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.activeandroid.query.Select;
import com.lorvotor.elementary.R;
import com.lorvotor.elementary.api.AppConfig;
import com.lorvotor.elementary.jpush.JPushService;
import com.lorvotor.elementary.model.Serie;
import com.lorvotor.elementary.utils.SharedPrefsUtils;
import com.lorvotor.elementary.utils.file.CacheCleaner;
import com.lorvotor.elementary.utils.file.FileSizeUtils;
import com.lorvotor.elementary.utils.LogUtils;
import com.lorvotor.elementary.utils.WeakHandler;
import com.lorvotor.elementary.utils.StringUtil;
import com.kyleduo.switchbutton.SwitchButton;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.tendcloud.tenddata.TCAgent;

import java.io.File;

public class AccountActivity extends FragmentActivity {
    private View lorvotorView;
    private View settingView;
    private ImageView genderView;
    private TextView nameView;
    private TextView descView;
    /**
     * Colors the signature view had in the layout, saved before any placeholder gray is applied,
     * so a real signature can switch back to them.
     */
    private ColorStateList descDefaultColors;
    private TextView cacheSizeView;
    private ImageView avatarView;
    private View editButton;
    private View leftNavButton;
    private View clearCacheView;
    private SwitchButton netSwitch;
    private SwitchButton pushSwitch;
    private Context context;
    /**
     * True only between onResume and onPause; the handler reads it to decide whether to schedule
     * the next cache size refresh.
     */
    private boolean resumed;
    /**
     * elapsedRealtime of the last accepted clear-cache tap; reset to 0 on each resume so the first
     * tap after it is accepted.
     */
    private long lastClickTime;
    private File imageCacheDir;
    private FileObserver imageCacheObserver;
    private String imageCachePath;
    private final int reloadDirsWhat = 19;
    private final int dirSizeWhat = 20;
    /**
     * Runs the cache size refresh for dirSizeWhat; other codes fall to the empty default branch.
     * Returning false lets the message go on to the handler's own handling, as Handler.Callback
     * defines.
     */
    private WeakHandler handler = new WeakHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
            case dirSizeWhat: {
                cacheSizeView.setText(FileSizeUtils.formatSize(FileSizeUtils.getDirSize(imageCacheDir)));
                // removeMessages keeps at most one refresh pending, so a send from onResume does
                // not start a second loop. Example: resume at t=0 refreshes at once, then at 500,
                // 1000 and so on; after onPause clears resumed, a refresh already queued still
                // runs once and ends the loop by not posting again.
                if (resumed) {
                    handler.removeMessages(dirSizeWhat);
                    handler.sendEmptyMessageDelayed(dirSizeWhat, 500);
                }
                break;
            }
            default: {
                break;
            }
            }
            return false;
        }
    });

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = this;
        resumed = false;
        setContentView(R.layout.activity_account);

        avatarView = (ImageView)findViewById(R.id.activity_account_avatar);
        genderView = (ImageView)findViewById(R.id.activity_account_gender_pic);
        nameView = (TextView)findViewById(R.id.activity_account_name);
        descView = (TextView)findViewById(R.id.activity_account_desc);
        descDefaultColors = descView.getTextColors();
        netSwitch = (SwitchButton)findViewById(R.id.activity_account_slideswitch_net);
        pushSwitch = (SwitchButton)findViewById(R.id.activity_account_slideswitch_tuisong);
        clearCacheView = findViewById(R.id.activity_account_clear_cache);
        lorvotorView = findViewById(R.id.activity_account_lorvotor);
        cacheSizeView = (TextView)findViewById(R.id.activity_account_cache_dirsize);
        leftNavButton = findViewById(R.id.activity_account_left_nav_button);
        editButton = findViewById(R.id.activity_account_enter_edit_btn);
        // Filled here and again in every onResume, so session changes made while another screen
        // was in front appear on return.
        refreshUserInfo();
        settingView=findViewById(R.id.account_activity_setting);
        // Only the stored value 2 turns a switch on; 1, or whatever getInt yields for a missing
        // key, leaves it off. The switches are set before their listeners exist (those come in
        // onResume), so this setup writes nothing back to preferences.
        if (SharedPrefsUtils.getInt(this,"TWOG_THREEG_FOURG_NOTIFICATION")==2){
            netSwitch.setChecked(true);
        }else {
            netSwitch.setChecked(false);
        }
        if (SharedPrefsUtils.getInt(this,"ACCEPT_TUISONG")==2){
            pushSwitch.setChecked(true);
        }else {
            pushSwitch.setChecked(false);
        }
        // The size label is filled once here so it shows a value before the first handler refresh.
        imageCachePath = AppConfig.workDirs.get("WORK_DIR_IMG_CACHE");
        imageCacheDir = new File(imageCachePath);
        cacheSizeView.setText(FileSizeUtils.formatSize(FileSizeUtils.getDirSize(imageCacheDir)));

        // Watches only from onResume to onPause. onEvent runs on the observer's own thread, so it
        // only posts a message; removing a queued reloadDirsWhat first folds a burst of deletions
        // into one pending message.
        imageCacheObserver = new FileObserver(imageCachePath) {
            @Override
            public void onEvent(int event, String path) {
                switch (event) {
                case FileObserver.DELETE: {
                     handler.removeMessages(reloadDirsWhat);
                     handler.sendEmptyMessage(reloadDirsWhat);
                     break;
                }
                default: {
                    break;
                }
                }

            }
        };
    }

    /**
     * Does nothing when no account is signed in. The gender icon is chosen by the hash code of the
     * gender string against the two labelled cases; a gender matching neither hides the icon with
     * INVISIBLE, which keeps its space, while a null gender leaves the icon as it was.
     */
    @SuppressWarnings("deprecation")
    private void refreshUserInfo() {
        if (Application.getInstance().getSession().account != null) {
            if (Application.getInstance().getSession().account.gender != null) {
                genderView.setVisibility(View.VISIBLE);
                switch (Application.getInstance().getSession().account.gender.hashCode()) {
                case 22899: { // 女
                    genderView.setImageResource(R.drawable.account_index_icon_female);
                    break;
                }
                case 30007: { // 男
                    genderView.setImageResource(R.drawable.account_index_icon_male);
                    break;
                }
                default: {
                    genderView.setVisibility(View.INVISIBLE);
                    break;
                }
                }
            }
            nameView.setText(Application.getInstance().getSession().account.name);
            if(Application.getInstance().getSession().account!=null){
                // A null signature, or one that StringUtil.cleanString reduces to empty text,
                // shows the placeholder in gray; otherwise the stored signature, not the cleaned
                // form, is shown with the layout's original colors.
                if (Application.getInstance().getSession().account.autograph == null) {
                    descView.setText("没有个人签名");
                    descView.setTextColor(this.getResources().getColor(R.color.wenzi_font_color_9));
                } else if (!TextUtils.isEmpty(StringUtil.cleanString(Application.getInstance().getSession().account.autograph))) {
                    descView.setText(Application.getInstance().getSession().account.autograph);
                    descView.setTextColor(descDefaultColors);
                } else {
                    descView.setText("没有个人签名");
                    descView.setTextColor(this.getResources().getColor(R.color.wenzi_font_color_9));
                }
            }

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshUserInfo();
        com.d.a.b.b(this);
        TCAgent.onResume(this);
        this.resumed = true;
        lastClickTime = 0;

        // Each click listener below removes itself before acting, so quick repeated taps cannot
        // fire it twice; because they are attached here, each returns the next time the screen
        // resumes.
        leftNavButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                v.setOnClickListener(null);
                AccountActivity.this.onBackPressed();
            }
        });

        // Drops any refresh still queued and runs one now; resumed is already true, so this starts
        // the 500 ms loop.
        handler.removeMessages(dirSizeWhat);
        handler.sendEmptyMessage(dirSizeWhat);

        settingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setOnClickListener(null);
                Intent intent = new Intent();
                intent.setClass(AccountActivity.this, SettingActivity.class);
                startActivity(intent);


            }
        });
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                v.setOnClickListener(null);
                Intent intent = new Intent();
                intent.setClass(AccountActivity.this, AccountEditActivity.class);
                startActivity(intent);
            }
        });

        // Paired with stopWatching in onPause.
        imageCacheObserver.startWatching();

        if (Application.getInstance().getSession().account!=null) {
            // Asks the account for its avatar at size 150. The listener shows the default picture
            // when loading starts, fails or is cancelled; onLoadingComplete stays empty because
            // displayImage itself puts the loaded bitmap into avatarView.
            String uriString = Application.getInstance().getSession().account.getAvatar(150);
            LogUtils.debug("AccountActivity",uriString);
            ImageLoader.getInstance().displayImage(uriString, avatarView, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    avatarView.setImageResource(R.drawable.yonghu_moren_touxiang);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    avatarView.setImageResource(R.drawable.yonghu_moren_touxiang);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    avatarView.setImageResource(R.drawable.yonghu_moren_touxiang);
                }
            });
        }
        lorvotorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setOnClickListener(null);
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // Looks up the Serie row whose _id is 223 on the UI thread. With no such row
                // nothing starts, and since the listener is already removed, the view stays inert
                // until the next onResume.
                Serie serie = new Select().from(Serie.class).where("_id = 223")
                        .executeSingle();
                if (serie != null) {
                    bundle.putParcelable("KEY_4_SERIE", serie);
                    intent.putExtra("BUNDLE_WITH_SERIE_ONLY", bundle);
                    intent.setClass(context, FeedFlowActivity.class);
                    context.startActivity(intent);
                }
            }
        });
        //非wifi环境是否接收通知
        netSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Writes 2 for on and 1 for off, the encoding onCreate reads back.
                if (isChecked) {
                    SharedPrefsUtils.putInt(context, "TWOG_THREEG_FOURG_NOTIFICATION", 2);
                } else {
                    SharedPrefsUtils.putInt(context, "TWOG_THREEG_FOURG_NOTIFICATION", 1);
                }
            }
        });
        //是否接收推送
        pushSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Writes 2, reads it back through the application context and starts JPushService
                // only when that read returns 2; turning the switch off writes 1 and stops the
                // service.
                if (isChecked) {
                    SharedPrefsUtils.putInt(context, "ACCEPT_TUISONG", 2);
                    SharedPrefsUtils.getString(AccountActivity.this, "JPUSH_TAG");
                    if (SharedPrefsUtils.getInt(Application.getInstance().getApplicationContext(), "ACCEPT_TUISONG") == 2) {
                        Intent intent = new Intent(AccountActivity.this.getApplicationContext(), JPushService.class);
                        startService(intent);
                    }

                } else {
                    SharedPrefsUtils.putInt(context, "ACCEPT_TUISONG", 1);
                    Intent intent = new Intent(AccountActivity.this.getApplicationContext(), JPushService.class);//关闭推送服务，不再接收推送
                    stopService(intent);
                }
            }

        });
        clearCacheView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ignore repeated taps within 500 ms
                if (SystemClock.elapsedRealtime() - lastClickTime >= 500) {
                    lastClickTime = SystemClock.elapsedRealtime();

                    CacheCleaner.clean(imageCachePath);
                }
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing resumed stops the refresh loop at its next message, and stopping the observer
        // means no deletion events arrive while the screen is not in front.
        com.d.a.b.a(this);
        TCAgent.onPause(this);
        imageCacheObserver.stopWatching();
        resumed = false;
    }
}
