/*
 * Copies the builder's settings into three paints at construction, so later changes to the builder
 * do not reach a badge already built. draw fills the bounds as a rounded rectangle, strokes an
 * optional border inside it and centres the text. When no font size was set, the text size comes
 * from the bounds. Alpha and colour filter go to all three paints alike.
 */
package com.lorvotor.elementary.viewitems;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/**
 * A rounded rectangle in one colour with a short text centred on it, e.g. a "NEW" badge. Built
 * through builder().beginConfig()...endConfig().buildRoundRect(text, color, radius).
 */
public class BadgeDrawable extends Drawable {

    private final String text;
    private final int radius;
    /**
     * 0, the builder's default, means no border is drawn.
     */
    private final int borderThickness;
    private final Paint fillPaint;
    private final Paint borderPaint;
    private final Paint textPaint;
    /**
     * A negative value (the builder's default is -1) selects a size from the bounds at each draw.
     */
    private final int fontSize;

    private BadgeDrawable(Builder builder, String text, int color, int radius) {
        this.text = text;
        this.radius = radius;
        this.borderThickness = builder.borderThickness;
        this.fontSize = builder.fontSize;

        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setColor(color);
        fillPaint.setStyle(Paint.Style.FILL);

        // The border is the fill colour darkened.
        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Each channel is scaled by 0.9 and truncated, e.g. rgb(200,100,50) gives rgb(180,90,45);
        // Color.rgb makes the border fully opaque whatever the fill's alpha.
        borderPaint.setColor(Color.rgb((int) (Color.red(color) * 0.9f), (int) (Color.green(color) * 0.9f),
                (int) (Color.blue(color) * 0.9f)));
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(borderThickness);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(builder.textColor);
        textPaint.setFakeBoldText(builder.bold);
        textPaint.setTypeface(builder.bold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        // With CENTER alignment, the x passed to drawText is the middle of the text.
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public void draw(Canvas canvas) {
        // The bounds come from setBounds; an 80×40 badge with the default font size draws 20px
        // text, half the smaller side.
        Rect bounds = getBounds();
        RectF rect = new RectF(bounds);
        // radius is used as both the x and y corner radius, so the corners are circular arcs.
        canvas.drawRoundRect(rect, radius, radius, fillPaint);
        if (borderThickness > 0) {
            float half = borderThickness / 2f;
            // A stroke straddles its path, so insetting by half the thickness keeps the whole
            // border inside the bounds; e.g. thickness 4 insets 2px on each side.
            rect.inset(half, half);
            canvas.drawRoundRect(rect, radius, radius, borderPaint);
        }
        // A font size below 0 means: fit the text to half the badge height.
        textPaint.setTextSize(fontSize < 0 ? Math.min(bounds.width(), bounds.height()) / 2f : fontSize);
        // ascent is negative, so this puts the baseline below the centre by half the glyph height;
        // e.g. ascent -15 and descent 4 place it 5.5px below centerY, centring the text
        // vertically.
        float baseline = bounds.centerY() - (textPaint.descent() + textPaint.ascent()) / 2f;
        canvas.drawText(text, bounds.centerX(), baseline, textPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        // The alpha replaces each paint's own alpha, including the alpha of the fill colour.
        fillPaint.setAlpha(alpha);
        borderPaint.setAlpha(alpha);
        textPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        fillPaint.setColorFilter(colorFilter);
        borderPaint.setColorFilter(colorFilter);
        textPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Always reported as translucent, since the rounded corners leave the corners of the
        // bounds unpainted.
        return PixelFormat.TRANSLUCENT;
    }

    public static class Builder {

        private int textColor = Color.WHITE;
        /**
         * -1 means the text is sized from the bounds.
         */
        private int fontSize = -1;
        private boolean bold;
        private int borderThickness;

        private Builder() {
        }

        /**
         * beginConfig and endConfig only return the builder, to frame the chained settings.
         */
        public Builder beginConfig() {
            return this;
        }

        public Builder textColor(int color) {
            this.textColor = color;
            return this;
        }

        public Builder fontSize(int size) {
            this.fontSize = size;
            return this;
        }

        public Builder bold() {
            this.bold = true;
            return this;
        }

        public Builder withBorder(int thickness) {
            this.borderThickness = thickness;
            return this;
        }

        public Builder endConfig() {
            return this;
        }

        /**
         * Each call builds a new drawable from the builder's current values, so one builder can
         * make several badges.
         */
        public BadgeDrawable buildRoundRect(String text, int color, int radius) {
            return new BadgeDrawable(this, text, color, radius);
        }
    }
}
