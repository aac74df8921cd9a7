/*
 * Runs the launch checks before the app's first real screen. On every resume at the task root, it
 * tests connectivity and asks before continuing off Wi-Fi. It then downloads a JSON configuration
 * whose whitelist decides whether the installed version may run or should be upgraded, and in
 * parallel it fetches a startup picture to cache. The version check reports to the UI as integer
 * messages to a WeakHandler, whose callback either shows an exit dialog or, for code 4, posts
 * jumpRunnable to open SecondSplashActivity or LoginActivity. The static context, startTime and
 * config are shared with that static runnable and with the dialogs, and upgrade choices pass a
 * download URL to UpdateService.
 */
package com.lorvotor.elementary.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import cn.jpush.android.api.InstrumentedActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lorvotor.elementary.R;
import com.lorvotor.elementary.api.ApiBase;
import com.lorvotor.elementary.api.ApiUrls;
import com.lorvotor.elementary.model.startup.StartUp;
import com.lorvotor.elementary.modelAdapter.JsonConfig;
import com.lorvotor.elementary.modelAdapter.update.white;
import com.lorvotor.elementary.services.UpdateService;
import com.lorvotor.elementary.utils.ActivityStack;
import com.lorvotor.elementary.utils.DateUtils;
import com.lorvotor.elementary.utils.LogUtils;
import com.lorvotor.elementary.utils.PackageUtil;
import com.lorvotor.elementary.utils.SharedPrefsUtils;
import com.lorvotor.elementary.utils.StatusBarUtil;
import com.lorvotor.elementary.utils.ValidationUtils;
import com.lorvotor.elementary.utils.WeakHandler;
import com.lorvotor.elementary.utils.net.NetworkUtils;
import com.lorvotor.elementary.utils.net.UrlValidator;
import com.lorvotor.elementary.utils.task_manager.LocalDownloadTask;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.tendcloud.tenddata.TCAgent;

import de.greenrobot.event.EventBus;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;

public class FirstSplashActivity extends InstrumentedActivity {
    /**
     * Set in onCreate and read by the code-4 case, which computes from it how much of the minimum
     * display time is still left.
     */
    private static long startTime;
    /**
     * Receives codes from checkVersion and from the dialogs, and each sender first removes pending
     * messages with the same code, so at most one of each is queued. Code 4 moves on, 3 shows the
     * no-network dialog, 1 the version-error dialog and 0 the init-failure dialog; any other code
     * is ignored.
     */
    private final WeakHandler handler = new WeakHandler(
            new Handler.Callback() {

                @Override
                public boolean handleMessage(Message msg) {
                    switch (msg.what) {
                        case 4: {
                            LogUtils.debug("FINISH");
                            // keep the splash visible for at least one second
                            long elapse = System.currentTimeMillis() - startTime;
                            // Example: if the message arrives 300 ms after onCreate, elapse is 300
                            // and jumpRunnable is posted with a 700 ms delay; at 1000 ms or later
                            // it is posted at once.
                            if (elapse < 1000) {
                                handler.postDelayed(jumpRunnable,
                                        1000 - elapse);
                            } else {
                                handler.post(jumpRunnable);
                            }
                        }
                        break;

                        case 3: {
                            LogUtils.debug("NO_NETWORK");
                            // Both a toast and the non-cancelable dialog appear, and the dialog's
                            // only button ends the app.
                            Toast.makeText(context,
                                    R.string.no_available_network,
                                    Toast.LENGTH_SHORT).show();
                            showNoNetworkDialog();
                        }
                        break;
                        case 1: {
                            LogUtils.debug("CANNOT_FIGURE_OUT_AVAILIBILITY");
                            showVersionCheckError();
                        }
                        break;
                        case 0: {
                            LogUtils.debug("FAILURE");
                            showInitFailedDialog();
                        }
                        break;

                        default:
                            break;
                    }
                    // Returning true marks every code, unknown ones included, as handled by this
                    // callback.
                    return true;
                }
            });
    /**
     * Static so that the static jumpRunnable can start activities; it holds the splash instance
     * that last ran onCreate.
     */
    private static Context context;
    /**
     * Configuration parsed from the last successful checkVersion response; the upgrade dialogs
     * read its whitelist when their button is clicked.
     */
    private static JsonConfig config;
    /**
     * Set true once the user accepts a download, and read in onUserLeaveHint to close the top
     * activity when the user leaves.
     */
    private volatile boolean forceUpdate = false;
    /**
     * Version string of index 0 in the sorted whitelist list, which is the entry with the largest
     * id; saved as NOTICED_VERSION when the user postpones.
     */
    private String latestVersion = null;

    /**
     * Last version the user postponed, read from preferences; when it equals latestVersion, the
     * optional upgrade prompt is suppressed.
     */
    private String noticedVersion = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers with ActivityStack so that the exit buttons' finishAll and finishTop can close
        // this activity.
        ActivityStack.getInstance().push(this);

        startTime = System.currentTimeMillis();
        context = this;

        StatusBarUtil.setTranslucent(this, true);

        setContentView(R.layout.activity_splash_first);

        // Counts launches by reading the stored value and writing back one more. For example,
        // reading 3 stores 4, which passes checkVersion's more-than-three-opens test.
        int openTimes = SharedPrefsUtils.getInt(getApplicationContext(),
                "OPEN_TIMES_SCINCE_INSTALL");
        SharedPrefsUtils.putInt(getApplicationContext(),
                "OPEN_TIMES_SCINCE_INSTALL", ++openTimes);

        // The first-open timestamp is written whenever this flag reads false, and checkVersion
        // compares that timestamp against a three-day window.
        boolean isOnclyOpennedYet = SharedPrefsUtils.getBoolean(getApplicationContext(), "ONCELY_OPENNED_YET_SCINCE_INSTALL");
        if (!isOnclyOpennedYet) {
            SharedPrefsUtils.putLong(getApplicationContext(), "TIMESTAMP_OF_FIRST_OPEN_SCINCE_INSTALL", System.currentTimeMillis());
        }
    }

    /**
     * First link of the check chain, called from onResume. With no network it shows the exit-only
     * dialog, a non-Wi-Fi connection asks before calling checkVersion, and Wi-Fi goes straight to
     * checkVersion.
     */
    private void checkNetwork() {
        if (NetworkUtils.isNetworkAvailable(context)) {
            LogUtils.debug("NetworkUtil.isNetWorkAvailable(mContext)");

            // 是否Wifi连接
            if (!NetworkUtils.isWifiConnected(context)) {
                LogUtils.debug("!NetworkUtil.isWifiConnected(mContext)");
                // Not cancelable, so the user must either continue to the version check or exit;
                // exiting finishes every stacked activity and kills the process.
                AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle("网络提示").setMessage("不是Wifi网络，继续么？");
                builder.setCancelable(false);
                builder.setPositiveButton("继续", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        checkVersion();
                    }
                });

                builder.setNegativeButton("退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityStack.getInstance().finishAll();
                        Application.getInstance().killApp();
                    }
                });
                builder.create().show();
            } else {
                LogUtils.debug("NetworkUtil.isWifiConnected(mContext)");
                checkVersion();
            }
        } else {
            LogUtils.debug("!NetworkUtil.isNetWorkAvailable(mContext)");
            showNoNetworkDialog();
        }
    }

    /**
     * Shown for code 1, when the config is missing or its whitelist is empty; its only button
     * exits the app.
     */
    private void showVersionCheckError() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle("提示").setMessage("服务器出错，无法确定版本是否可用");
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

    /**
     * Shown for code 0, when the config request fails. 继续 sends code 4 so the app proceeds without
     * a config, while 退出 exits.
     */
    private void showInitFailedDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle("提示").setMessage("未能正常初始化，是否");
        builder.setCancelable(false);
        builder.setPositiveButton("继续", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Removing pending code-4 messages first keeps a single jump in the queue.
                handler.removeMessages(4);
                handler.sendEmptyMessage(4);
            }
        });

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

    /**
     * Reached both directly from checkNetwork and through code 3; exiting is the only choice.
     */
    private void showNoNetworkDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle("网络提示").setMessage("现在没有可用的网络");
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

    /**
     * Compares two whitelist entries by the number following "id=",
     * so that sorting puts the entry with the larger id first.
     *
     * @param v1
     * @param v2
     * @return the negated comparison of the two ids, 0 if either has none
     */
    private int compareVersions(String[] v1, String[] v2) {
        int dummy = 0;

        // Lazily matches from just after the first id= to the end of the joined string, so the id
        // must be the tail of the entry. Example: entries joined as 1.2.0,...?id=42 and
        // 1.1.0,...?id=37 capture 42 and 37. Comparing 42 with 37 gives 1, which is negated to -1,
        // so the id 42 entry sorts first.
        Pattern versionPattern = Pattern.compile("(?<=id=).*?(?=$)");

        StringBuilder v1SB = new StringBuilder();
        StringBuilder v2SB = new StringBuilder();

        // Joins the entry's parts with commas so the pattern can search a single string.
        for (int i = 0; i < v1.length; i++) {
            v1SB.append(v1[i]);
            if (i < v1.length - 1) {
                v1SB.append(",");
            }
        }
        for (int i = 0; i < v2.length; i++) {
            v2SB.append(v2[i]);
            if (i < v2.length - 1) {
                v2SB.append(",");
            }
        }

        Matcher v1Matcher = versionPattern.matcher(v1SB);
        Matcher v2Matcher = versionPattern.matcher(v2SB);

        if (v1Matcher.find()) {
            String version1 = v1Matcher.group();
            if (v2Matcher.find()) {
                String version2 = v2Matcher.group();
                // Integer.valueOf throws NumberFormatException if the captured text is not a plain
                // integer.
                dummy = -Integer.valueOf(version1).compareTo(Integer.valueOf(version2));
            }
        }
        return dummy;
    }

    /**
     * Rechecks connectivity, then loads the configuration asynchronously and reports every outcome
     * through handler. The outcomes are code 4 to proceed, 1 for an unusable config, 0 for a
     * failed request and 3 for no network, or an upgrade dialog instead.
     */
    private void checkVersion() {
        if (NetworkUtils.isNetworkAvailable(context)) {
            Application
                    .getInstance()
                    .get(ApiUrls
                                    .configuresUrl(System
                                            .currentTimeMillis()),
                            new AsyncHttpResponseHandler() {

                                @Override
                                public void onSuccess(
                                        final int statusCode,
                                        final Header[] headers,
                                        final byte[] responseBody) {
                                    // Decodes the body with the platform default charset before
                                    // Gson turns it into a JsonConfig.
                                    String json = new String(responseBody);
                                    LogUtils.debug(json);
                                    config = new Gson()
                                            .fromJson(
                                                    json,
                                                    new TypeToken<JsonConfig>() {
                                                    }.getType());
                                    // The screens after the splash (the home banner) read the
                                    // config through Application.getJsonConfig.
                                    if (config != null) {
                                        Application.getInstance().setJsonConfig(config);
                                    }
                                    if (config != null
                                            && config.whitelist != null
                                            && config.whitelist.size() > 0) {
                                        try {
                                            // Stays null unless some whitelisted version equals
                                            // the installed one, and that null is what triggers
                                            // the mandatory upgrade dialog.
                                            Integer currentVersion = null;
                                            boolean isLatestVersion = false;

                                            List<String[]> android;

                                            android = new ArrayList<String[]>();
                                            // only the last whitelist entry is examined
                                            for (int i = config.whitelist
                                                    .size() - 1; i < config.whitelist
                                                    .size(); i++) {

                                                // Sorts this entry's android list in place with
                                                // compareVersions, so the largest id comes first and
                                                // index 0 is the newest release.
                                                Collections
                                                        .sort(config.whitelist
                                                                        .get(i).android,
                                                                new Comparator<String[]>() {

                                                                    @Override
                                                                    public int compare(
                                                                            String[] lhs,
                                                                            String[] rhs) {
                                                                        return compareVersions(
                                                                                lhs,
                                                                                rhs);
                                                                    }
                                                                });
                                                android.addAll(config.whitelist
                                                        .get(i).android);
                                                if (android == null) {
                                                    LogUtils.debug("android == null");
                                                    handler.removeMessages(1);
                                                    handler.sendEmptyMessage(1);
                                                    return;
                                                }
                                                int len = android.size();
                                                // Element 0 of each array is a version string, and
                                                // ValidationUtils.compareVersions returning 0 counts
                                                // as a match with the installed version name.
                                                // Example: with the sorted list [1.3.0, 1.2.0] and
                                                // 1.2.0 installed, the match is at j = 1, so
                                                // currentVersion becomes 1 and isLatestVersion
                                                // false; with 1.3.0 installed the match is at j = 0
                                                // and isLatestVersion is true.
                                                for (int j = 0; j < len; j++) {
                                                    String s = android.get(j)[0];
                                                    int delta = ValidationUtils.compareVersions(s, PackageUtil.getVersionName(context));
                                                    if (delta == 0) {
                                                        currentVersion = delta;
                                                        ++currentVersion;
                                                        if (j == 0) {
                                                            isLatestVersion = true;
                                                        } else {
                                                            isLatestVersion = false;
                                                        }
                                                    }
                                                }

                                                latestVersion = android.get(0)[0];
                                                noticedVersion = SharedPrefsUtils.getString(context, "NOTICED_VERSION");

                                            }
                                            // Only logs the open count and whether the first open
                                            // lies more than three days back; the same two values
                                            // gate the optional prompt below.
                                            LogUtils.debug("com.lorvotor.elementary.activity.FirstSplashActivity", "自从安装以来共打开" + String.valueOf(SharedPrefsUtils.getInt(getApplicationContext(), "OPEN_TIMES_SCINCE_INSTALL")) + "次");
                                            if (DateUtils.isOlderThanDays(SharedPrefsUtils.getLong(getApplicationContext(), "TIMESTAMP_OF_FIRST_OPEN_SCINCE_INSTALL"), 3)) {
                                                LogUtils.debug("com.lorvotor.elementary.activity.FirstSplashActivity", "这次打开程序离安装日期已经超过了三天");
                                            } else {
                                                LogUtils.debug("com.lorvotor.elementary.activity.FirstSplashActivity", "这次打开程序离安装日期还没超过三天");
                                            }
                                            if (currentVersion == null) {
                                                // the installed version is not in the whitelist
                                                Toast.makeText(context, R.string.current_version_unuseable, Toast.LENGTH_SHORT).show();
                                                // Shown 3000 ms later through handler. 继续 sets
                                                // forceUpdate and starts the download, passing the
                                                // session's access_token when a session exists. 放弃
                                                // asks ActivityStack to finish its top activity and
                                                // sends no code 4.
                                                AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle("升级提示").setMessage("程序将开始下载新版本,是否继续?");
                                                builder.setCancelable(false);
                                                builder.setPositiveButton("继续", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                        forceUpdate = true;
                                                        if (Application.getInstance().getSession() != null) {
                                                            startUpdateDownload(context,
                                                                    config.whitelist,
                                                                    Application.getInstance().getSession().access_token);
                                                        } else {
                                                            startUpdateDownload(context,
                                                                    config.whitelist,
                                                                    null);
                                                        }
                                                    }
                                                });

                                                builder.setNegativeButton("放弃", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                        ActivityStack.getInstance().finishTop();
                                                    }
                                                });

                                                handler.postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        builder.create().show();
                                                    }
                                                }, 3000);
                                            } else {
                                                // The optional prompt needs all of the following:
                                                // the installed version is whitelisted but not at
                                                // index 0, latestVersion is non-empty, it was not
                                                // postponed before, and there were more than three
                                                // opens or the first open is over three days old.
                                                // Example: with 2 opens and a first open 1 day ago,
                                                // code 4 is sent instead.
                                                if (!isLatestVersion
                                                        && isLatestVersion != true
                                                        && !StringUtils.isEmpty(latestVersion)
                                                        && !latestVersion.equals(noticedVersion)
                                                        && (SharedPrefsUtils.getInt(getApplicationContext(), "OPEN_TIMES_SCINCE_INSTALL") > 3
                                                        || DateUtils.isOlderThanDays(SharedPrefsUtils.getLong(getApplicationContext(), "TIMESTAMP_OF_FIRST_OPEN_SCINCE_INSTALL"), 3))) {
                                                    Toast.makeText(context, R.string.current_version_unuseable, Toast.LENGTH_SHORT).show();
                                                    AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle("升级提示").setMessage("程序将开始下载新版本,是否继续?");
                                                    builder.setCancelable(false);
                                                    builder.setPositiveButton("升级", new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            dialog.dismiss();
                                                            forceUpdate = true;
                                                            if (Application.getInstance().getSession() != null) {
                                                                startUpdateDownload(context,
                                                                        config.whitelist,
                                                                        Application.getInstance().getSession().access_token);
                                                            } else {
                                                                startUpdateDownload(context,
                                                                        config.whitelist,
                                                                        null);
                                                            }
                                                        }
                                                    });

                                                    builder.setNegativeButton("暂不升级", new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            dialog.dismiss();
                                                            // Storing the postponed version keeps this prompt
                                                            // away until a different latestVersion arrives, and
                                                            // the splash then proceeds through code 4.
                                                            SharedPrefsUtils.putString(context, "NOTICED_VERSION", latestVersion);
                                                            handler.removeMessages(4);
                                                            handler.sendEmptyMessage(4);
                                                        }
                                                    });

                                                    handler.postDelayed(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            builder.create().show();
                                                        }
                                                    }, 1000);
                                                } else {
                                                    handler.removeMessages(4);
                                                    handler.sendEmptyMessage(4);
                                                }
                                            }
                                        } catch (PackageManager.NameNotFoundException e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        // A null config or an empty whitelist leads to code 1 and
                                        // its exit-only dialog.
                                        handler.removeMessages(1);
                                        handler.sendEmptyMessage(1);
                                    }
                                }

                                @Override
                                public void onFailure(
                                        final int statusCode,
                                        final Header[] headers,
                                        final byte[] responseBody,
                                        final Throwable error) {
                                    handler.removeMessages(0);
                                    handler.sendEmptyMessage(0);
                                }
                            });
        } else {
            handler.removeMessages(3);
            handler.sendEmptyMessage(3);
        }
    }

    /**
     * Builds the download URL from the first array of the first whitelist entry. Its parts are
     * joined with commas, the text after id= becomes the id parameter, and &token= is appended
     * only for a non-empty token; for example, id 42 and token abc give show?id=42&token=abc. The
     * URL reaches UpdateService inside a Bundle extra, and without an id only a toast appears.
     */
    private void startUpdateDownload(Context context, List<white> whiteList, String token) {
        StringBuilder url = new StringBuilder();
        StringBuilder matchString = new StringBuilder();
        for (int i = 0; i < whiteList.get(0).android.get(0).length; i++) {
            matchString.append(whiteList.get(0).android.get(0)[i]);
            if (i < whiteList.get(0).android.get(0).length - 1) {
                matchString.append(",");
            }
        }
        Pattern p = Pattern.compile("(?<=id=).*?(?=$)");
        Matcher m = p.matcher(matchString);
        if (m.find()) {
            String id = m.group();
            // The host comes from ApiBase.host, and the id is the captured tail of the entry.
            url.append("https://" + ApiBase.host("downloads.example") + "/v1/app_downloads/show?id=").append(id);
            if (token != null && token.length() > 0) {
                url.append("&token=").append(token);
            }

            Bundle bundle = new Bundle();
            bundle.putString("INFO_UPDATE_SERVICE", url.toString());
            Intent intentUpdate = new Intent(context,
                    UpdateService.class);
            // The service gets the Bundle under URL_UPDATE_SERVICE, with the URL inside it under
            // INFO_UPDATE_SERVICE.
            intentUpdate.putExtra("URL_UPDATE_SERVICE",
                    bundle);
            startService(intentUpdate);

        } else {
            Toast.makeText(context, "无法获取文件下载地址", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // When the activity is not the root of its task, it asks ActivityStack to finish its top
        // activity and skips the checks. Otherwise each resume restarts the network check and the
        // startup-picture request.
        if (!this.isTaskRoot()) {
            ActivityStack.getInstance().finishTop();
        } else {
            com.d.a.b.b(this);
            // Paired with TCAgent.onPause in onPause.
            TCAgent.onResume(this);

            checkNetwork();
            requestStartPic();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        com.d.a.b.a(this);
        TCAgent.onPause(this);
    }

    /**
     * Empty, so Back cannot leave the splash while checks or dialogs are pending.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * Static, so it reaches the activity only through the static context. A session from
     * Application opens SecondSplashActivity; otherwise a toast comes first and LoginActivity
     * opens. It starts the next screen without finishing this one.
     */
    private static final Runnable jumpRunnable = new Runnable() {
        @Override
        public void run() {
            Intent intent = new Intent();

            if (Application.getInstance().getSession() != null) {
                LogUtils.debug("Application.getInstance().getSession() != null");
                intent.setClass(context, SecondSplashActivity.class);
            } else {
                LogUtils.debug("Application.getInstance().getSession() == null");
                Toast.makeText(context, "当前无可用的用户会话，请先登录", Toast.LENGTH_SHORT).show();
                intent.setClass(context, LoginActivity.class);
            }

            context.startActivity(intent);
        }

    };

    /**
     * Runs independently of the version check. It fetches startup-picture metadata with Volley and
     * queues a download of the 640x1136 image through the application's task manager. Only when
     * queuing raised no MalformedURLException does it store the picture's id and URL in
     * preferences; network errors are only logged.
     */
    private void requestStartPic() {
        StringRequest stringRequest = new StringRequest(Request.Method.GET, ApiUrls.startupPicsUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        LogUtils.debug(response);
                        StartUp launchPic = new Gson().fromJson(response, new TypeToken<StartUp>() {
                        }.getType());
                        LogUtils.debug(launchPic.beauty640x1136.origin);
                        boolean hasError = false;
                        // An invalid URL is logged and nothing is queued or stored.
                        if (!UrlValidator.isInvalidUrl(launchPic.beauty640x1136.origin)) {
                            try {
                                Application.getInstance().getTaskManager().enqueueTask(new LocalDownloadTask(launchPic.beauty640x1136.origin));
                            } catch (MalformedURLException e) {
                                hasError = true;
                                e.printStackTrace();
                            } finally {
                                if (!hasError) {
                                    // Guarded because greenrobot EventBus throws when an already
                                    // registered subscriber registers again, and each resume can
                                    // reach this line.
                                    if (!EventBus.getDefault().isRegistered(Application.getInstance())) {
                                        EventBus.getDefault().register(Application.getInstance());
                                    }
                                    SharedPrefsUtils.putInt(Application.getInstance(), "ID_OF_START_PIC_FROM_NET", launchPic.id);
                                    SharedPrefsUtils.putString(Application.getInstance(), "URL_OF_START_PIC_FROM_NET", launchPic.beauty640x1136.origin);
                                }
                            }
                        } else {
                            LogUtils.info(launchPic.beauty640x1136.origin + " is not valid url");
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtils.debug("checkStartPic onErrorResponse"
                        + error.getNetworkTimeMs()
                        + " cause: " + error.getCause());
            }
        });
// Add the request to the RequestQueue.
        Application.getInstance().getRequestQueue().add(stringRequest);
    }

    @Override
    protected void onUserLeaveHint() {
        // After the user accepts a download, leaving the app, for example with Home, finishes the
        // top activity.
        if (forceUpdate) {
            ActivityStack.getInstance().finishTop();
        }
    }
}
