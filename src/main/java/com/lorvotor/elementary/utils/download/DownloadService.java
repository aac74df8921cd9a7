/*
 * Takes download requests over a binder, runs each on the application's thread pool, and streams
 * the response into a file while broadcasting events to the registered callbacks. addTask fills a
 * TaskInfo with the url, the name, the download folder from AppConfig and the joined path, then
 * queues download. download reports CREATED and STARTED, checks the HTTP status, makes the folder
 * and copies the body, reporting PROGRESS on each percent gain. It then reports COMPLETED, or on
 * an IOException deletes the partial file and reports FAILED. Every report goes through the
 * synchronized report, which shares one RemoteCallbackList with the binder's register and
 * unregister.
 */
package com.lorvotor.elementary.utils.download;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.lorvotor.elementary.activity.Application;
import com.lorvotor.elementary.api.AppConfig;
import com.lorvotor.elementary.utils.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Bound service (action com.lorvotor.elementary.utils.download.IDownloadService, meant for the
 * ":download" process) that downloads each added url over HttpURLConnection into the
 * WORK_DIR_DOWNLOAD folder under the given file name, on the application's thread pool, and
 * reports created / started / progress / completed or failed to every registered callback.
 */
public class DownloadService extends Service {

    /**
     * Event codes for report; FAILED has no case of its own and is handled by the default branch
     * of its switch.
     */
    private static final int CREATED = 0;
    private static final int STARTED = 1;
    private static final int PROGRESS = 2;
    private static final int COMPLETED = 3;
    private static final int FAILED = 4;

    /**
     * Client callbacks, possibly in other processes; RemoteCallbackList drops an entry whose
     * process dies, and kill in onDestroy empties it.
     */
    private final RemoteCallbackList<IManagerCallBack> callbacks = new RemoteCallbackList<IManagerCallBack>();

    private final IDownloadService.Stub binder = new IDownloadService.Stub() {
        @Override
        public void registerCallback(IManagerCallBack callback) throws RemoteException {
            if (callback != null) callbacks.register(callback);
        }

        @Override
        public void unregisterCallback(IManagerCallBack callback) throws RemoteException {
            if (callback != null) callbacks.unregister(callback);
        }

        @Override
        public void addTask(String url, String fileName) throws RemoteException {
            final TaskInfo taskInfo = new TaskInfo();
            taskInfo.url = url;
            taskInfo.fileName = fileName;
            // The folder is read from AppConfig at request time, and the file name is joined to it
            // as given.
            taskInfo.dir = AppConfig.workDirs.get("WORK_DIR_DOWNLOAD");
            taskInfo.filePath = new File(taskInfo.dir, fileName).getAbsolutePath();
            // addTask returns to the binder caller at once; the transfer runs on a pool thread, so
            // the client learns the outcome only through its callbacks.
            Application.getInstance().getThreadPool().execute(new Runnable() {
                @Override
                public void run() {
                    download(taskInfo);
                }
            });
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        callbacks.kill();
        super.onDestroy();
    }

    private void download(TaskInfo taskInfo) {
        // CREATED goes out before any network work, so clients hear of the task even if the
        // connection fails at once.
        report(CREATED, taskInfo);
        File file = new File(taskInfo.filePath);
        HttpURLConnection connection = null;
        try {
            report(STARTED, taskInfo);
            connection = (HttpURLConnection) new URL(taskInfo.url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(20000);
            // getResponseCode sends the request; any status outside 200..299, such as 404 or 304,
            // is turned into an IOException before the folder or file is touched.
            int status = connection.getResponseCode();
            if (status < 200 || status >= 300) {
                throw new IOException("HTTP " + status + " for " + taskInfo.url);
            }
            File dir = new File(taskInfo.dir);
            // A folder that cannot be made is turned into an IOException, so it takes the FAILED
            // path.
            if (!dir.isDirectory() && !dir.mkdirs()) {
                throw new IOException("Cannot create " + taskInfo.dir);
            }
            // getContentLength is -1 when the server sends no length; total is then not positive,
            // and no PROGRESS is reported between STARTED and the final event.
            long total = connection.getContentLength();
            long done = 0;
            int lastPercent = 0;
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    done += read;
                    // Integer percent, reported only when it grows: with total 200000, a first
                    // read of 8192 bytes gives 819200 / 200000 = 4, so PROGRESS is sent and
                    // lastPercent becomes 4.
                    if (total > 0 && done * 100 / total > lastPercent) {
                        lastPercent = (int) (done * 100 / total);
                        report(PROGRESS, taskInfo);
                    }
                }
            } finally {
                // Both streams are closed whether or not the copy succeeded; an IOException from
                // the copy still reaches the catch below.
                out.close();
                in.close();
            }
            report(COMPLETED, taskInfo);
        } catch (IOException e) {
            LogUtils.error("DownloadService", "download failed: " + taskInfo.url, e);
            // Removes what was written so far, so a failed task leaves no partial file at
            // filePath.
            file.delete();
            report(FAILED, taskInfo);
        } finally {
            // Runs on success and on failure, releasing the connection either way.
            if (connection != null) connection.disconnect();
        }
    }

    /**
     * One report at a time: RemoteCallbackList allows a single broadcast in progress.
     */
    private synchronized void report(int event, TaskInfo taskInfo) {
        // beginBroadcast fixes the set of callbacks for this pass; each one is fetched by index
        // between this call and finishBroadcast.
        int count = callbacks.beginBroadcast();
        try {
            for (int i = 0; i < count; i++) {
                IManagerCallBack callback = callbacks.getBroadcastItem(i);
                try {
                    switch (event) {
                        case CREATED:
                            callback.onTaskCreated(taskInfo);
                            break;
                        case STARTED:
                            callback.onTaskStarted(taskInfo);
                            break;
                        case PROGRESS:
                            callback.onTaskProgress(taskInfo);
                            break;
                        case COMPLETED:
                            callback.onTaskCompleted(taskInfo);
                            break;
                        default:
                            callback.onTaskFailed(taskInfo);
                            break;
                    }
                } catch (RemoteException e) {
                    // A client whose process has died throws here; it is logged and skipped so the
                    // remaining callbacks still get the event.
                    LogUtils.error("DownloadService", "callback gone", e);
                }
            }
        } finally {
            // Every beginBroadcast must be matched by finishBroadcast, even if a callback throws,
            // or the next beginBroadcast fails with IllegalStateException.
            callbacks.finishBroadcast();
        }
    }
}
