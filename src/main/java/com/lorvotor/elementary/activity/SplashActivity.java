/*
 * Runs the startup screen: shows a splash picture and a loading dialog, checks the network, loads
 * or refreshes the stored XKConfig, and fetches start data before moving on. onCreate registers
 * the activity in ActivityStack and picks a downloaded or bundled picture; onResume, when this is
 * the task root, asks about the network and, on Wi-Fi, calls checkCachedConfig directly.
 * checkCachedConfig either queues message 4 on delayer from a recent cached config or requests a
 * fresh one via ConfigLoadedCallback; initConfig merges the static JsonConfig into xkConfig and
 * saves it on the thread pool. Static fields share state with the helper listener, job and
 * callback classes built with this activity.
 */
package com.lorvotor.elementary.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import cn.jpush.android.api.InstrumentedActivity;

import com.activeandroid.query.Select;
import com.lorvotor.elementary.R;
import com.lorvotor.elementary.account.SerieService;
import com.lorvotor.elementary.api.ApiBase;
import com.lorvotor.elementary.api.ApiUrls;
import com.lorvotor.elementary.model.XKConfig;
import com.lorvotor.elementary.model.XKSerie;
import com.lorvotor.elementary.modelAdapter.JsonConfig;
import com.lorvotor.elementary.modelAdapter.update.white;
import com.lorvotor.elementary.services.UpdateService;
import com.lorvotor.elementary.utils.ActivityStack;
import com.lorvotor.elementary.utils.SharedPrefsUtils;
import com.lorvotor.elementary.utils.StatusBarUtil;
import com.lorvotor.elementary.utils.WeakHandler;
import com.lorvotor.elementary.utils.file.FileSizeUtils;
import com.lorvotor.elementary.utils.net.NetworkUtils;
import com.lorvotor.elementary.utils.task.CallbackTask;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SplashActivity extends InstrumentedActivity {

    /**
     * Set to this activity in onCreate and used as the context for every AlertDialog and network
     * check.
     */
    static Context appContext;
    ImageView splashImage;
    /**
     * Key passed to showDialog and matched in onCreateDialog.
     */
    private final int loadingDialogId = 1000;
    final WeakHandler delayer = new WeakHandler(
            new SplashCallback(this));
    private boolean firstRun = false;
    static XKConfig xkConfig;
    static long startTime;
    /**
     * Read by initConfig and fetchStartData; this class never assigns it.
     */
    static JsonConfig config;
    static final Runnable finishTask = new SplashFinishRunnable();
    /**
     * onUserLeaveHint closes every stacked activity only while this is true; this class never sets
     * it.
     */
    volatile boolean shouldCloseOnLeave = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Pushing onto ActivityStack lets finishAll in onResume and onUserLeaveHint close this
        // screen too.
        ActivityStack.getInstance().push(this);
        appContext = this;
        StatusBarUtil.setTranslucent(this, true);
        setContentView(R.layout.activity_splash);
        splashImage = (ImageView) findViewById(R.id.activity_splash_window);

        xkConfig = new XKConfig();
        startTime = System.currentTimeMillis();
        // The downloaded start picture is used only when all three hold: SD card mounted, the flag
        // is true and the stored id is positive; otherwise the bundled logo is shown at once.
        if (FileSizeUtils.isSdcardMounted()
                && SharedPrefsUtils.getBoolean(this,
                "IS_START_PIC_FROM_NET")
                && SharedPrefsUtils.getInt(this,
                "ID_OF_START_PIC_FROM_NET") > 0) {
            new CallbackTask<>(new StartPicLoadJob(this), new StartPicLoadCallback(this))
                    .executeOnExecutor(Application.getInstance().getThreadPool(), new Void[0]);
        } else {
            splashImage.setImageResource(R.drawable.all_logo);
        }
        // The first call builds the dialog through onCreateDialog.
        showDialog(loadingDialogId);
    }

    private void showNetworkDialog() {

        // Four outcomes: mobile data asks continue or exit, Wi-Fi goes straight to
        // checkCachedConfig, offline with a session asks continue or exit, offline without a
        // session offers only exit. Every dialog is non-cancelable so a button must be chosen.
        if (NetworkUtils.isConnected(appContext)) {
            if (!NetworkUtils.isWifiConnected(appContext)) {
                DialogInterface.OnClickListener commandContinue = new WifiContinueListener(this);
                DialogInterface.OnClickListener commandexit = new WifiExitListener(this);

                AlertDialog.Builder service_create = new AlertDialog.Builder(appContext)
                        .setTitle("网络提示").setMessage("不是Wifi网络，继续么？");
                service_create.setCancelable(false);
                service_create.setPositiveButton("继续", commandContinue);
                service_create.setNegativeButton("退出", commandexit);
                service_create.create().show();
            } else {
                checkCachedConfig();
            }
        } else {
            if (Application.getInstance().getSession() != null) {
                DialogInterface.OnClickListener commandContinue = new OfflineContinueListener(this);
                DialogInterface.OnClickListener commandexit = new OfflineExitListener(this);

                AlertDialog.Builder service_create = new AlertDialog.Builder(appContext)
                        .setTitle("网络提示").setMessage("现在没有可用的网络,部分功能将不能正常使用");
                service_create.setCancelable(false);
                service_create.setPositiveButton("继续", commandContinue);
                service_create.setNegativeButton("退出", commandexit);
                service_create.create().show();
            } else {
                DialogInterface.OnClickListener commandexit = new NoNetworkExitListener(this);
                AlertDialog.Builder service_create = new AlertDialog.Builder(appContext)
                        .setTitle("网络提示").setMessage("现在没有可用的网络");
                service_create.setCancelable(false);
                service_create.setNegativeButton("退出", commandexit);
                service_create.create().show();
            }
        }
    }

    final void checkCachedConfig() {
        // Replaces the blank XKConfig made in onCreate with the stored row, or null if none
        // exists.
        xkConfig = new Select().from(XKConfig.class).executeSingle();
        // The cache counts as fresh only while currentTimeMillis minus the stored time is below
        // 3600.
        if (xkConfig != null && System.currentTimeMillis() - xkConfig.time < 3600L) {
            // Removing before sending keeps at most one message 4 pending even though onResume can
            // reach here repeatedly.
            delayer.removeMessages(4);
            delayer.sendEmptyMessage(4);
        } else {
            if (NetworkUtils.isConnected(appContext)) {
                // The current time is passed into the URL builder on each request.
                Application.getInstance().get(ApiUrls.configuresUrl(System.currentTimeMillis()),
                        new ConfigLoadedCallback(this));
            } else {
                delayer.removeMessages(3);
                delayer.sendEmptyMessage(3);
            }
        }
    }

    final void startUpdateDownload(Context mContext,
                                   List<white> mwhites, String updateFlag) {

        StringBuilder url_sb = new StringBuilder();
        StringBuilder params_sb = new StringBuilder();
        // Joins the strings of the first array in the first entry's android list with commas, e.g.
        // ["a","b"] gives "a,b"; both lists must be non-empty.
        for (int i = 0; i < mwhites.get(0).android.get(0).length; i++) {

            params_sb.append(mwhites.get(0).android.get(0)[i]);
            if (i < mwhites.get(0).android.get(0).length - 1) {
                params_sb.append(",");
            }

        }

        // everything after "id=" up to the end
        String regex = "(?<=id=).*?(?=$)";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(params_sb);

        // Because the parameters were joined first, the match can run past one element, e.g.
        // "x?id=7,y" gives "7,y".
        if (m.find()) {
            String hehe = m.group();
            url_sb.append("https://" + ApiBase.host("downloads.example") + "/v1/app_downloads/show?id=").append(hehe);
            // The token is appended only when updateFlag is non-null and non-empty.
            if (updateFlag != null && updateFlag.length() > 0) {
                url_sb.append("&token=").append(updateFlag);
            }

            // The URL is nested in a Bundle under INFO_UPDATE_SERVICE inside the
            // URL_UPDATE_SERVICE extra, so UpdateService must read both keys.
            Bundle mBundle = new Bundle();
            mBundle.putString("INFO_UPDATE_SERVICE", url_sb.toString());
            Intent intent_Service = new Intent(mContext, UpdateService.class);
            intent_Service.putExtra("URL_UPDATE_SERVICE", mBundle);
            startService(intent_Service);
        } else {
            Toast.makeText(mContext, "无法获取文件下载地址", Toast.LENGTH_SHORT).show();
        }
    }

    final void initConfig() {
        if (xkConfig == null) {
            xkConfig = new Select().from(XKConfig.class).executeSingle();
        }
        // With neither a network config nor a stored one nothing can be initialised, so the only
        // button exits.
        if (config == null && xkConfig == null) {
            DialogInterface.OnClickListener finishExitListener = new FirstRunExitListener(this);
            AlertDialog.Builder service_create = new AlertDialog.Builder(appContext)
                    .setTitle("提示").setMessage("第一次运行程序需要进行初始化，请先联网？");
            service_create.setCancelable(false);
            service_create.setNegativeButton("退出", finishExitListener);
            service_create.create().show();

        } else if (config != null) {

            // No stored config means this is the first run; a new XKConfig receives the network
            // values.
            if (xkConfig == null) {
                xkConfig = new XKConfig();
                firstRun = true;
            } else
                firstRun = false;
            xkConfig.clonefromJson(config);
            Application.getInstance().setJsonConfig(config);
            // Saving runs on the pool with no callback, so the steps below do not wait for it.
            new CallbackTask<Void, Void>(new ConfigSaveJob(this), null)
                    .executeOnExecutor(Application.getInstance().getThreadPool(), new Void[0]);

            // A first run skips the start-picture update and queues message 4 at once.
            if (firstRun) {
                delayer.removeMessages(4);
                delayer.sendEmptyMessage(4);
            } else {
                new CallbackTask<>(new StartPicUpdateJob(this), new StartPicUpdateCallback(this))
                        .executeOnExecutor(Application.getInstance().getThreadPool(), new Void[0]);
            }
        }
    }

    final void fetchStartData() {
        // Without a session only a connected device posts finishTask; offline it does nothing
        // here.
        if (Application.getInstance().getSession() == null) {

            if (NetworkUtils.isConnected(appContext)) {
                delayer.post(finishTask);
            }

        } else if (NetworkUtils.isConnected(appContext)) {
            // Each call requests up to 20 series ids; "223," is prefixed only when the popular
            // list is non-empty, and the two strings are then joined popular first.
            String pser = XKSerie.getId4Request(config.phone_series, 20);
            String cser = XKSerie.getId4Request(config.popular_series, 20);
            if (cser != null && !cser.equals("")) {
                cser = "223," + cser;
            }
            String ser = cser + pser;
            SerieService.fetchSeries(Application.getInstance().getSession().access_token, "",
                    String.valueOf(20), ser, new SeriesResponseHandler(this));
        } else {
            delayer.removeMessages(3);
            delayer.sendEmptyMessage(3);
        }
    }

    final String getVersionName() throws PackageManager.NameNotFoundException {
        // 获取packagemanager的实例
        PackageManager packageManager = getPackageManager();
        PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
        String version = packInfo.versionName;
        return version;
    }


    @Override
    protected void onUserLeaveHint() {
        if (shouldCloseOnLeave) {
            ActivityStack.getInstance().finishAll();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // When launched above an existing task, every stacked activity is finished instead of
        // showing the network dialog.
        if (!isTaskRoot()) {
            ActivityStack.getInstance().finishAll();
        } else {
            com.c.a.b_2.b(this);
            // Runs on every resume, so the dialog can appear again after returning to this screen.
            showNetworkDialog();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        com.c.a.b_2.a(this);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        // Only loadingDialogId builds a dialog; any other id returns null.
        switch (id) {
            case loadingDialogId: {
                dialog = new Dialog(SplashActivity.this,
                        android.R.style.Theme_Translucent);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.component_loading);
                // Cancelling the loading dialog is handled by LoadingCancelListener.
                dialog.setCancelable(true);
                dialog.setOnCancelListener(new LoadingCancelListener(this));
                break;
            }
            default:
                break;
        }
        return dialog;
    }
}
