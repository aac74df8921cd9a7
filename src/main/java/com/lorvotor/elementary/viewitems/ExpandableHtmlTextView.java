package com.lorvotor.elementary.viewitems;

import android.content.Context;
import android.util.AttributeSet;

import org.sufficientlysecure.htmltextview.HtmlTextView;

/**
 * Body text of a reply: HTML shown through setHtmlFromString, the view growing to the full height
 * of the text.
 */
public class ExpandableHtmlTextView extends HtmlTextView {

    public ExpandableHtmlTextView(Context context) {
        super(context);
    }

    public ExpandableHtmlTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpandableHtmlTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
