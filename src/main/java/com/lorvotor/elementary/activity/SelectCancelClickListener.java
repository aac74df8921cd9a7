package com.lorvotor.elementary.activity;

import android.view.View;

/**
 * Closes SelectMainActivity without a result; removed on the first click so it finishes once.
 */
final class SelectCancelClickListener implements View.OnClickListener {

    private final SelectMainActivity activity;

    SelectCancelClickListener(SelectMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        v.setOnClickListener(null);
        activity.finish();
    }
}
