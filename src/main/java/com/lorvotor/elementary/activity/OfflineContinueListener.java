package com.lorvotor.elementary.activity;

import android.content.DialogInterface;

/**
 * "继续" of the offline dialog (a user is signed in): goes on without network (message 3).
 */
final class OfflineContinueListener implements DialogInterface.OnClickListener {

    private final SplashActivity activity;

    OfflineContinueListener(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.delayer.removeMessages(3);
        activity.delayer.sendEmptyMessage(3);
    }
}
