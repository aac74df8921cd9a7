package com.lorvotor.elementary.activity;

import android.support.annotation.Nullable;

import com.lorvotor.elementary.utils.task.TaskFunction;

/**
 * Stores SplashActivity.xkConfig as the only XKConfigs row, on a pool thread.
 */
final class ConfigSaveJob implements TaskFunction<Void, Void> {

    ConfigSaveJob(SplashActivity activity) {
    }

    @Override
    public Void process(@Nullable Void... params) {
        SplashActivity.xkConfig.update();
        return null;
    }
}
