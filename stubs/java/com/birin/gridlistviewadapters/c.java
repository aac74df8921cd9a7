// Stand-in for GridListViewAdapters' ListGridAdapter (obfuscated com.birin.gridlistviewadapters.c,
// not served): a list adapter that shows a list of items as rows of N cells. The subclass makes a
// cell (f), binds an item to it (a(a_2, H)), styles it (a(View, int)), gives the gap between cells
// (c()) and hears clicks on a cell (a(T)) or on a registered child view (a(View, T, int)).
package com.birin.gridlistviewadapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public abstract class c<T, H> extends BaseAdapter {

    private final Context context;
    private final LayoutInflater inflater;
    private final int columns;
    private final List<T> items = new ArrayList<T>();

    /** columns: cells per row (at least 1). */
    public c(Context context, int columns) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.columns = Math.max(1, columns);
    }

    /** Context the adapter was made with. */
    protected Context d() {
        return context;
    }

    /** LayoutInflater of that context. */
    protected LayoutInflater e() {
        return inflater;
    }

    /** Gap in pixels between neighbouring cells of a row. */
    public abstract int c();

    /** Makes a new cell (view and holder); column is the cell's place in its row. */
    protected abstract b_2<H> f(int column);

    /** Shows the cell's item in its holder. */
    protected abstract void a(com.birin.gridlistviewadapters.a.a_2<T> cell, H holder);

    /** Styles the view of the cell that shows item position. */
    protected abstract void a(View cell, int position);

    /** The cell that shows item was clicked. */
    protected abstract void a(T item);

    /** A child view registered through the cell's handle was clicked. */
    protected abstract void a(View view, T item, int position);

    /** A new cell: handle lets the subclass register child views for a(View, T, int). */
    protected abstract void a(H holder, com.birin.gridlistviewadapters.b.a_2 handle);

    /** Replaces the items and redraws. */
    public void setItems(List<T> newItems) {
        items.clear();
        if (newItems != null) {
            items.addAll(newItems);
        }
        notifyDataSetChanged();
    }

    /** Number of rows. */
    @Override
    public int getCount() {
        return (items.size() + columns - 1) / columns;
    }

    /** The items of a row. */
    @Override
    public Object getItem(int row) {
        int start = row * columns;
        return new ArrayList<T>(items.subList(start, Math.min(items.size(), start + columns)));
    }

    @Override
    public long getItemId(int row) {
        return row;
    }

    @Override
    public View getView(int row, View convertView, ViewGroup parent) {
        LinearLayout rowView;
        RowCells<H> cells;
        if (convertView instanceof LinearLayout && convertView.getTag() instanceof RowCells) {
            rowView = (LinearLayout) convertView;
            @SuppressWarnings("unchecked")
            RowCells<H> tagged = (RowCells<H>) convertView.getTag();
            cells = tagged;
        } else {
            rowView = new LinearLayout(context);
            rowView.setOrientation(LinearLayout.HORIZONTAL);
            cells = new RowCells<H>(columns);
            int gap = c();
            for (int column = 0; column < columns; column++) {
                final Cell<H> cell = new Cell<H>();
                b_2<H> made = f(column);
                cell.view = made.view;
                cell.holder = made.holder;
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0,
                        ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
                if (column > 0) {
                    lp.leftMargin = gap;
                }
                rowView.addView(cell.view, lp);
                cell.view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (cell.position >= 0 && cell.position < items.size()) {
                            a(items.get(cell.position));
                        }
                    }
                });
                a(cell.holder, new com.birin.gridlistviewadapters.b.a_2(
                        new com.birin.gridlistviewadapters.b.a_2.Target() {
                            @Override
                            public void onChildClick(View child) {
                                if (cell.position >= 0 && cell.position < items.size()) {
                                    a(child, items.get(cell.position), cell.position);
                                }
                            }
                        }));
                cells.cells.add(cell);
            }
            rowView.setTag(cells);
        }
        for (int column = 0; column < columns; column++) {
            Cell<H> cell = cells.cells.get(column);
            int position = row * columns + column;
            if (position < items.size()) {
                cell.position = position;
                cell.view.setVisibility(View.VISIBLE);
                a(cell.view, position);
                a(new com.birin.gridlistviewadapters.a.a_2<T>(items.get(position)), cell.holder);
            } else {
                // The last row may be short: its free cells keep their width but show nothing.
                cell.position = -1;
                cell.view.setVisibility(View.INVISIBLE);
            }
        }
        return rowView;
    }

    private static final class Cell<H> {
        View view;
        H holder;
        int position = -1;
    }

    private static final class RowCells<H> {
        final List<Cell<H>> cells;

        RowCells(int columns) {
            cells = new ArrayList<Cell<H>>(columns);
        }
    }
}
