package com.lorvotor.elementary.activity;

import android.content.DialogInterface;

import com.lorvotor.elementary.utils.ActivityStack;

/**
 * "退出" of SplashActivity's first-run dialog: closes every stacked activity and ends the app.
 */
final class FirstRunExitListener implements DialogInterface.OnClickListener {

    FirstRunExitListener(SplashActivity activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        ActivityStack.getInstance().finishAll();
        Application.getInstance().killApp();
    }
}
