/*
 * Draws a single character centred on a filled background, either a circle or the whole view
 * rectangle, whenever the ImageView holds no drawable. When a drawable is set it behaves as a
 * plain ImageView. The background colour is picked at random once, at construction, from the
 * colors string-array resource, so it stays fixed for the view's life. Setting the letter or the
 * text colour triggers a redraw.
 */
package com.lorvotor.elementary.viewitems;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.lorvotor.elementary.R;

import java.util.Random;

public class LetterImageView extends ImageView {
    private int textColor = Color.WHITE;
    private boolean oval;
    private char letter;
    private Paint textPaint;
    private Paint bgPaint;

    public LetterImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The paints must exist before any setter runs, because setTextColor writes straight into
        // textPaint.
        initPaints();
    }

    private void initPaints() {
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(textColor);

        bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bgPaint.setStyle(Paint.Style.FILL);
        // The colour is chosen only here, so every later draw reuses the same background.
        bgPaint.setColor(pickRandomColor());
    }

    public char getLetter() {
        return letter;
    }

    public void setLetter(char letter) {
        this.letter = letter;
        invalidate();
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        textPaint.setColor(textColor);
        invalidate();
    }

    public void setOval(boolean oval) {
        this.oval = oval;
    }

    public boolean isOval() {
        return oval;
    }

    /**
     * Draws the letter on a coloured background when no drawable is set
     * to the view.
     *
     * @param canvas Canvas to draw on
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Only draw text if no drawable is set
        if (getDrawable() == null) {

            // size the text to the view height
            textPaint.setTextSize(canvas.getHeight() - getTextPadding() * 2);

            // set background
            if (isOval()) {
                // The radius is half the smaller side, so the circle fits inside a non-square
                // view.
                canvas.drawCircle(canvas.getWidth() / 2.0f,
                        canvas.getHeight() / 2.0f,
                        Math.min(canvas.getWidth(), canvas.getHeight()) / 2.0f,
                        bgPaint);
            } else {
                canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), bgPaint);
            }

            Rect r = new Rect();
            // getTextBounds gives the tight glyph height, used for vertical centring, while
            // measureText gives the advance width, used for horizontal centring.
            textPaint.getTextBounds(String.valueOf(letter), 0, 1, r);
            float textWidth = textPaint.measureText(String.valueOf(letter));
            float textHeight = r.height();

            // drawText takes the baseline as y, so the centre plus half the glyph height puts the
            // glyph's middle near the view centre. For example, a height of 100 and a glyph of 50
            // give a baseline of 75.
            canvas.drawText(String.valueOf(letter),
                    canvas.getWidth() / 2.0f - textWidth / 2.0f,
                    canvas.getHeight() / 2.0f + textHeight / 2.0f,
                    textPaint);
        }
    }

    private float getTextPadding() {
        // Converts 8dp to pixels for the current screen density.
        return 8.0f * getResources().getDisplayMetrics().density;
    }

    private int pickRandomColor() {
        Random rand = new Random();
        String[] colors = getResources().getStringArray(R.array.colors);
        // Picks a uniform random index into the array. An empty array makes nextInt throw, and an
        // entry Color.parseColor can't read throws IllegalArgumentException.
        return Color.parseColor(colors[rand.nextInt(colors.length)]);
    }
}
