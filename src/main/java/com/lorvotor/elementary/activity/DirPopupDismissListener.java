/*
 * Undoes the dimming from BottomBarClickListener, which sets alpha to 0.3 when the folder popup
 * opens. A changed alpha only takes effect once the attributes are passed back through
 * setAttributes.
 */
package com.lorvotor.elementary.activity;

import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * Restores SelectMainActivity's window alpha to 1.0 when the folder popup closes.
 */
final class DirPopupDismissListener implements PopupWindow.OnDismissListener {

    private final SelectMainActivity activity;

    DirPopupDismissListener(SelectMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss() {
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.alpha = 1.0f;
        activity.getWindow().setAttributes(params);
    }
}
