/*
 * Downloads an application package with the system DownloadManager and, once it finishes, hands it
 * to the system installer if its signature matches the running app. onStartCommand registers a
 * receiver for download completions, deletes any earlier package file and enqueues the download,
 * keeping its id in downloadId. The receiver acts only on the completion whose id matches, reads
 * the stored file name, calls installApk and then stops the service. onDestroy unregisters the
 * receiver.
 */
package com.lorvotor.elementary.services;

import android.app.DownloadManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.widget.Toast;

import com.lorvotor.elementary.utils.LogUtils;
import com.lorvotor.elementary.utils.file.FileSizeUtils;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

public class UpdateService extends Service {
    private final String tag = "UpdateService";
    // 下载任务id
    private volatile long downloadId;

    /**
     * Set in onStartCommand only when a URL was supplied, and the receiver uses it to query the
     * download's status.
     */
    private DownloadManager downloadManager;
    // 接受下载完成后的intent
    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // -1 is the fallback when the broadcast carries no id, and downloadId starts at 0, so
            // neither matches before a download has been enqueued.
            long latestId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);

            // 如果已经下载好，并且downloadId 和刚下载好的Id符合
            if (downloadId == latestId) {
                // 利用Downloader manger查询下载情况
                DownloadManager.Query latestQuery = new DownloadManager.Query();
                latestQuery.setFilterById(downloadId);
                Cursor c = downloadManager.query(latestQuery);

                String filename = null;
                if (c.moveToFirst()) {
                    int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
                    // 如果下载成功
                    if (status == DownloadManager.STATUS_SUCCESSFUL) {
                        // The stored title is used as the file name inside the public Downloads
                        // folder. A failed or unfinished download leaves filename null, and
                        // nothing is installed.
                        filename = c.getString(c.getColumnIndex(DownloadManager.COLUMN_TITLE));
                    }
                }

                c.close();
                if (filename != null) {
                    Toast.makeText(context, "安装包已下载完成，将自动开始安装", Toast.LENGTH_SHORT).show();
                    // 安装apk
                    installApk(filename);
                }
                // Runs whether or not the install started, so the service ends after the one
                // download it tracks.
                stopSelf();
            }
        }
    };
    private IntentFilter intentFilter;


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        intentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // Registering before enqueueing means the completion broadcast cannot arrive before the
        // receiver exists.
        registerReceiver(downloadReceiver,intentFilter);

        // 删除已经存在的apk 并进行下载
        deleteExistingApk();

        // Without the "URL_UPDATE_SERVICE" bundle no download is enqueued, downloadId keeps its
        // old value, and the service keeps running with its receiver registered.
        if (intent.getBundleExtra("URL_UPDATE_SERVICE") != null) {
            String downloadUrl = intent.getBundleExtra("URL_UPDATE_SERVICE").getString("INFO_UPDATE_SERVICE");
            // 开始下载任务
            // 创建下载manager
            downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);

            //设置系统下载请求参数
            DownloadManager.Request downloadRequest = new DownloadManager.Request(Uri.parse(downloadUrl));
            // 下载过程中在通知栏显示进度
            downloadRequest.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
            downloadRequest.setAllowedOverRoaming(true);
            // 只能用wifi下载
            downloadRequest.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);

            // 设定下载路径，SDCardRoot/Downloads/lorvotor.apk
            String filename = "lorvotor.apk";
            // The file lands at Downloads/lorvotor.apk, the same path deleteExistingApk clears
            // before each download.
            downloadRequest.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, filename);
            // 缓存下载id
            downloadId = downloadManager.enqueue(downloadRequest);
        }

        // The system does not restart this service after killing it, so an interrupted run is not
        // resumed.
        return START_NOT_STICKY;
    }

    private void installApk(String filename) {
        Intent install = new Intent(Intent.ACTION_VIEW);
        String downloadPath = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
        String fullPath = downloadPath + "/" + filename;
        LogUtils.d(tag, fullPath);

        File apkFile = new File(fullPath);
        // A package not signed like the installed app is not installed, and the user has already
        // seen the earlier toast.
        if (!isSignedLikeThisApp(apkFile)) {
            LogUtils.w(tag, "signature mismatch, skip install: " + fullPath);
            return;
        }
        install.setDataAndType(Uri.fromFile(apkFile),
                "application/vnd.android.package-archive");

        // Read permission goes with the file URI, and NEW_TASK is needed because a Service has no
        // activity task to start into.
        install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // 不需要加type，因为setDataAndType会设置。
        // 直接指定系统安装器
        install.setClassName("com.android.packageinstaller",
                "com.android.packageinstaller.PackageInstallerActivity");
        // The explicit component sends the intent straight to the system package installer instead
        // of letting the user choose an app.
        startActivity(install);
    }


    /**
     * Returns true only when the archive parses, carries signatures, has this app's package name,
     * and holds a set of signatures equal to the installed app's set, so order and duplicates do
     * not matter. An archive with the right package name but one different signature returns
     * false, and a failed lookup also returns false.
     */
    private boolean isSignedLikeThisApp(File apkFile) {
        PackageManager pm = getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(),
                PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            if (installed.signatures == null || installed.signatures.length == 0) {
                return false;
            }
            return new HashSet<Signature>(Arrays.asList(installed.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onStartCommand.
        unregisterReceiver(downloadReceiver);
    }

    /**
     * 清空先前下载的安装包
     */
    private void deleteExistingApk() {
        String downloadPath = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
        String fullPath = downloadPath + "/" + "lorvotor.apk";

        // A failed delete is not reported, and onStartCommand still enqueues the download.
        if (FileSizeUtils.isFileExist(fullPath)) {
            FileSizeUtils.deleteFile(new File(fullPath));
            LogUtils.d(tag, "just delete the file: " + fullPath);
        }
    }
}
