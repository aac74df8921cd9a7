/*
 * Shows SelectMainActivity's folder popup just below bottomLayout, with its animation, and dims
 * the whole window while the popup is open; DirPopupDismissListener undoes the dimming when it
 * closes.
 */
package com.lorvotor.elementary.activity;

import android.view.View;
import android.view.WindowManager;

import com.lorvotor.elementary.R;

/**
 * Opens SelectMainActivity's folder popup above the bottom bar and dims the window to 0.3.
 */
final class BottomBarClickListener implements View.OnClickListener {

    private final SelectMainActivity activity;

    BottomBarClickListener(SelectMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // 扫描未完成或没有外部存储时尚无文件夹列表
        if (activity.dirPopup == null)
            return;
        // The style is set before showAsDropDown, because a popup takes its animation when it is
        // shown.
        activity.dirPopup.setAnimationStyle(R.style.anim_popup_dir);
        activity.dirPopup.showAsDropDown(activity.bottomLayout, 0, 0);

        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = .3f;
        activity.getWindow().setAttributes(lp);
    }
}
