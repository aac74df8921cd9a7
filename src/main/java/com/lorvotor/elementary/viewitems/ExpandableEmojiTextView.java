package com.lorvotor.elementary.viewitems;

import android.content.Context;
import android.util.AttributeSet;

import org.sufficientlysecure.htmltextview.HtmlTextView;

/**
 * Body text of a post: HTML (with emoji as plain characters) shown through setHtmlFromString, the
 * view growing to the full height of the text.
 */
public class ExpandableEmojiTextView extends HtmlTextView {

    public ExpandableEmojiTextView(Context context) {
        super(context);
    }

    public ExpandableEmojiTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpandableEmojiTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
