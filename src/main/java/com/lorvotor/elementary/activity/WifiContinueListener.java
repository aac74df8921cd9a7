package com.lorvotor.elementary.activity;

import android.content.DialogInterface;

/**
 * "继续" of the non-Wi-Fi dialog: goes on with the config check over the mobile network.
 */
final class WifiContinueListener implements DialogInterface.OnClickListener {

    private final SplashActivity activity;

    WifiContinueListener(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.checkCachedConfig();
    }
}
