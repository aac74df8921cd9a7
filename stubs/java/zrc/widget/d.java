// Stand-in for ZrcListView's load-more footer (obfuscated zrc.widget.d, not served): a text line
// drawn at the bottom of a ZrcListView while more rows load.
package zrc.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

public class d extends TextView {

    public d(Context context) {
        super(context);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
        setGravity(Gravity.CENTER);
        setTextSize(14);
        setTextColor(0xFF666666);
        setText("加载中...");
    }

    /** Colour (ARGB) of the footer's text. */
    public void a(int color) {
        setTextColor(color);
    }
}
