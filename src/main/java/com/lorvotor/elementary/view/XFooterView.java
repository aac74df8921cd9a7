/*
 * Holds one centred hint TextView, 48 dp tall, whose text follows setState and whose bottom margin
 * is the pull-up distance. hide and show change only the hint's visibility.
 */
package com.lorvotor.elementary.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvotor.elementary.utils.DeviceUtils;

/**
 * The load-more footer of XListView. State 0 is normal, 1 ready (released now it loads), 2
 * loading; the bottom margin grows while it is pulled up.
 */
public class XFooterView extends LinearLayout {

    private final TextView hint;

    public XFooterView(Context context) {
        super(context);
        hint = new TextView(context);
        hint.setGravity(Gravity.CENTER);
        addView(hint, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DeviceUtils.dpToPx(48)));
        setState(0);
    }

    public void setState(int state) {
        // Any state other than 1 and 2, including 0, shows the normal text.
        if (state == 1) {
            hint.setText("松开载入更多");
        } else if (state == 2) {
            hint.setText("正在加载...");
        } else {
            hint.setText("查看更多");
        }
    }

    public void setBottomMargin(int height) {
        // Negative heights are ignored, so the margin keeps its last non-negative value; a drag
        // that computes -10 leaves it unchanged.
        if (height < 0) {
            return;
        }
        // Changes the params in place and sets them back, which asks for a new layout.
        LayoutParams params = (LayoutParams) hint.getLayoutParams();
        params.bottomMargin = height;
        hint.setLayoutParams(params);
    }

    public int getBottomMargin() {
        // Reads the LinearLayout.LayoutParams that the constructor gave the hint through addView.
        return ((LayoutParams) hint.getLayoutParams()).bottomMargin;
    }

    public void hide() {
        hint.setVisibility(View.GONE);
    }

    public void show() {
        hint.setVisibility(View.VISIBLE);
    }
}
