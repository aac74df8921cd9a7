/*
 * Draws a dark gray full ring with a red arc over it covering the share of progress out of 1000,
 * starting at the top and running clockwise, and a white caption centred inside. Each setter
 * stores its value and calls invalidate, so the next onDraw picks it up; nothing is measured or
 * cached between draws.
 */
package com.lorvotor.elementary.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that shows progress out of 1000, with a text (the time left) in its middle.
 */
public class DonutProgress extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private int progress;
    private String prefixText = "";

    public DonutProgress(Context context) {
        this(context, null);
    }

    public DonutProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setProgress(int progress) {
        // Clamps to 0..1000 so the sweep stays within one turn; 1500 becomes 1000 and -5 becomes
        // 0.
        this.progress = Math.max(0, Math.min(1000, progress));
        invalidate();
    }

    public void setPrefixText(String prefixText) {
        this.prefixText = prefixText;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Insets the bounds by the stroke width (3 dp) so the stroke is not clipped at the view's
        // edges.
        float stroke = getResources().getDisplayMetrics().density * 3;
        bounds.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(Color.DKGRAY);
        canvas.drawArc(bounds, 0, 360, false, paint);
        paint.setColor(Color.RED);
        // -90 degrees is twelve o'clock; progress 250 gives a sweep of 360 * 250 / 1000 = 90
        // degrees, a quarter turn.
        canvas.drawArc(bounds, -90, 360f * progress / 1000f, false, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        // Text size is a quarter of the view height, at least 1 so a zero-height view still gets a
        // valid size; drawText places text by its baseline, so a third of the text size is added
        // to the centre line to bring the glyphs roughly to the middle.
        paint.setTextSize(Math.max(1, getHeight() / 4f));
        canvas.drawText(prefixText, getWidth() / 2f, getHeight() / 2f + paint.getTextSize() / 3, paint);
    }
}
