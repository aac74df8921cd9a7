// Stand-in for android-gif-drawable's GifImageView (pl.droidsonroids.gif, not usable here): an
// ImageView whose android:src, when it names a GIF resource, is shown as a GifDrawable.
package pl.droidsonroids.gif;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.IOException;

public class GifImageView extends ImageView {

    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    public GifImageView(Context context) {
        super(context);
    }

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applySource(attrs);
    }

    public GifImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applySource(attrs);
    }

    private void applySource(AttributeSet attrs) {
        if (attrs == null || isInEditMode()) {
            return;
        }
        int id = attrs.getAttributeResourceValue(ANDROID_NS, "src", 0);
        if (id == 0) {
            return;
        }
        Resources res = getResources();
        try {
            String type = res.getResourceTypeName(id);
            if (!"drawable".equals(type) && !"raw".equals(type)) {
                return;
            }
            // The resource file name tells whether it is a GIF (e.g. res/drawable/guide_2.gif).
            android.util.TypedValue value = new android.util.TypedValue();
            res.getValue(id, value, true);
            if (value.string == null || !value.string.toString().toLowerCase().endsWith(".gif")) {
                return;
            }
            setImageDrawable(new GifDrawable(res, id));
        } catch (Resources.NotFoundException | IOException e) {
            // Not a GIF that can be read: the ImageView keeps what it loaded itself.
        }
    }
}
