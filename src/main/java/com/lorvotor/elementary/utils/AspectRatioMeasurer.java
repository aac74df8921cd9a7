/*
 * Computes a width and height for a view that fit the parent's measure specs while keeping a
 * width-to-height ratio; measure3 uses the ratio given at construction, measure2 a ratio passed
 * in, and the getters read the stored result, throwing until one of them has run.
 */
package com.lorvotor.elementary.utils;

import android.view.View;

public class AspectRatioMeasurer {

    private double aspectRatio;
    private Integer measuredWidth = null;
    private Integer measuredHeight = null;

    public AspectRatioMeasurer(double aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    public void measure3(int widthSpecs, int heightSpecs) {
        measure2(widthSpecs, heightSpecs, aspectRatio);
    }

    public void measure2(int widthSpecs, int heightSpecs, double aspectRatio) {

        // An UNSPECIFIED mode means no limit, so the bound becomes Integer.MAX_VALUE.
        int maxWidth = (View.MeasureSpec.getMode(widthSpecs) == View.MeasureSpec.UNSPECIFIED) ? Integer.MAX_VALUE : View.MeasureSpec.getSize(widthSpecs);
        int maxHeight = (View.MeasureSpec.getMode(heightSpecs) == View.MeasureSpec.UNSPECIFIED) ? Integer.MAX_VALUE : View.MeasureSpec.getSize(heightSpecs);

        int widthMode = View.MeasureSpec.getMode(widthSpecs);
        int heightMode = View.MeasureSpec.getMode(heightSpecs);

        if (widthMode == View.MeasureSpec.EXACTLY && heightMode == View.MeasureSpec.EXACTLY) {
            // Width and height are both specified exactly
            measuredWidth = maxWidth;
            measuredHeight = maxHeight;
        } else if (heightMode == View.MeasureSpec.EXACTLY) {
            // Height is specified exactly
            measuredWidth = (int) Math.min(maxWidth, maxHeight * aspectRatio);
            measuredHeight = (int) (measuredWidth / aspectRatio);
        } else if (widthMode == View.MeasureSpec.EXACTLY) {
            // Width is specified exactly
            measuredHeight = (int) Math.min(maxHeight, maxWidth / aspectRatio);
            measuredWidth = (int) (measuredHeight * aspectRatio);
        } else {
            // Neither width nor height are specified exactly
            if (maxWidth > maxHeight * aspectRatio) {
                measuredHeight = maxHeight;
                measuredWidth = (int) (measuredHeight * aspectRatio);
            } else {
                measuredWidth = maxWidth;
                measuredHeight = (int) (measuredWidth / aspectRatio);
            }
        }
    }

    public int getMeasuredWidth() {
        if (measuredWidth == null) {
            throw new IllegalStateException("You need to run measure() before trying to get measured dimensions");
        }

        return measuredWidth;
    }

    public int getMeasuredHeight() {
        if (measuredHeight == null) {
            throw new IllegalStateException("You need to run measure() before trying to get measured dimensions");
        }

        return measuredHeight;
    }
}
