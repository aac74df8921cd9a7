package com.lorvotor.elementary.activity;

import android.os.Handler;
import android.os.Message;

/**
 * Runs on the main thread once SelectMainActivity's scan is done: closes the progress dialog, shows the grid and builds the folder popup.
 */
final class ImageScanCallback implements Handler.Callback {

    private final SelectMainActivity activity;

    ImageScanCallback(SelectMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean handleMessage(Message msg) {
        activity.progressDialog.dismiss();
        activity.showImages();
        activity.showDirPopup();
        return true;
    }
}
