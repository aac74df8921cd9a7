// Stand-in for android-justifiedtextview's JustifiedEditText (com.uncopt, not served): an EditText
// whose lines are justified with the platform's inter-word justification.
package com.uncopt.android.widget.text.justify;

import android.content.Context;
import android.graphics.text.LineBreaker;
import android.util.AttributeSet;
import android.widget.EditText;

public class JustifiedEditText extends EditText {

    public JustifiedEditText(Context context) {
        super(context);
        setJustificationMode(LineBreaker.JUSTIFICATION_MODE_INTER_WORD);
    }

    public JustifiedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setJustificationMode(LineBreaker.JUSTIFICATION_MODE_INTER_WORD);
    }

    public JustifiedEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setJustificationMode(LineBreaker.JUSTIFICATION_MODE_INTER_WORD);
    }
}
