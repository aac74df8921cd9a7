package com.lorvotor.elementary.activity;

import android.app.Activity;

/**
 * Closes the splash screen held in SplashActivity.appContext (the newest splash instance).
 */
final class SplashFinishRunnable implements Runnable {

    @Override
    public void run() {
        if (SplashActivity.appContext instanceof Activity) {
            ((Activity) SplashActivity.appContext).finish();
        }
    }
}
