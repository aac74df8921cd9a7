/*
 * Funnels every constructor into the three-argument one, which calls initView once, so a guide
 * page is built there and then played or halted through start and stop.
 */
package com.lorvotor.elementary.view.guide;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public abstract class BaseGuideView extends RelativeLayout {

    public BaseGuideView(Context context) {
        this(context, null);
    }

    public BaseGuideView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseGuideView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    /**
     * Runs inside the super constructor, before subclass field initializers, so any field it sets
     * must have no initializer of its own or it would be overwritten.
     */
    public abstract void initView(Context context, AttributeSet attrs);

    public abstract void start();

    public abstract void stop();
}
