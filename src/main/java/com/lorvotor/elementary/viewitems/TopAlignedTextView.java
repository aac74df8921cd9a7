package com.lorvotor.elementary.viewitems;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView without the font's extra padding above its first line, so its text starts at the top
 * of the view and lines up with the top of the view beside it.
 */
public class TopAlignedTextView extends TextView {

    public TopAlignedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIncludeFontPadding(false);
    }
}
