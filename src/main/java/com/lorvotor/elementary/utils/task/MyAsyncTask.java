package com.lorvotor.elementary.utils.task;

import android.os.AsyncTask;

/**
 * The app's AsyncTask: background work on a pool, results on the main thread.
 */
public abstract class MyAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    public static void runInBackground(Runnable runnable) {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(runnable);
    }
}
