/*
 * An endlessly repeating, reversing animator moves phase from -1 to 1 and back every 600 ms and
 * redraws on each step. onDraw places five balls in a row centred in the view and moves only the
 * left ball while phase is negative and only the right ball while it is positive. startLoading
 * shows the view and runs the animator if it is not already running; stopLoading and detaching
 * cancel it.
 */
package com.lorvotor.elementary.view.loadingball;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Loading indicator: five balls in a row whose outer balls swing like a Newton's cradle. It is
 * shown while loading and hidden when loading stops.
 */
public class NewtonCradleLoading extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Phase runs over -1..1; below zero the first ball swings left and above zero the last swings
     * right, by up to one ball spacing.
     */
    private final ValueAnimator swing = ValueAnimator.ofFloat(-1f, 1f);
    private float phase;

    public NewtonCradleLoading(Context context) {
        this(context, null);
    }

    public NewtonCradleLoading(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.GRAY);
        swing.setDuration(600);
        swing.setRepeatMode(ValueAnimator.REVERSE);
        swing.setRepeatCount(ValueAnimator.INFINITE);
        swing.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                phase = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
    }

    public void startLoading() {
        setVisibility(VISIBLE);
        // isStarted keeps a repeated call from restarting the animator, which would jump the swing
        // back to -1.
        if (!swing.isStarted()) {
            swing.start();
        }
    }

    public void stopLoading() {
        swing.cancel();
        // Reset so that, if the view is shown again before the next animation frame, it draws the
        // row at rest.
        phase = 0;
        setVisibility(GONE);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancelled on detach so the animator stops calling invalidate on a view that is no longer
        // attached.
        swing.cancel();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Twelve radii across the width leave room for five touching balls plus a swing on each
        // side; for 240 x 40 px, radius = min(20, 20) = 20.
        float radius = Math.min(getHeight() / 2f, getWidth() / 12f);
        float y = getHeight() / 2f;
        // The row starts four radii left of centre, so the middle ball (i = 2) lands on the
        // centre: with width 240 and radius 20, start = 40 and the centres are 40, 80, 120, 160
        // and 200.
        float start = getWidth() / 2f - 4 * radius;
        for (int i = 0; i < 5; i++) {
            float x = start + i * 2 * radius;
            if (i == 0 && phase < 0) {
                // A phase of -0.5 moves the first ball 20 px left, from 40 to 20 in the example
                // above.
                x += phase * 2 * radius;
            } else if (i == 4 && phase > 0) {
                x += phase * 2 * radius;
            }
            // Balls are drawn at 0.9 of the spacing radius, so neighbours leave a small gap.
            canvas.drawCircle(x, y, radius * 0.9f, paint);
        }
    }
}
