/*
 * Shows the last guide page, where tapping a button image reports an open-app request: initView
 * inflates the layout, registers this view as the button's click handler and loads three
 * animations; start plays them, and onClick forwards the tap to the listener given to
 * setOpenAppListener.
 */
package com.lorvotor.elementary.view.guide;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.lorvotor.elementary.R;

public class GuideView4 extends BaseGuideView implements View.OnClickListener {

    private ImageView logo;
    private ImageView text;
    private ImageView button;

    private Animation logoAnimation;
    private Animation textAnimation;
    private Animation buttonAnimation;

    public GuideView4(Context context) {
        super(context);
    }

    public GuideView4(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GuideView4(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initView(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.view_guide_4, this);

        logo = (ImageView) findViewById(R.id.iv_guide_4_logo);
        text = (ImageView) findViewById(R.id.iv_guide_4_text);
        button = (ImageView) findViewById(R.id.iv_guide_4_btn);
        // Clicks reach onClick below, which does nothing until a listener has been set.
        button.setOnClickListener(this);

        logoAnimation = AnimationUtils.loadAnimation(context, R.anim.guide_logo_alpha);
        textAnimation = AnimationUtils.loadAnimation(context, R.anim.guide_text_b2t);
        buttonAnimation = AnimationUtils.loadAnimation(context, R.anim.guide_text_b2t);
    }

    @Override
    public void start() {
        // The logo animates at once, the text after 200 ms and the button after 300 ms; text and
        // button load the same resource as separate objects so each keeps its own offset.
        logo.startAnimation(logoAnimation);

        buttonAnimation.setStartOffset(300L);

        textAnimation.setStartOffset(200L);
        text.startAnimation(textAnimation);

        button.startAnimation(buttonAnimation);
    }

    @Override
    public void stop() {

    }

    private OpenAppListener openAppListener;

    @Override
    public void onClick(View v) {
        // With no listener set, a tap on the button has no effect.
        if (openAppListener != null) {
            openAppListener.onOpen();
        }
    }

    public void setOpenAppListener(OpenAppListener openAppListener) {
        this.openAppListener = openAppListener;
    }

    public interface OpenAppListener {
        void onOpen();
    }

}
