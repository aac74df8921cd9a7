/*
 * Keeps download tasks in a JSON-backed file queue under the temp work directory and makes sure
 * LocalTaskService runs whenever there is work. create builds the converter and the file queue.
 * The private constructor then starts the service if tasks are left over from an earlier run.
 * Every add goes through enqueueTask, which stores the task before starting the service, so the
 * service finds it when it peeks the head.
 */
package com.lorvotor.elementary.utils.task_manager;

import android.content.Context;
import android.content.Intent;

import com.lorvotor.elementary.api.AppConfig;
import com.lorvotor.elementary.utils.LogUtils;
import com.lorvotor.elementary.utils.ValidationUtils;
import com.google.gson.Gson;
import com.squareup.tape.FileObjectQueue;
import com.squareup.tape.ObjectQueue;
import com.squareup.tape.Task;
import com.squareup.tape.TaskQueue;

import java.io.File;
import java.io.IOException;

public class LocalTaskQueue extends TaskQueue {

    private final Context context;


    @Override
    public void add(Task entry) {
        // Only LocalDownloadTask entries are accepted; any other Task fails with
        // ClassCastException.
        enqueueTask((LocalDownloadTask) entry);
    }

    public void add(Object entry) {
        enqueueTask((LocalDownloadTask) entry);
    }

    private LocalTaskQueue(ObjectQueue<LocalDownloadTask> delegate, Context c) {
        super(delegate);
        this.context = c;
        // Entries read back from the queue file count here, so persisted work resumes as soon as
        // the queue is built.
        if (size() > 0) {
            ensureServiceRunning();
        }
    }

    public static LocalTaskQueue create(Context c, Gson g) {
        GsonConverter<LocalDownloadTask> gsonConverter;
        gsonConverter = new GsonConverter<LocalDownloadTask>(g, LocalDownloadTask.class);
        com.amalgam.a.a_2.a(new File(AppConfig.workDirs.get("WORK_DIR_TMP")));
        // A fixed file name lets every later run reopen the same persisted queue.
        File queueFile = new File(AppConfig.workDirs.get("WORK_DIR_TMP"), "download_task_queue_tape");
        FileObjectQueue<LocalDownloadTask> fileQueue;
        try {
            fileQueue = new FileObjectQueue<LocalDownloadTask>(queueFile, gsonConverter);
        } catch (IOException e) {
            // A queue file that cannot be opened or created stops creation with an unchecked
            // exception.
            throw new RuntimeException("Unable to create file queue.", e);
        }
        return new LocalTaskQueue(fileQueue, c);
    }

    private void ensureServiceRunning() {
        // A running service gets the start command too: after draining the queue it waits idle,
        // and the command makes it take the next task.
        if (ValidationUtils.isServiceRunning(context, LocalTaskService.class)) {
            LogUtils.debug("LocalTaskService is already running");
        }
        Intent service = new Intent(context, LocalTaskService.class);
        context.startService(service);
    }

    public void enqueueTask(LocalDownloadTask task) {
        // The order matters: the task is stored first, because the service takes work only by
        // peeking the queue head.
        super.add(task);
        ensureServiceRunning();
    }

    @Override
    public void remove() {
        super.remove();
    }
}
