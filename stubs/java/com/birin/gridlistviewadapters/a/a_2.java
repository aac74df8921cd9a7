// Stand-in for GridListViewAdapters' cell data holder (obfuscated
// com.birin.gridlistviewadapters.a.a_2, not served): the item that a cell shows.
package com.birin.gridlistviewadapters.a;

public class a_2<T> {

    private final T item;

    public a_2(T item) {
        this.item = item;
    }

    /** The item of the cell. */
    public T a() {
        return item;
    }
}
