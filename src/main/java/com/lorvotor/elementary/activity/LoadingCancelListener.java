package com.lorvotor.elementary.activity;

import android.content.DialogInterface;

import com.lorvotor.elementary.utils.ActivityStack;

/**
 * Cancelling the loading dialog (back key) leaves the splash: every stacked activity is closed.
 */
final class LoadingCancelListener implements DialogInterface.OnCancelListener {

    LoadingCancelListener(SplashActivity activity) {
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        ActivityStack.getInstance().finishAll();
    }
}
