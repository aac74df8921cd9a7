/*
 * Runs with StartPicLoadJob's result and decodes the file at result.local_uri into splashImage;
 * with no result the R.drawable.all_logo resource is shown.
 */
package com.lorvotor.elementary.activity;

import android.graphics.BitmapFactory;
import android.graphics.Bitmap;
import android.support.annotation.Nullable;

import com.lorvotor.elementary.R;
import com.lorvotor.elementary.model.startup.MyFile;
import com.lorvotor.elementary.utils.task.ResultCallback;

/**
 * Shows the start picture found by StartPicLoadJob, or the logo when there is none.
 */
final class StartPicLoadCallback implements ResultCallback<MyFile> {

    private final SplashActivity activity;

    StartPicLoadCallback(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(@Nullable MyFile result) {
        // decodeFile returns null for a file it cannot read or decode, so such a file also falls
        // back to the logo.
        Bitmap picture = result == null ? null : BitmapFactory.decodeFile(result.local_uri);
        if (picture != null) {
            activity.splashImage.setImageBitmap(picture);
        } else {
            activity.splashImage.setImageResource(R.drawable.all_logo);
        }
    }
}
