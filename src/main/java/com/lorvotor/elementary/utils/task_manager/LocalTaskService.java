/*
 * Runs queued download tasks one at a time through a remote download service bound over AIDL. Each
 * start command binds DownloadService if it is not running. Once connected, message 819 registers
 * taskListener, and processNextTask peeks the application's task manager and submits the head
 * through download. The completion or failure callback removes that head and submits the next one,
 * and an empty queue unregisters the callback. taskRunning keeps a second task from being
 * submitted before the first reports back, and losing the connection stops this service.
 */
package com.lorvotor.elementary.utils.task_manager;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Parcel;
import android.os.RemoteException;
import android.support.annotation.NonNull;

import com.lorvotor.elementary.activity.Application;
import com.lorvotor.elementary.utils.LogUtils;
import com.lorvotor.elementary.utils.ValidationUtils;
import com.lorvotor.elementary.utils.WeakHandler;
import com.lorvotor.elementary.utils.download.DownloadService;
import com.lorvotor.elementary.utils.download.IDownloadService;
import com.lorvotor.elementary.utils.download.IManagerCallBack;
import com.lorvotor.elementary.utils.download.TaskInfo;

import de.greenrobot.event.EventBus;

public class LocalTaskService extends Service implements Downloader {

    /**
     * Set when the queue head is submitted and cleared by a completion or failure callback; while
     * it is set, processNextTask does nothing.
     */
    private boolean taskRunning;
    /**
     * Static, so the binder is shared by all instances of this service; it is null until connected
     * and again after a disconnect.
     */
    private static IDownloadService downloadService;
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            downloadService = IDownloadService.Stub.asInterface(service);
            // A pending 819 is dropped first so at most one stays queued, and repeated connects or
            // start commands run the registration only once.
            handler.removeMessages(819);
            handler.sendEmptyMessage(819);
            LogUtils.debug("onRemoteServiceConnected");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            downloadService = null;
            LogUtils.debug("onRemoteServiceDisconnected");
            LogUtils.debug("Service stopping!");
            // Losing the remote service ends this one; a later start command binds again.
            stopSelf();
        }
    };

    private IManagerCallBack taskListener = new IManagerCallBack.Stub() {

        @Override
        public void onTaskCreated(TaskInfo taskInfo) throws RemoteException {
            LogUtils.debug("onTaskAdded " + taskInfo.url);

        }

        @Override
        public void onTaskStarted(TaskInfo taskInfo) throws RemoteException {
            LogUtils.debug("onTaskPaused " + taskInfo.url);
        }

        @Override
        public void onTaskProgress(TaskInfo taskInfo) throws RemoteException {
            LogUtils.debug("onTaskContinued " + taskInfo.url);
        }

        // A completed task posts TaskFinishEvent only when url, fileName and filePath are all set,
        // clears the running flag, removes the queue head and submits the next task.
        @Override
        public void onTaskCompleted(TaskInfo taskInfo) throws RemoteException {
            if (taskInfo != null) {
                LogUtils.debug("onCompleteTask " + taskInfo.url);
                if (taskInfo.url != null && taskInfo.fileName != null && taskInfo.filePath != null) {
                    EventBus.getDefault().post(new TaskFinishEvent(taskInfo.url, taskInfo.fileName, taskInfo.filePath));
                }
                taskRunning = false;
            }
            Application.getInstance().getTaskManager().remove();
            processNextTask();
        }

        // A failed task also advances the queue, without an event.
        @Override
        public void onTaskFailed(TaskInfo taskInfo) throws RemoteException {
            LogUtils.debug("onTaskFailed " + (taskInfo != null ? taskInfo.url : null));
            taskRunning = false;
            Application.getInstance().getTaskManager().remove();
            processNextTask();
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {

            try {
                // Runtime exceptions thrown while dispatching a callback are logged and then
                // rethrown to the binder.
                return super.onTransact(code, data, reply, flags);
            } catch (RuntimeException e) {
                LogUtils.error("Unexpected remote exception", e);
                throw e;
            }
        }
    };

    /**
     * The post-connect work runs from a message, so onServiceConnected and onStartCommand share
     * one path.
     */
    private WeakHandler handler = new WeakHandler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // remote download service connected
                case 819:
                    try {
                        // The callback is registered before a task is taken, so the completion of
                        // that task reaches taskListener.
                        downloadService.registerCallback(taskListener);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    processNextTask();
                    break;
                default:
                    break;
            }
            return true;
        }
    });

    public LocalTaskService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtils.debug("Service starting!");
    }

    private boolean bindDownloadService() {
        boolean result = true;
        // A bind is made only while DownloadService is not running; otherwise true is returned
        // without binding.
        if (!ValidationUtils.isServiceRunning(this, DownloadService.class)) {
            Intent intent = new Intent("com.lorvotor.elementary.utils.download.IDownloadService");
            // The explicit package and class name point the intent at DownloadService in this app,
            // and BIND_AUTO_CREATE creates that service if needed.
            intent.setClassName("com.lorvotor.elementary",
                    "com.lorvotor.elementary.utils.download.DownloadService");
            result = bindService(intent, serviceConnection, BIND_AUTO_CREATE);
        }
        return result;
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtils.debug(Thread.currentThread().getStackTrace()[2].getMethodName());
        bindDownloadService();
        // Already connected: registers again and takes the queue head, as on connect.
        if (downloadService != null) {
            handler.removeMessages(819);
            handler.sendEmptyMessage(819);
        }
        // START_STICKY asks the system to restart this service after it is killed.
        return START_STICKY;
    }

    private void processNextTask() {
        if (!taskRunning) {
            // peek leaves the task in the queue; only the completion or failure callback removes
            // it, so it stays in the queue file until then.
            LocalDownloadTask mActiveTask = (LocalDownloadTask) Application.getInstance().getTaskManager().peek();
            if (mActiveTask != null) {
                taskRunning = true;
                // download(this) calls back into this service's download method with the derived
                // file name.
                mActiveTask.download(this);
            } else {
                if (downloadService != null) {
                    try {
                        // With nothing left to run, the callback is unregistered; the binding
                        // stays until onDestroy.
                        downloadService.unregisterCallback(taskListener);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }


    @Override
    public void download(@NonNull String url, @NonNull String fileToSaveName, String tag) {
        // With no connection, the task is not submitted.
        if (downloadService != null) {
            try {
                downloadService.addTask(url, fileToSaveName);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Clients cannot bind to this service; it is driven only by start commands.
        return null;
    }

    @Override
    public void onDestroy() {
        unbindService(serviceConnection);
        super.onDestroy();
    }
}
