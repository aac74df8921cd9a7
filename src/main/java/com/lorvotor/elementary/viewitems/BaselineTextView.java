package com.lorvotor.elementary.viewitems;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView without the font's extra top and bottom padding, so its baseline lines up with the
 * text next to it.
 */
public class BaselineTextView extends TextView {

    public BaselineTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIncludeFontPadding(false);
    }
}
