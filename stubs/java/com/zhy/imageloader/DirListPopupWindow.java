// Stand-in for the image-picker demo's DirListPopupWindow (com.zhy.imageloader, not served): the
// readable twin of com.zhy.imageloader.a_2 for ImageFolder beans.
package com.zhy.imageloader;

import android.view.View;

import com.zhy.bean.ImageFolder;

import java.util.Collections;
import java.util.List;

public class DirListPopupWindow extends a_2 {

    public interface OnDirSelectedListener {
        void onDirSelected(ImageFolder folder);
    }

    public DirListPopupWindow(int width, int height, List<ImageFolder> folders, View contentView) {
        super(width, height, Collections.<com.zhy.a.a_2>unmodifiableList(folders), contentView);
    }

    public void setOnDirSelectedListener(final OnDirSelectedListener listener) {
        a(listener == null ? null : new a_3() {
            @Override
            public void a(com.zhy.a.a_2 folder) {
                listener.onDirSelected((ImageFolder) folder);
            }
        });
    }
}
