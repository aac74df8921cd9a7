/*
 * Names a parent pager's tag and its newly current child's tag; KuaiKanFragment posts one on each
 * selection of its three pages, using class names as tags.
 */
package com.lorvotor.elementary.event;

import android.support.annotation.NonNull;

public class ViewPagerSwitchEvent {

    public String ParentTag;
    public String CurrentChildTag;
    public static final String NULL = "com.lorvotor.elementary.ViewPager.Null";

    public ViewPagerSwitchEvent(@NonNull final String ParentTag, @NonNull final String CurrentChildTag) {
        this.ParentTag = ParentTag;
        this.CurrentChildTag = CurrentChildTag;
    }

}
