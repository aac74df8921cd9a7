package com.lorvotor.elementary.activity;

import android.support.annotation.Nullable;

import com.lorvotor.elementary.model.startup.MyFile;
import com.lorvotor.elementary.utils.SharedPrefsUtils;
import com.lorvotor.elementary.utils.task.TaskFunction;

/**
 * After a config refresh, checks on a pool thread that the downloaded start picture is still
 * usable (see StartPicLoadJob); when it is not, the flag is cleared so later starts show the logo
 * until a new picture has been downloaded.
 */
final class StartPicUpdateJob implements TaskFunction<Void, MyFile> {

    private final SplashActivity activity;

    StartPicUpdateJob(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public MyFile process(@Nullable Void... params) {
        if (!SharedPrefsUtils.getBoolean(activity, "IS_START_PIC_FROM_NET")) {
            return null;
        }
        MyFile localFile = new StartPicLoadJob(activity).process();
        if (localFile == null) {
            SharedPrefsUtils.putBoolean(activity, "IS_START_PIC_FROM_NET", false);
        }
        return localFile;
    }
}
