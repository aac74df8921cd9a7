/*
 * Wraps any background drawable in a one-layer StateDrawable that reacts to view state by tinting
 * or dimming it. This gives a plain background visual feedback without state-list resources.
 */
package com.lorvotor.elementary.viewitems;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class AutoBgImageView extends ImageView {

    public AutoBgImageView(Context context) {
        super(context);
    }

    public AutoBgImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public AutoBgImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setBackgroundDrawable(Drawable d) {
        // null stays null, so clearing the background still works.
        StateDrawable newDrawable = d == null ? null : new StateDrawable(d);
        super.setBackgroundDrawable(newDrawable);

    }

    /**
     * A one-layer LayerDrawable whose onStateChange sets its own color filter and alpha from the
     * current states.
     */
    protected class StateDrawable extends LayerDrawable {

        /**
         * LightingColorFilter multiplies each color channel by 0xCC out of 0xFF, about 80%, which
         * darkens the layer.
         */
        protected ColorFilter pressedFilter = new LightingColorFilter(0xFFCCCCCC, 0x00000001);
        /* MODIFY THIS PROPERTY TO CHANGE THE DISABLED ALPHA VALUE */
        protected int disabledAlpha = 100;

        public StateDrawable(Drawable drawable) {

            super(new Drawable[]{drawable});
        }

        @Override
        protected boolean onStateChange(int[] states) {
            boolean disabled = false;
            boolean pressed = false;
            // disabled is set when state_enabled appears among the states, and pressed is set when
            // state_pressed does.
            for (int state : states) {
                if (state == android.R.attr.state_enabled) {
                    disabled = true;
                } else if (state == android.R.attr.state_pressed) {
                    pressed = true;
                }
            }

            // mutate keeps the filter and alpha from spreading to other drawables that share the
            // same constant state.
            mutate();
            // Alpha is reset to full on every call, so a lowered value never carries over to the
            // next state.
            setAlpha(255);
            // disabled and pressed: apply the tint. Not disabled: no filter, alpha 100 of 255.
            // Otherwise: no filter, full alpha.
            if (disabled && pressed) {
                setColorFilter(pressedFilter);
            } else if (!disabled) {
                setColorFilter(null);
                setAlpha(disabledAlpha);
            } else {
                setColorFilter(null);
            }
            // invalidateSelf redraws the drawable with the new filter and alpha.
            invalidateSelf();

            return super.onStateChange(states);
        }

    }

}
