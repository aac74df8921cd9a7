// Stand-in for ViewPagerIndicator's IconPagerAdapter (com.viewpagerindicator, served only as an
// apklib of sources): the pager adapter side that names one icon per page.
package com.viewpagerindicator;

public interface IconPagerAdapter {
    /** Drawable resource of the page's icon (a selector: its selected state marks the page shown). */
    int getIconResId(int index);

    int getCount();
}
