/*
 * Shows the third guide page the same way as the second, with its own layout and GIF view: the GIF
 * stays stopped from initView until start, and stop halts it again.
 */
package com.lorvotor.elementary.view.guide;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.lorvotor.elementary.R;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class GuideView3 extends BaseGuideView {

    private GifImageView gifView;
    private GifDrawable gifDrawable;

    private ImageView text;

    private Animation textAnimation;

    public GuideView3(Context context) {
        super(context);
    }

    public GuideView3(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GuideView3(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initView(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.view_guide_3, this);

        gifView = (GifImageView) findViewById(R.id.gif_image_view_3);
        text = (ImageView) findViewById(R.id.iv_text);

        // Keeping the drawable lets start and stop drive the GIF directly; the cast needs the
        // layout's GifImageView to carry a GifDrawable.
        gifDrawable = (GifDrawable) gifView.getDrawable();
        gifDrawable.stop();

        textAnimation = AnimationUtils.loadAnimation(context, R.anim.guide_text_r2l);
    }

    @Override
    public void start() {
        // Called each time the page is shown: the GIF restarts, a(1) and b() follow, and the text
        // slides in after a 400 ms offset.
        gifDrawable.start();
        gifDrawable.a(1);
        gifDrawable.b();

        textAnimation.setStartOffset(400L);
        text.startAnimation(textAnimation);
    }

    @Override
    public void stop() {
        gifDrawable.stop();
    }
}
