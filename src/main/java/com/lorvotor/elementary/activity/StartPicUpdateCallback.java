package com.lorvotor.elementary.activity;

import android.support.annotation.Nullable;

import com.lorvotor.elementary.model.startup.MyFile;
import com.lorvotor.elementary.utils.task.ResultCallback;

/**
 * The start picture has been checked: the config is ready, go on (message 4).
 */
final class StartPicUpdateCallback implements ResultCallback<MyFile> {

    private final SplashActivity activity;

    StartPicUpdateCallback(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(@Nullable MyFile result) {
        activity.delayer.removeMessages(4);
        activity.delayer.sendEmptyMessage(4);
    }
}
