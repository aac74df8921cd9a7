/*
 * Sets up process-wide services at start-up and hands them out through static fields and getters:
 * the thread pool, the HTTP client, the Volley queue, the task queue, the image loader, the
 * database, analytics and a crash handler. onCreate chooses the setup by process name. The main
 * process gets everything, while the download process only gets the crash handler and the thread
 * pool. Session, config, tab and account data are read from the ActiveAndroid database on demand.
 * getWithCache puts a database-backed response cache in front of the HTTP client.
 */
package com.lorvotor.elementary.activity;

import android.app.ActivityManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ConfigurationInfo;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.widget.Toast;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.From;
import com.activeandroid.query.Select;
import com.android.volley.RequestQueue;
import com.analytics.sdk.PageStatistics;
import com.checksum.lib.core.io.digest.SignatureUtil;
import com.lorvotor.elementary.api.AppConfig;
import com.lorvotor.elementary.db.AccountDaoImpl;
import com.lorvotor.elementary.db.ModelTask;
import com.lorvotor.elementary.entity.AccountInfoModel;
import com.lorvotor.elementary.jpush.JPushService;
import com.lorvotor.elementary.media.PlayerFactory;
import com.lorvotor.elementary.model.Config;
import com.lorvotor.elementary.model.FeedBanner;
import com.lorvotor.elementary.model.HomeBanner;
import com.lorvotor.elementary.model.Session;
import com.lorvotor.elementary.model.http_cache;
import com.lorvotor.elementary.model.startup.MyFile;
import com.lorvotor.elementary.model.tab.TabConfigure;
import com.lorvotor.elementary.modelAdapter.JsonConfig;
import com.lorvotor.elementary.modelAdapter.JsonTabConfigure;
import com.lorvotor.elementary.utils.ActivityStack;
import com.lorvotor.elementary.utils.LogUtils;
import com.lorvotor.elementary.utils.PackageUtil;
import com.lorvotor.elementary.utils.ProcessUtils;
import com.lorvotor.elementary.utils.SharedPrefsUtils;
import com.lorvotor.elementary.utils.StringUtil;
import com.lorvotor.elementary.utils.file.FileSizeUtils;
import com.lorvotor.elementary.utils.net.HeaderParser;
import com.lorvotor.elementary.utils.net.HttpClient;
import com.lorvotor.elementary.utils.net.ResponseCallback;
import com.lorvotor.elementary.utils.net.VolleyHelper;
import com.lorvotor.elementary.utils.task.LifoBlockingDeque;
import com.lorvotor.elementary.utils.task.ResultCallback;
import com.lorvotor.elementary.utils.task_manager.LocalTaskQueue;
import com.lorvotor.elementary.utils.task_manager.TaskFinishEvent;
import com.github.anrwatchdog.ANRWatchDog;
import com.google.gson.GsonBuilder;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.tendcloud.tenddata.TCAgent;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.util.AsyncExecutor;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.http.Header;

public class Application extends MultiDexApplication {

    /**
     * Assigned in onCreate, so getInstance returns the running application object once start-up
     * has begun.
     */
    private static volatile Application instance;
    /**
     * Holds the last Session read by getSession or passed to setSession.
     */
    private static volatile Session session;
    /**
     * Filled only by setJsonConfig; while it is null, getJsonConfig rebuilds a config from the
     * database on each call.
     */
    private static volatile JsonConfig jsonConfig;
    /**
     * Shared by the HTTP client and the image loader in the main process, so it must exist before
     * either is set up.
     */
    private static ThreadPoolExecutor threadPool;
    private static RequestQueue requestQueue;
    private static HttpClient httpClient;
    private static LocalTaskQueue taskManager;
    private static DisplayImageOptions imageOptions;
    private final boolean isInitialized = true;
    /**
     * True when the device reports OpenGL ES 2.0 or later; only set in the main process.
     */
    public boolean supportsGles2;
    /**
     * Kept in a field because SharedPreferences keeps registered listeners only weakly, and
     * unregisterPrefListener needs the same object.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener preferenceListener;
    private PendingIntent restartIntent;
    private MyUncaughtExceptionHandler uncaughtHandler;
    private JsonTabConfigure tabConfigure;
    private AccountInfoModel.AccountInfo accountInfo;
    /**
     * Where the player was last paused (ms), for the clue screen to start at; -1 means none.
     */
    public int currentPage = -1;

    public Application() {
    }

    /**
     * Double-checked locking on the volatile field; once onCreate has run, this returns that
     * object without locking.
     */
    public static Application getInstance() {
        if (instance == null) {
            synchronized (Application.class) {
                if (instance == null) {
                    instance = new Application();
                }
            }
        }
        return instance;
    }

    /**
     * Builds an Accept header and an Authorization header carrying the session token; getSession
     * queries the database on every call, so the token is the one stored now.
     */
    public final Header[] getAuthHeaders() {
        return HeaderParser.buildHeaders(
                new String[]{"Accept", "application/vnd.5tv.v2+json", "Authorization", getSession().access_token});
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installs the secondary dex files before onCreate, so classes stored in them can load
        // during start-up.
        MultiDex.install(this);
    }

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }

    public Session getSession() {
        // Runs a fresh query each time and overwrites the static field, so this returns null when
        // no Session row is stored.
        session = new Select().from(Session.class).executeSingle();
        return session;
    }

    public void setSession(@NonNull Session session) {
        // Only replaces the static field; the next getSession call overwrites it with the database
        // row.
        Application.session = session;
    }

    /**
     * The signed-in account as the second-generation screens see it, read from the same sign-in
     * (the Session row) as the rest of the app; null when signed out. The same object is handed
     * out while the same account stays signed in.
     */
    public AccountInfoModel.AccountInfo getAccountInfo() {
        // The stored account decides the result. If it is null the cached object is dropped; if
        // the account id changed, the new row replaces it. With a cached id of 7, a stored id of 7
        // returns the cached object, while a stored id of 9 returns the new row.
        AccountInfoModel.AccountInfo stored = new AccountDaoImpl(this).getAccount();
        if (stored == null) {
            accountInfo = null;
        } else if (accountInfo == null || accountInfo.getAccount_id() != stored.getAccount_id()) {
            accountInfo = stored;
        }
        return accountInfo;
    }

    /**
     * null signs out: the stored sign-in goes with it, so every screen is signed out.
     */
    public void setAccountInfo(@Nullable AccountInfoModel.AccountInfo accountInfo) {
        if (accountInfo == null) {
            // Clearing the stored accounts on null makes the next getAccountInfo call also return
            // null.
            new AccountDaoImpl(this).clearAccounts();
        }
        this.accountInfo = accountInfo;
    }

    public JsonConfig getJsonConfig() {
        if (Application.jsonConfig != null) {
            return Application.jsonConfig;
        } else {
            // The object built here is not saved in the static field, so each call repeats the
            // three queries. It returns null when no Config row exists.
            Config config = new Select().from(Config.class).executeSingle();
            JsonConfig json_config = new JsonConfig();
            List<HomeBanner> homeBanners = new Select().from(HomeBanner.class).execute();
            List<FeedBanner> feedBanners = new Select().from(FeedBanner.class).execute();
            if (config == null) {
                return null;
            }
            json_config.cloneFromDB(config);
            // The banner lists are replaced by the home and feed banner rows rather than merged
            // with what cloneFromDB copied.
            json_config.a_app_home_banners.clear();
            json_config.a_app_home_banners.addAll(homeBanners);
            json_config.a_app_serie_banners.clear();
            json_config.a_app_serie_banners.addAll(feedBanners);

            return json_config;
        }
    }

    public void setJsonConfig(@NonNull JsonConfig jsonConfig) {
        Application.jsonConfig = jsonConfig;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before any setup so that code run during initialisation sees this object
        // through getInstance.
        instance = this;
        // Started in every process, before the process check.
        new ANRWatchDog().start();
        // Only the main process and the download process are initialized
        String processName = ProcessUtils.getProcessName(this, android.os.Process.myPid());
        // A process whose name cannot be found gets no setup beyond the watchdog.
        if (processName == null) {
            return;
        }
        // The main process has exactly the package name; any process whose name contains
        // ":download" counts as the download process. Other processes get no setup.
        if (processName.equals("com.lorvotor.elementary")) {
            initMainProcess();
        } else if (processName.contains(":download")) {
            initDownloadProcess();
        }
    }

    private void initDownloadProcess() {
        initCrashHandler();
        // Core 5, max 25 threads, idle threads end at once. The LIFO deque runs the newest queued
        // task first, and DiscardOldestPolicy drops the oldest queued task when a task is
        // rejected.
        threadPool = new ThreadPoolExecutor(5, 25, 0L, TimeUnit.MILLISECONDS, new LifoBlockingDeque(), new ThreadPoolExecutor.DiscardOldestPolicy());
        LogUtils.debug(" Process.myPid()" + String.valueOf(android.os.Process.myPid()));
    }

    public LocalTaskQueue getTaskManager() {
        return taskManager;
    }

    public JsonTabConfigure getTabConfigure() {
        // Falls back to the database whenever setTabConfigure has not been called; the database
        // result is not kept.
        return this.tabConfigure != null ? this.tabConfigure : JsonTabConfigure.getTabConfigureFromDB();
    }

    public void setTabConfigure(List<TabConfigure> tabs) {
        this.tabConfigure = new JsonTabConfigure(tabs);
    }


    private void initMainProcess() {
        //用户统计
        PageStatistics.setEnabled(true);
        TCAgent.init(this);
        TCAgent.LOG_ON = false;

        initCrashHandler();

        // Created before the HTTP client and before initComponents, because both the client and
        // the image loader are given this pool.
        threadPool = new ThreadPoolExecutor(5, 25, 0L, TimeUnit.MILLISECONDS, new LifoBlockingDeque(),
                new ThreadPoolExecutor.DiscardOldestPolicy());

        httpClient = new HttpClient();
        httpClient.setTimeout(10000);
        httpClient.setConnectTimeout(5000);
        httpClient.setThreadPool(threadPool);

        requestQueue = VolleyHelper.newRequestQueue(this);

        taskManager = LocalTaskQueue.create(this, new GsonBuilder().create());

        // Check if the system supports OpenGL ES 2.0.
        final ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        final ConfigurationInfo configurationInfo = activityManager.getDeviceConfigurationInfo();
        // reqGlEsVersion keeps the major version in its upper 16 bits, so 0x20000 is version 2.0.
        supportsGles2 = configurationInfo.reqGlEsVersion >= 0x20000;
        // Runs after the pool exists, since initImageLoader passes threadPool to the image loader.
        initComponents();
        registerPrefListener();

        PlayerFactory.init(this);
        LogUtils.debug(" Process.myPid()" + String.valueOf(android.os.Process.myPid()));
    }

    public ThreadPoolExecutor getThreadPool() {
        return threadPool;
    }

    private void initDatabase() {
        // A stored version of 0 counts as a first run: the current version code is saved and the
        // open counters are reset.
        ActiveAndroid.initialize(instance);
        LogUtils.debug("Current VersionCode in Preference" + String.valueOf(SharedPrefsUtils.getInt(this, "STORED_VERSION")));
        if (SharedPrefsUtils.getInt(this, "STORED_VERSION") == 0) {
            SharedPrefsUtils.putInt(this, "STORED_VERSION", PackageUtil.getVersionCode(this));
            SharedPrefsUtils.putInt(this, "OPEN_TIMES_SCINCE_INSTALL", 0);
            SharedPrefsUtils.putBoolean(this, "ONCELY_OPENNED_YET_SCINCE_INSTALL", false);
        } else if (SharedPrefsUtils.getInt(this, "STORED_VERSION") != PackageUtil.getVersionCode(this)) {
            SharedPrefsUtils.putInt(this, "STORED_VERSION", PackageUtil.getVersionCode(this));
            File database = new File(ActiveAndroid.getDatabase().getPath());
            if (database.exists()) {
                // ActiveAndroid is disposed first so its connection is closed before the file is
                // deleted.
                ActiveAndroid.dispose();
                boolean success = SQLiteDatabase.deleteDatabase(database);
                if (success) {
                    ActiveAndroid.initialize(instance);
                }
            }
            SharedPrefsUtils.putInt(this, "OPEN_TIMES_SCINCE_INSTALL", 0);
        }
    }

    private void initComponents() {
        // Order matters. The database comes first, defaults come before startPushIfAccepted so a
        // first run sees the value 2, and the directories are created before the image loader
        // points its disk cache into one of them.
        initDatabase();
        initDefaultPrefs();
        initSdCardDirs();
        initImageLoader();
        startPushIfAccepted();
    }

    private void initDefaultPrefs() {
        // A stored 0 is treated as unset and becomes 2.
        if ((SharedPrefsUtils.getInt(this, "TWOG_THREEG_FOURG_NOTIFICATION") == 0)) {//初始值为0
            SharedPrefsUtils.putInt(this, "TWOG_THREEG_FOURG_NOTIFICATION", 2);
        }
        if ((SharedPrefsUtils.getInt(this, "ACCEPT_TUISONG") == 0)) {//初始值为0
            SharedPrefsUtils.putInt(this, "ACCEPT_TUISONG", 2);
        }
    }

    private void initImageLoader() {
        // Waits 1000 ms before each load, decodes to RGB_565 and caches to disk only. The
        // in-memory cache configured below holds weak references.
        imageOptions = new DisplayImageOptions.Builder().resetViewBeforeLoading(false).
                delayBeforeLoading(1000).displayer(new SimpleBitmapDisplayer()).imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .build();
        ImageLoaderConfiguration configuration = new ImageLoaderConfiguration
                .Builder(getApplicationContext())
                .taskExecutor(threadPool)
                .defaultDisplayImageOptions(imageOptions)
                .diskCache(new UnlimitedDiscCache(new File(AppConfig.workDirs.get("WORK_DIR_IMG_CACHE"))))
                .memoryCache(new WeakMemoryCache())
                .build();
        ImageLoader.getInstance().init(configuration);
    }

    @Override
    public void onTerminate() {
        // Releases the database, the image loader, the preference listener, pending HTTP requests,
        // queued pool tasks and the player.
        ActiveAndroid.dispose();
        ImageLoader.getInstance().destroy();
        unregisterPrefListener();
        if (httpClient != null) {
            httpClient.cancelAllRequests(false);
        }
        if (threadPool != null) {
            threadPool.purge();
        }
        PlayerFactory.stop();
        super.onTerminate();
    }

    private void initSdCardDirs() {
        // Creates every work directory from AppConfig; the first IOException stops the loop and is
        // only printed.
        if (FileSizeUtils.isSdCardWritable()) {
            try {
                for (Map.Entry<String, String> entry : AppConfig.workDirs.entrySet()) {
                    FileSizeUtils.createDir(entry.getValue());
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            LogUtils.debug("SD卡不能写");
            Toast.makeText(this, "SD卡不能写", Toast.LENGTH_SHORT).show();
        }
    }

    private void startPushIfAccepted() {
        // Push starts only when ACCEPT_TUISONG is 2, the default set by initDefaultPrefs.
        if (SharedPrefsUtils.getInt(getInstance().getApplicationContext(), "ACCEPT_TUISONG") == 2) {
            startService(new Intent(getApplicationContext(), JPushService.class));

        }
    }

    private void registerPrefListener() {
        // Any change to any key re-runs the push check, so the service is started again on each
        // change while push stays accepted.
        preferenceListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                startPushIfAccepted();
                LogUtils.debug(Thread.currentThread().getStackTrace()[2].getMethodName());
            }
        };
        SharedPrefsUtils.getSharedPrefs(this).registerOnSharedPreferenceChangeListener(preferenceListener);
    }

    private void unregisterPrefListener() {
        if (preferenceListener != null) {
            SharedPrefsUtils.getSharedPrefs(this).unregisterOnSharedPreferenceChangeListener(preferenceListener);
        }
    }


    /**
     * Same as the full form, with no headers and no parameters.
     */
    public void getWithCache(@NonNull final String url, @Nullable final ResponseCallback callback) {
        getWithCache(url, null, null, callback);
    }

    public void getWithCache(@NonNull final String url, @Nullable final Header headers[], @Nullable final com.loopj.android.http.RequestParams params, @Nullable final ResponseCallback callback) {

        // Looks up the cached row for the URL in the background first, and only goes to the
        // network when no usable entry exists.
        ModelTask<http_cache> findCache = new ModelTask<>(getApplicationContext(), new ResultCallback<http_cache>() {
            @Override
            public void onResult(final http_cache http_cache) {
                // A hit needs a non-empty, unexpired cached body; the cached body is then handed
                // to callback.onError and no request is made.
                if (callback != null && http_cache != null && http_cache.response != null && StringUtil.cleanString(http_cache.response).length() > 0
                        && !http_cache.isOutDate()) {
                    LogUtils.debug("HttpGet: " + url + " from Cache");
                    callback.onError(http_cache.response);
                } else {

                    httpClient.get(getApplicationContext(), url, headers, params, new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                            LogUtils.debug("HttpGet: " + url + " from Net");
                            // Decodes the body with the platform's default charset.
                            final String resp = new String(responseBody);

                            // The response is passed to the callback and stored only when it is
                            // non-empty and a callback exists. A request with no callback
                            // therefore never fills the cache.
                            if (resp != null && StringUtil.cleanString(resp).length() > 0 && callback != null) {
                                callback.onSuccess(statusCode, headers, resp);
                                // Saving the row runs on another executor, so the callback does
                                // not wait for the database write.
                                AsyncExecutor.create().execute(new AsyncExecutor.RunnableEx() {
                                    @Override
                                    public void run() throws Exception {
                                        new http_cache(url, resp).update();
                                    }
                                });
                            } else if (callback != null) {
                                callback.onFailure(statusCode, headers, resp, null);
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                            if (callback != null) {
                                // A missing failure body is reported as an empty string.
                                callback.onFailure(statusCode, headers, responseBody != null ? new String(responseBody) : "", error);
                            }
                        }
                    });
                }
            }
        });
        // The query selects http_cache rows whose url column equals the requested URL.
        findCache.execute(new From[]{
                new Select().from(http_cache.class).where("url = ?",
                        url)
        });
    }

    /**
     * These wrappers pass straight to the shared client with the application context, without the
     * cache.
     */
    public void get(@NonNull String url, com.loopj.android.http.ResponseHandlerInterface responseHandler) {
        httpClient.get(getApplicationContext(), url, responseHandler);
    }

    public void post(@NonNull String url, com.loopj.android.http.RequestParams params, com.loopj.android.http.ResponseHandlerInterface responseHandler) {
        httpClient.post(getApplicationContext(), url, params, responseHandler);
    }

    public void delete(@NonNull String url, com.loopj.android.http.ResponseHandlerInterface responseHandler) {
        httpClient.delete(getApplicationContext(), url, responseHandler);
    }

    public void patch(@NonNull String url, com.loopj.android.http.RequestParams params, com.loopj.android.http.ResponseHandlerInterface responseHandler) {
        httpClient.patch(getApplicationContext(), url, params, responseHandler);
    }

    public void put(@NonNull String url, com.loopj.android.http.RequestParams params, com.loopj.android.http.ResponseHandlerInterface responseHandler) {
        httpClient.put(getApplicationContext(), url, params, responseHandler);
    }


    private void initCrashHandler() {
        Intent intent = new Intent();
        intent.setClassName(getPackageName(), getPackageName() + ".activity.FirstSplashActivity");
        // Points at the splash activity, named from the package name.
        restartIntent = PendingIntent.getActivity(getApplicationContext(), -1, intent,
                Intent.FLAG_ACTIVITY_NEW_TASK);

        // 捕获异常
        uncaughtHandler = new MyUncaughtExceptionHandler();
        // Becomes the default handler for every thread in this process that has no handler of its
        // own.
        Thread
                .setDefaultUncaughtExceptionHandler(uncaughtHandler);
    }

    public void killApp() {
        // 退出程序
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * EventBus handler for a finished download. When the task's URL equals the stored
     * start-picture URL, it records the file's MD5, id, source and local path as a MyFile row, and
     * marks the start picture as available.
     */
    public void onEvent(@NonNull final TaskFinishEvent event) {
        final String md5Holding = SharedPrefsUtils.getString(instance, "URL_OF_START_PIC_FROM_NET");

        if (event.taskInfo.url.equals(md5Holding)) {
            //放入数据库
            final MyFile myFile = new MyFile();
            try {
                final File file = new File(event.taskInfo.dir, event.taskInfo.fileName);
                myFile.md5_value = SignatureUtil.md5(new FileInputStream(file));
                myFile.id = SharedPrefsUtils.getInt(instance, "ID_OF_START_PIC_FROM_NET");
                myFile.src_uri = event.taskInfo.url;
                myFile.local_uri = file.getAbsolutePath();
                myFile.update();
                SharedPrefsUtils.putBoolean(instance, "IS_START_PIC_FROM_NET", true);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Unregisters after the first event whether or not it matched, so only one finished task
        // is examined per registration.
        EventBus.getDefault().unregister(instance);
    }

    private final class MyUncaughtExceptionHandler implements
            Thread.UncaughtExceptionHandler {
        @Override
        public void uncaughtException(Thread thread, Throwable ex) {
            // Records the crash in preferences, closes every tracked activity and then kills the
            // process, so the exception goes no further.
            SharedPrefsUtils.putBoolean(instance, "IS_APP_CRASHED", true);
            ActivityStack.getInstance().finishAll();
            killApp();
        }
    }

}
