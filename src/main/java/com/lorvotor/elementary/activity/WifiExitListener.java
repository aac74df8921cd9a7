package com.lorvotor.elementary.activity;

import android.content.DialogInterface;

import com.lorvotor.elementary.utils.ActivityStack;

/**
 * "退出" of SplashActivity's non-Wi-Fi dialog: closes every stacked activity and ends the app.
 */
final class WifiExitListener implements DialogInterface.OnClickListener {

    WifiExitListener(SplashActivity activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        ActivityStack.getInstance().finishAll();
        Application.getInstance().killApp();
    }
}
