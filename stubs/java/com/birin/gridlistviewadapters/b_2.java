// Stand-in for GridListViewAdapters' card pair (obfuscated com.birin.gridlistviewadapters.b_2,
// not served): a new cell's view together with its view holder, as c.f(int) returns them.
package com.birin.gridlistviewadapters;

import android.view.View;

public class b_2<H> {

    final View view;
    final H holder;

    public b_2(View view, H holder) {
        this.view = view;
        this.holder = holder;
    }
}
