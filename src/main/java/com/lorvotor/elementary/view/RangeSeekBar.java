/*
 * Draws a horizontal track inside the padding with three overlays: a light gray buffered stretch
 * scaled from 0..1000, a yellow clue stretch, and a red played part with a round thumb, the last
 * two scaled from 0..100. Touches turn the finger's x into a value 0..100 through moveTo, which
 * stores it and reports it to the listener. Down also reports a start, and up or cancel report an
 * end after one last move. All state sits in plain fields that onDraw reads back.
 */
package com.lorvotor.elementary.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Playback bar: the played part up to the selected value (0..100), the buffered part (0..1000)
 * and a clue's stretch (0..100) marked on the track. Dragging moves the selected value and tells
 * the listener when a drag starts, moves and ends.
 */
public class RangeSeekBar extends View {

    public interface OnRangeChangeListener {
        /**
         * Called from moveTo with minValue always the boxed integer 0 and maxValue the new
         * selected value as a boxed Integer.
         */
        void onValuesChanged(RangeSeekBar rsb, Object minValue, Object maxValue);

        void onSeekEnd(RangeSeekBar rsb);

        void onSeekStart(RangeSeekBar rsb);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int selectedMax;
    private int secondProgress;
    private int clueMin;
    private int clueMax;
    private boolean showTextAboveThumbs;
    private OnRangeChangeListener listener;

    public RangeSeekBar(Context context) {
        this(context, null);
    }

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(getResources().getDisplayMetrics().density * 10);
    }

    public void setOnRangeSeekBarChangeListener(OnRangeChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Returns the stored int boxed as an Integer.
     */
    public Number getSelectedMaxValue() {
        return selectedMax;
    }

    public void setSelectedMaxValue(int value) {
        selectedMax = Math.max(0, Math.min(100, value));
        invalidate();
    }

    public void setSecondProgressValue(int value) {
        secondProgress = Math.max(0, Math.min(1000, value));
        invalidate();
    }

    /**
     * Clue positions are stored as given, not clamped, and read in onDraw as percents of the track
     * width.
     */
    public void setClueMinPosition(int position) {
        clueMin = position;
        invalidate();
    }

    public void setClueMaxPosition(int position) {
        clueMax = position;
        invalidate();
    }

    public void setmShowTextAboveThumbs(boolean show) {
        showTextAboveThumbs = show;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Each handled action returns true so the view keeps receiving the rest of the gesture.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (listener != null) {
                    listener.onSeekStart(this);
                }
                // The start is reported before the first move, so the listener sees onSeekStart
                // and then onValuesChanged.
                moveTo(event.getX());
                return true;
            case MotionEvent.ACTION_MOVE:
                moveTo(event.getX());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Up and cancel both move to the final x before reporting the end, so the last
                // value is already reported when onSeekEnd arrives.
                moveTo(event.getX());
                if (listener != null) {
                    listener.onSeekEnd(this);
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void moveTo(float x) {
        // The track width excludes padding; a zero or negative width, as before layout, returns
        // early and also avoids dividing by zero.
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        if (width <= 0) {
            return;
        }
        // Maps x to a percent and rounds it: with left padding 10 and track width 200, x = 110
        // gives 100 * 100 / 200 = 50. An x left of the track gives a negative value and one past
        // its end gives over 100; setSelectedMaxValue clamps both.
        setSelectedMaxValue(Math.round((x - getPaddingLeft()) * 100f / width));
        if (listener != null) {
            // Reports selectedMax after clamping, so listeners only see 0..100.
            listener.onValuesChanged(this, 0, selectedMax);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getPaddingLeft();
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float y = getHeight() / 2f;
        float stroke = getResources().getDisplayMetrics().density * 2;
        paint.setStrokeWidth(stroke);
        paint.setColor(Color.GRAY);
        canvas.drawLine(left, y, left + width, y, paint);
        paint.setColor(Color.LTGRAY);
        // The buffered stretch uses the 0..1000 scale, so 500 fills half the track.
        canvas.drawLine(left, y, left + width * secondProgress / 1000f, y, paint);
        // The clue stretch is drawn only when its end is past its start, so an unset or empty clue
        // (both 0) shows nothing.
        if (clueMax > clueMin) {
            paint.setColor(Color.YELLOW);
            canvas.drawLine(left + width * clueMin / 100f, y, left + width * clueMax / 100f, y, paint);
        }
        // The played part and thumb are drawn last, so they sit over the buffered and clue
        // stretches.
        float thumb = left + width * selectedMax / 100f;
        paint.setColor(Color.RED);
        canvas.drawLine(left, y, thumb, y, paint);
        canvas.drawCircle(thumb, y, stroke * 3, paint);
        if (showTextAboveThumbs) {
            // The label sits four stroke widths above the line, just above the thumb circle of
            // radius three strokes. The paint keeps its default left alignment, so the text starts
            // at the thumb's x.
            canvas.drawText(selectedMax + "%", thumb, y - stroke * 4, paint);
        }
    }
}
