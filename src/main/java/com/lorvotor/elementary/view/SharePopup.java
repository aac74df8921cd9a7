/*
 * Builds a white row of six equal-width labelled items and uses it as the content of a full-width
 * popup shown at the bottom of the screen. A tap on an item dismisses the popup and then passes
 * the item's index to share, which maps it to one listener method. The popup is focusable, closes
 * on outside touches, and has a transparent background drawable.
 */
package com.lorvotor.elementary.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorvotor.elementary.utils.DeviceUtils;

/**
 * Share targets along the bottom of the screen; a tap tells the listener and closes the popup.
 */
public class SharePopup extends PopupWindow {

    public interface OnShareListener {
        void onWeiboShare();

        void onQqShare();

        void onWeChatShare();

        void onWeChatMomentsShare();

        void onQZoneShare();

        void onWeChatFavoriteShare();
    }

    private OnShareListener shareListener;

    public SharePopup(Context context) {
        super(context);
        LinearLayout row = new LinearLayout(context);
        row.setBackgroundColor(Color.WHITE);
        // Each item's index in this array is the number share switches on, so the order here must
        // match the cases there, which follow the interface's declaration order from 0 to 5.
        String[] names = {"微博", "QQ", "微信", "朋友圈", "QQ空间", "微信收藏"};
        for (int i = 0; i < names.length; i++) {
            final int target = i;
            TextView item = new TextView(context);
            item.setText(names[i]);
            item.setGravity(Gravity.CENTER);
            // Items wrap their content, so 16 dp of padding above and below sets the row's height.
            item.setPadding(0, DeviceUtils.dpToPx(16), 0, DeviceUtils.dpToPx(16));
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismisses before share runs, so the popup closes even when no listener is
                    // set.
                    dismiss();
                    share(target);
                }
            });
            row.addView(item, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        setContentView(row);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable with outside touches allowed lets a tap outside or Back close it; on older
        // platform versions PopupWindow only closes on outside touches when it has a background
        // drawable, which the transparent one provides.
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void setOnShareListener(OnShareListener listener) {
        this.shareListener = listener;
    }

    public void show(View anchor) {
        // Gravity.BOTTOM with zero offsets puts the popup at the bottom of the anchor's window;
        // the anchor is only used to reach that window.
        showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
    }

    private void share(int target) {
        // With no listener a tap only dismisses.
        if (shareListener == null) {
            return;
        }
        // An index outside 0..5 matches no case and does nothing.
        switch (target) {
            case 0:
                shareListener.onWeiboShare();
                break;
            case 1:
                shareListener.onQqShare();
                break;
            case 2:
                shareListener.onWeChatShare();
                break;
            case 3:
                shareListener.onWeChatMomentsShare();
                break;
            case 4:
                shareListener.onQZoneShare();
                break;
            case 5:
                shareListener.onWeChatFavoriteShare();
                break;
        }
    }
}
