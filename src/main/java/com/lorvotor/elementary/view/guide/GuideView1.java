/*
 * Shows the first guide page: initView inflates the layout, looks up the logo and text images and
 * loads one slide animation for each image; start then plays both with staggered delays, and stop
 * does nothing.
 */
package com.lorvotor.elementary.view.guide;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.lorvotor.elementary.R;

public class GuideView1 extends BaseGuideView {

    private ImageView logo;
    private ImageView text;

    private Animation logoAnimation;
    private Animation textAnimation;

    public GuideView1(Context context) {
        super(context);
    }

    public GuideView1(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GuideView1(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initView(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.view_guide_1, this);

        logo = (ImageView) findViewById(R.id.iv_guide_1_logo);
        text = (ImageView) findViewById(R.id.tv_guide_1_text);

        // The same animation resource is loaded twice so each image gets its own Animation object;
        // sharing one object would let the second setStartOffset overwrite the first.
        logoAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.guide_text_r2l);
        textAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.guide_text_r2l);

    }

    @Override
    public void start() {
        // The logo begins 200 ms after start and the text 400 ms after, so the text trails the
        // logo by 200 ms.
        logoAnimation.setStartOffset(200L);
        textAnimation.setStartOffset(400L);

        logo.startAnimation(logoAnimation);
        text.startAnimation(textAnimation);
    }

    @Override
    public void stop() {

    }
}
