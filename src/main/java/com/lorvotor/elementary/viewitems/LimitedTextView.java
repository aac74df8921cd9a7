/*
 * Shows a string cut to a character limit with "..." appended, keeping the view invisible until
 * the text is applied. A text within the limit is set at once. A longer one is applied on the next
 * global layout pass, through a listener that removes itself on its first call.
 */
package com.lorvotor.elementary.viewitems;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.TextView;

public class LimitedTextView extends TextView{
    public LimitedTextView(Context context) {
        super(context);
    }

    public LimitedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LimitedTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setText(final String text, final int maxLength) {
        final LimitedTextView textView = this;
        textView.setVisibility(INVISIBLE);
        if (text.length()>maxLength) {
            ViewTreeObserver vto = textView.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Removing the listener first makes it run only once, even though layout
                    // passes repeat.
                    textView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    if (text.length()>maxLength) {
                        // For example, "abcdefgh" with maxLength 5 shows "abcde...". Calling
                        // super.setText avoids re-entering this two-argument overload.
                        CharSequence subSequence = text.subSequence(0, maxLength);
                        String displayText = subSequence + "...";
                        LimitedTextView.super.setText(displayText);
                        textView.setVisibility(VISIBLE);
                    }
                }
            });
        }
        else{
            super.setText(text);
            textView.setVisibility(VISIBLE);
        }
    }
}
