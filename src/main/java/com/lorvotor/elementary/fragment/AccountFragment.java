/*
 * Shows the signed-in account's avatar, gender, name and signature, two preference switches, and
 * the image-cache size with a button that clears the cache. Views are found in onCreateView.
 * Listeners, account data, EventBus registration and the cache size are applied again in each
 * onResume and torn down in onPause. Clearing runs ClearCacheTask in the background, while a
 * FileObserver on the cache directory and message 20 update the size label. The observer and the
 * task both report through uiHandler, which turns their messages into view changes; the clear
 * button stays disabled from the click until message 19 or 21 arrives.
 */
package com.lorvotor.elementary.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.FileObserver;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvotor.elementary.R;
import com.lorvotor.elementary.api.AppConfig;
import com.lorvotor.elementary.activity.AccountBindActivity;
import com.lorvotor.elementary.activity.AccountEditActivity;
import com.lorvotor.elementary.activity.Application;
import com.lorvotor.elementary.activity.NewFeedFlowActivity;
import com.lorvotor.elementary.activity.NewTabMainActivity;
import com.lorvotor.elementary.activity.SettingActivity;
import com.lorvotor.elementary.event.ViewPagerSwitchEvent;
import com.lorvotor.elementary.jpush.JPushService;
import com.lorvotor.elementary.utils.LogUtils;
import com.lorvotor.elementary.utils.SharedPrefsUtils;
import com.lorvotor.elementary.utils.StringUtil;
import com.lorvotor.elementary.utils.WeakHandler;
import com.lorvotor.elementary.utils.file.CacheCleaner;
import com.lorvotor.elementary.utils.file.FileSizeUtils;
import com.lorvotor.elementary.utils.task.MyAsyncTask;
import com.google.common.base.Strings;
import com.kyleduo.switchbutton.SwitchButton;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.tendcloud.tenddata.TCAgent;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.lang.ref.WeakReference;

public class AccountFragment extends Fragment {

    /**
     * Held weakly so this fragment's listeners and handler do not keep the activity reachable;
     * get() returns null once it has been collected.
     */
    private WeakReference<Context> contextRef;
    private ImageView avatarImage;
    private ImageView genderPic;
    private TextView nameText;
    private TextView descText;
    /**
     * Captured before refreshUserInfo recolours descText, so a real signature can be shown in the
     * layout's own colours after the grey placeholder was used.
     */
    private ColorStateList descDefaultColors;
    private SwitchButton netSwitch;
    private SwitchButton pushSwitch;
    private View clearCacheView;
    private TextView cacheSizeText;
    private View lorvotorView;
    /**
     * Created in onCreateView but started only by a clear click; it reports deletions from then
     * until the next onPause or a pager switch away from this page.
     */
    private FileObserver cacheObserver;
    private View settingView;
    private View editView;

    private File imageCacheDir;
    private String imageCachePath;
    /**
     * How many further delayed refreshes message 20 may still schedule; each clear click resets it
     * to 3.
     */
    private int remainingRefreshes = 3;
    /**
     * elapsedRealtime of the last accepted clear click, used for the 500 ms debounce; zeroed in
     * each onResume.
     */
    private long lastClickTime;

    /**
     * Message codes. 19 means the cache dir was seen empty after a delete, or the cleaning ended.
     * 20 refreshes the shown cache size. 21 re-enables the button, dismisses the dialog and shows
     * the clearing-error toast.
     */
    private final WeakHandler uiHandler = new WeakHandler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 19:
                    clearCacheView.setEnabled(true);
                    EventBus.getDefault().post(new NewTabMainActivity.DialogEvent(0));
                    break;
                case 20:
                    // The directory size is recomputed on every message, so the label follows
                    // files as they disappear.
                    cacheSizeText.setText(FileSizeUtils.formatSize(FileSizeUtils.getDirSize(imageCacheDir)));
                    // This is a self-rescheduling loop. A click sets the count to 3 and sends 20
                    // at once, so the size is shown at 0, 1.5, 3 and 4.5 s (four updates) before
                    // the count reaches 0 and the chain stops. Calling removeMessages first leaves
                    // only one pending 20.
                    if (remainingRefreshes > 0) {
                        uiHandler.removeMessages(20);
                        uiHandler.sendEmptyMessageDelayed(20, 1500);
                        --remainingRefreshes;
                    }
                    break;
                case 21:
                    clearCacheView.setEnabled(true);
                    EventBus.getDefault().post(new NewTabMainActivity.DialogEvent(0));
                    Toast.makeText(contextRef.get(), "缓存清理异常", Toast.LENGTH_SHORT).show();
                default:

            }
            return true;
        }
    });

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set here so that contextRef exists before onCreateView and onResume read it.
        contextRef = new WeakReference<>(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the fragment manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_account, null, false);
        avatarImage = (ImageView) view.findViewById(R.id.fragment_account_avatar);
        genderPic = (ImageView) view.findViewById(R.id.fragment_account_gender_pic);
        nameText = (TextView) view.findViewById(R.id.fragment_account_name);
        descText = (TextView) view.findViewById(R.id.fragment_account_desc);
        descDefaultColors = descText.getTextColors();
        netSwitch = (SwitchButton) view.findViewById(R.id.fragment_account_slideswitch_net);
        pushSwitch = (SwitchButton) view.findViewById(R.id.fragment_account_slideswitch_tuisong);
        clearCacheView = view.findViewById(R.id.fragment_account_clear_cache);
        lorvotorView = view.findViewById(R.id.fragment_account_lorvotor);
        cacheSizeText = (TextView) view.findViewById(R.id.fragment_account_cache_dirsize);
        editView = view.findViewById(R.id.fragment_account_enter_edit);
        settingView = view.findViewById(R.id.account_activity_setting);

        //设置开关默认状态
        if (SharedPrefsUtils.getInt(contextRef.get(), "TWOG_THREEG_FOURG_NOTIFICATION") == 2) {
            netSwitch.setChecked(true);
        } else {
            netSwitch.setChecked(false);
        }
        float density = contextRef.get().getResources().getDisplayMetrics().density;
        com.kyleduo.switchbutton.b.a(density);

        if (SharedPrefsUtils.getInt(contextRef.get(), "ACCEPT_TUISONG") == 2) {
            pushSwitch.setChecked(true);
        } else {
            pushSwitch.setChecked(false);
        }

        // Path shared by the size label, the observer and ClearCacheTask.
        imageCachePath = AppConfig.workDirs.get("WORK_DIR_IMG_CACHE");
        imageCacheDir = new File(imageCachePath);
        cacheObserver = new FileObserver(imageCachePath) {

            @Override
            public void onEvent(int event, String path) {
                switch (event) {
                    case FileObserver.DELETE:
                        // Only DELETE events matter. Once the directory lists no files, message 19
                        // re-enables the button, possibly before ClearCacheTask has returned.
                        if (imageCacheDir.listFiles().length == 0) {//该目录下没有文件
                            // Dropping any pending 19 first keeps a single queued copy when
                            // several deletes see the directory empty.
                            uiHandler.removeMessages(19);
                            uiHandler.sendEmptyMessage(19);
                        }
                        break;
                    default:
                }
            }
        };
        return view;
    }

    /**
     * Fills gender, name and signature from the session account; nothing is touched when there is
     * no account.
     */
    private void refreshUserInfo() {
        if (Application.getInstance().getSession().account != null) {
            if (Application.getInstance().getSession().account.gender != null) {
                genderPic.setVisibility(View.VISIBLE);
                // A one-character String's hashCode equals that character's code, so the two cases
                // match the genders named beside them. Any other value hides the icon but keeps
                // its space, and a null gender leaves the icon as it was.
                switch (Application.getInstance().getSession().account.gender.hashCode()) {
                    case 22899://女
                        genderPic.setImageResource(R.drawable.account_index_icon_female);
                        break;
                    case 30007://男
                        genderPic.setImageResource(R.drawable.account_index_icon_male);
                        break;
                    default:
                        genderPic.setVisibility(View.INVISIBLE);
                }
            }
            nameText.setText(Application.getInstance().getSession().account.name);

            if (Application.getInstance().getSession().account != null) {
                // A signature that is null, or empty after StringUtil.cleanString, shows the grey
                // placeholder. A non-empty one is shown in descDefaultColors, which undoes an
                // earlier grey.
                if (Application.getInstance().getSession().account.autograph == null) {
                    descText.setText("没有个人签名");
                    descText.setTextColor(getResources().getColor(R.color.wenzi_font_color_9));
                } else if (!Strings.isNullOrEmpty(StringUtil.cleanString(Application.getInstance().getSession().account.autograph))) {
                    descText.setText(Application.getInstance().getSession().account.autograph);
                    descText.setTextColor(descDefaultColors);
                } else {
                    descText.setText("没有个人签名");
                    descText.setTextColor(getResources().getColor(R.color.wenzi_font_color_9));
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause under the same page name.
        TCAgent.onPageStart(contextRef.get(), "AccountFg");
        com.d.a.b.a("AccountFg");
        refreshUserInfo();
        // Registered only while resumed, so onEvent(ViewPagerSwitchEvent) runs only between
        // onResume and onPause.
        EventBus.getDefault().register(this);
        // Resetting lets the first clear click after a resume pass, whenever the previous one
        // happened.
        lastClickTime = 0;
        cacheSizeText.setText(FileSizeUtils.formatSize(FileSizeUtils.getDirSize(imageCacheDir)));

        // Listeners are reattached on every resume because the setting, edit and lorvotor handlers
        // remove themselves on click to block a double launch. Coming back from the started
        // activity resumes this fragment and restores them.
        settingView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                v.setOnClickListener(null);
                Intent intent = new Intent();
                intent.setClass(contextRef.get(), SettingActivity.class);
                contextRef.get().startActivity(intent);
            }
        });

        editView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tourist accounts go to AccountBindActivity and keep the listener, so the tap can
                // repeat. Other accounts go to AccountEditActivity, and the listener is removed
                // until the next onResume.
                if (Application.getInstance().getSession().account.tourist) {
                    if (contextRef.get() != null) {
                        Intent intent = new Intent();
                        intent.setClass(contextRef.get(), AccountBindActivity.class);
                        contextRef.get().startActivity(intent);
                    }
                } else {
                    if (contextRef != null) {
                        v.setOnClickListener(null);
                        Intent intent = new Intent();
                        intent.setClass(contextRef.get(), AccountEditActivity.class);
                        contextRef.get().startActivity(intent);
                    }
                }
            }
        });

        if (Application.getInstance().getSession().account != null) {
            String avatarUrl = Application.getInstance().getSession().account.getAvatar(150);
            LogUtils.debug(AccountFragment.class.getName(), avatarUrl);
            // The default avatar is set as the view's background when loading starts, fails or is
            // cancelled; displayImage itself puts a loaded bitmap into avatarImage.
            ImageLoader.getInstance().displayImage(avatarUrl, avatarImage, new ImageLoadingListener() {

                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    //图片开始下载
                    if (contextRef.get() != null) {
                        view.setBackgroundResource(R.drawable.yonghu_moren_touxiang);
                    }

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    //图片下载失败
                    if (contextRef.get() != null) {
                        view.setBackgroundResource(R.drawable.yonghu_moren_touxiang);
                    }
                }

                @Override
                public void onLoadingComplete(String avatarUrl, View view, Bitmap loadedImage) {

                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    if (contextRef.get() != null) {
                        view.setBackgroundResource(R.drawable.yonghu_moren_touxiang);
                    }
                }
            });
        }

        lorvotorView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                v.setOnClickListener(null);
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                if (contextRef.get() != null) {
                    // The fixed serie id is wrapped in a nested bundle under
                    // BUNDLE_WITH_SERIE_ID_ONLY for NewFeedFlowActivity.
                    bundle.putInt("KEY_4_SERIE_ID", 223);
                    intent.putExtra("BUNDLE_WITH_SERIE_ID_ONLY", bundle);
                    intent.setClass(contextRef.get(), NewFeedFlowActivity.class);
                    contextRef.get().startActivity(intent);
                }
            }
        });

        netSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Stores 2 for on and 1 for off, the values onCreateView reads back.
                if (isChecked) {
                    if (contextRef.get() != null) {
                        SharedPrefsUtils.putInt(contextRef.get(), "TWOG_THREEG_FOURG_NOTIFICATION", 2);
                    }
                } else {
                    if (contextRef.get() != null) {
                        SharedPrefsUtils.putInt(contextRef.get(), "TWOG_THREEG_FOURG_NOTIFICATION", 1);
                    }
                }
            }
        });

        pushSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton suitchbutton, boolean isChecked) {
                if (isChecked) {
                    // Writes 2, then reads ACCEPT_TUISONG back through the application context and
                    // starts JPushService only if that read returns 2. Turning it off writes 1 and
                    // stops the service, which is skipped when the activity is gone.
                    SharedPrefsUtils.putInt(contextRef.get(), "ACCEPT_TUISONG", 2);
                    SharedPrefsUtils.getString(contextRef.get(), "JPUSH_TAG");

                    //判断当前的极光推送的状态,确保极光推送正常启动
                    if (SharedPrefsUtils.getInt(Application.getInstance().getApplicationContext(), "ACCEPT_TUISONG") == 2) {
                        Intent intentAlias = new Intent(Application.getInstance().getApplicationContext(), JPushService.class);
                        Application.getInstance().getApplicationContext().startService(intentAlias);
                    }

                } else {
                    if (contextRef.get() != null) {
                        SharedPrefsUtils.putInt(contextRef.get(), "ACCEPT_TUISONG", 1);
                        Intent intentStop = new Intent(Application.getInstance().getApplicationContext(), JPushService.class);
                        Application.getInstance().getApplicationContext().stopService(intentStop);
                    }
                }
            }
        });

        clearCacheView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Drops clicks within 500 ms of the last accepted one. For example, after a click
                // accepted at 10000 ms, a click at 10300 is ignored and one at 10500 passes.
                if (SystemClock.elapsedRealtime() - lastClickTime >= 500) {
                    lastClickTime = SystemClock.elapsedRealtime();
                    // Stays disabled until message 19 or 21 re-enables it.
                    v.setEnabled(false);
                    // Watching starts before the task runs, so no delete event is missed.
                    cacheObserver.startWatching();
                    new ClearCacheTask().execute();
                    // Restarts the refresh chain of message 20 with its full count.
                    remainingRefreshes = 3;
                    uiHandler.removeMessages(20);
                    uiHandler.sendEmptyMessage(20);
                }
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        TCAgent.onPageEnd(contextRef.get(), "AccountFg");
        com.d.a.b.b("AccountFg");
        // Must mirror the register in onResume; while paused, onEvent is no longer delivered.
        EventBus.getDefault().unregister(this);
        cacheObserver.stopWatching();
    }

    /**
     * Called by EventBus for each ViewPagerSwitchEvent while registered. Tags are compared to
     * class names ignoring case: landing on this fragment inside NewTabMainActivity refreshes the
     * size, and any other switch stops the observer.
     */
    public void onEvent(ViewPagerSwitchEvent event) {
        if (event.ParentTag.equalsIgnoreCase(NewTabMainActivity.class.getName())
                && event.CurrentChildTag.equalsIgnoreCase(AccountFragment.class.getName())) {
            cacheSizeText.setText(FileSizeUtils.formatSize(FileSizeUtils.getDirSize(imageCacheDir)));
        } else {
            cacheObserver.stopWatching();
        }
    }

    /**
     * Runs CacheCleaner.clean on the cache path off the calling thread and passes its Boolean to
     * uiHandler when it finishes.
     */
    private final class ClearCacheTask extends MyAsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            return CacheCleaner.clean(imageCachePath);
        }

        @Override
        protected void onPostExecute(Boolean cleaned) {
            // Message 19 when everything was deleted, 21 (error toast) when something was left.
            uiHandler.removeMessages(cleaned ? 19 : 21);
            uiHandler.sendEmptyMessage(cleaned ? 19 : 21);
        }
    }

}
