/*
 * Makes an ImageView's height follow the drawable's proportions at whatever width the parent
 * offers.
 */
package com.lorvotor.elementary.viewitems;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class AspectRatioImageView extends ImageView {

    public AspectRatioImageView(Context context) {
        super(context);
    }

    public AspectRatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AspectRatioImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (getDrawable() != null) {
            int w = MeasureSpec.getSize(widthMeasureSpec);
            // For a 300 px width and a 200 x 100 drawable, the height is 300 * 100 / 200 = 150 px;
            // integer division drops any remainder.
            int h = w * getDrawable().getIntrinsicHeight() / getDrawable().getIntrinsicWidth();

            setMeasuredDimension(w, h);
        } else {
            // Without a drawable, both sizes come straight from the specs, whatever their mode.
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
        }
    }
}
