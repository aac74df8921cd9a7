/*
 * Copies ImageGridAdapter's static selectedImages into a new list, sets it as the RESULT_OK result
 * and finishes the screen. The listener removes itself first, so a second tap cannot set a second
 * result.
 */
package com.lorvotor.elementary.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.zhy.imageloader.ImageGridAdapter;

import java.util.ArrayList;

/**
 * Returns RESULT_OK with a copy of the selected paths ("SelectMainActivity_Result") and closes SelectMainActivity.
 */
final class SelectConfirmClickListener implements View.OnClickListener {

    private final SelectMainActivity activity;

    SelectConfirmClickListener(SelectMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        v.setOnClickListener(null);
        Intent intent = new Intent();
        intent.putStringArrayListExtra("SelectMainActivity_Result",
                new ArrayList<String>(ImageGridAdapter.selectedImages));
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }
}
