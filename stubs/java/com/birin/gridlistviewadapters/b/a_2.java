// Stand-in for GridListViewAdapters' child-click handle (obfuscated
// com.birin.gridlistviewadapters.b.a_2, not served): given with each new cell's holder
// (c.a(H, a_2)); a child view registered through it reports its clicks to
// c.a(View, T, int) with the item the cell shows at that moment.
package com.birin.gridlistviewadapters.b;

import android.view.View;

public class a_2 {

    /** Receives a registered child view's click. */
    public interface Target {
        void onChildClick(View child);
    }

    private final Target target;

    public a_2(Target target) {
        this.target = target;
    }

    /** Reports clicks on child (a view inside the cell) to the adapter. */
    public void a(final View child) {
        child.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                target.onChildClick(v);
            }
        });
    }
}
