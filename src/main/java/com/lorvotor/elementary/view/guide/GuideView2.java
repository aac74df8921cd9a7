/*
 * Shows the second guide page, pairing a GIF with a sliding text image: initView inflates the
 * layout, keeps the GIF's drawable and halts it, and start resumes it and plays the text
 * animation; stop halts the GIF again.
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

public class GuideView2 extends BaseGuideView {

    private ImageView text;
    private GifImageView gifView;
    private GifDrawable gifDrawable;

    private Animation textAnimation;

    public GuideView2(Context context) {
        super(context);
    }

    public GuideView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GuideView2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initView(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.view_guide_2, this);

        gifView = (GifImageView) findViewById(R.id.gif_image_view_2);
        text = (ImageView) findViewById(R.id.iv_text);

        // The cast expects the layout to give this GifImageView a GifDrawable; stopping it here
        // keeps the GIF still until start is called.
        gifDrawable = (GifDrawable) gifView.getDrawable();
        gifDrawable.stop();

        textAnimation = AnimationUtils.loadAnimation(context, R.anim.guide_text_r2l);

    }
    @Override
    public void start() {
        gifDrawable.start();
        gifDrawable.a(1);
        gifDrawable.b();

        // The text slides in 400 ms after start, while the GIF begins at once.
        textAnimation.setStartOffset(400L);
        text.startAnimation(textAnimation);


    }

    @Override
    public void stop() {
        gifDrawable.stop();
    }

}
