/*
 * Puts a 60 dp content area with a centred hint inside a container with bottom gravity that starts
 * 0 px tall. Setting the container's height reveals the content from the bottom up: while the
 * container is shorter than the content, the gravity keeps the content's lower part in view.
 */
package com.lorvotor.elementary.view;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvotor.elementary.R;
import com.lorvotor.elementary.utils.DeviceUtils;

/**
 * The pull-to-refresh header of XListView: its visible height follows the drag, and its content
 * (R.id.header_content) holds the prompt.
 */
public class XHeaderView extends LinearLayout {

    private final LinearLayout container;

    public XHeaderView(Context context) {
        super(context);
        container = new LinearLayout(context);
        container.setGravity(Gravity.BOTTOM);
        RelativeLayout content = new RelativeLayout(context);
        // The header_content id lets the content area be found through findViewById from outside
        // this class.
        content.setId(R.id.header_content);
        TextView hint = new TextView(context);
        hint.setText("下拉刷新");
        RelativeLayout.LayoutParams hintParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        hintParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        content.addView(hint, hintParams);
        container.addView(content, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DeviceUtils.dpToPx(60)));
        // Hidden until pulled.
        addView(container, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
    }

    public void setVisibleHeight(int height) {
        LayoutParams params = (LayoutParams) container.getLayoutParams();
        // Negative heights clamp to 0, so -20 becomes 0 and the header never takes a negative
        // height.
        params.height = Math.max(0, height);
        container.setLayoutParams(params);
    }

    public int getVisibleHeight() {
        // Returns the height last set, 0 until pulled; it is the layout param, not the measured
        // height.
        return container.getLayoutParams().height;
    }
}
