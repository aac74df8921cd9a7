// Stand-in for the image-picker demo's ImageGridAdapter (com.zhy.imageloader, not served): the
// readable twin of com.zhy.imageloader.b; selectedImages is the same list as b.a.
package com.zhy.imageloader;

import android.content.Context;

import java.util.List;

public class ImageGridAdapter extends b {

    /** Full paths of the selected images (the same list as b.a). */
    public static final List<String> selectedImages = b.a;

    public ImageGridAdapter(Context context, List<String> names, int layoutId, String dirPath) {
        super(context, names, layoutId, dirPath);
    }
}
