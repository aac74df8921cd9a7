// Stand-in for the html-textview library (org.sufficientlysecure.htmltextview, not served):
// a TextView that shows an HTML string through android.text.Html.
package org.sufficientlysecure.htmltextview;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.widget.TextView;

public class HtmlTextView extends TextView {

    public HtmlTextView(Context context) {
        super(context);
    }

    public HtmlTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HtmlTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Parses html and shows the result. With useLocalDrawables true, an img tag whose src names
     * a drawable of the app (e.g. src="serice_icon_ku_normal") is shown with that drawable; other
     * images are left out.
     */
    public void setHtmlFromString(String html, boolean useLocalDrawables) {
        if (html == null) {
            html = "";
        }
        Html.ImageGetter imageGetter = null;
        if (useLocalDrawables) {
            imageGetter = new Html.ImageGetter() {
                @Override
                public android.graphics.drawable.Drawable getDrawable(String source) {
                    return localDrawable(source);
                }
            };
        }
        setText(Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY, imageGetter, null));
    }

    private android.graphics.drawable.Drawable localDrawable(String source) {
        if (source == null) {
            return null;
        }
        String name = source;
        int slash = name.lastIndexOf('/');
        if (slash >= 0) {
            name = name.substring(slash + 1);
        }
        int dot = name.indexOf('.');
        if (dot > 0) {
            name = name.substring(0, dot);
        }
        Context context = getContext();
        int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        if (id == 0) {
            return null;
        }
        android.graphics.drawable.Drawable drawable = context.getResources().getDrawable(id, context.getTheme());
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        return drawable;
    }
}
