/*
 * Lays out views from a BaseAdapter as a grid by stacking horizontal row layouts inside this
 * vertical layout, with an optional inflated divider between rows. Column count and spacing come
 * from XML attributes or setters. Setting an adapter registers an observer, so every data change
 * clears all children and rebuilds them. Cell width is derived from the display width rather than
 * this view's measured width. Clicks on any cell are forwarded with its adapter position to the
 * registered listener.
 */
package com.lorvotor.elementary.viewitems;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.lorvotor.elementary.R;

public class GridLinearLayout extends LinearLayout {

    /**
     * -1 means no divider layout resource has been set, so populateViews adds none.
     */
    private int verticalDividerRes = -1;

    private int columns = 1;
    private int rows = 1;
    private int horizontalSpace = 1;
    private int verticalSpace = 1;
    private BaseAdapter adapter;
    private final LayoutInflater inflater;
    private int itemCount;
    private DataSetObserver dataSetObserver;
    private OnCellClickListener onCellClickListener;

    public GridLinearLayout(Context context) {
        this(context, null);
    }

    public GridLinearLayout(Context context, AttributeSet attr) {
        super(context, attr);
        initAttributes(context, attr);
        setOrientation(VERTICAL);
        inflater = LayoutInflater.from(getContext());
    }

    /**
     * Reads the styleable attributes with defaults of one column, one row and zero spacing, and
     * recycles the TypedArray once they are read.
     */
    private void initAttributes(Context context, AttributeSet attr) {
        TypedArray array = context.obtainStyledAttributes(attr,
                R.styleable.GridLinearLayout);
        columns = array.getInteger(R.styleable.GridLinearLayout_columns, 1);
        rows = array.getInteger(R.styleable.GridLinearLayout_rows, 1);
        horizontalSpace = array.getDimensionPixelSize(R.styleable.GridLinearLayout_horizontalSpace, 0);
        verticalSpace = array.getDimensionPixelSize(R.styleable.GridLinearLayout_verticalSpace, 0);
        array.recycle();
    }

    /**
     * Each row fills the parent width and keeps its cells packed to the left, so a short last row
     * stays left-aligned.
     */
    private LinearLayout createRowLayout() {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(HORIZONTAL);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        layout.setLayoutParams(params);
        layout.setGravity(Gravity.LEFT);
        return layout;
    }

    /**
     * Rebuilds all children from the adapter. Example: 7 items and 3 columns give 3 rows, and
     * position 6 is the last item, so its one-cell row is added and the method returns before any
     * divider can follow it.
     */
    private void populateViews() {
        itemCount = adapter.getCount();
        removeAllViews();
        // Overwrites any value given to setRows, since the row count here always comes from the
        // item count.
        rows = computeRowCount(false);
        if (rows != -1) {
            for (int i = 0; i < rows; i++) {
                LinearLayout rowLayout = createRowLayout();
                for (int j = 0; j < columns; j++) {
                    // Positions run row by row, so cell (i, j) maps to adapter index i*columns+j.
                    final int position = i * columns + j;
                    // Views are always created fresh with no convertView and no parent, so nothing
                    // is recycled between rebuilds.
                    final View cellView = adapter.getView(position, null, null);
                    LayoutParams params = createCellParams(position);
                    cellView.setLayoutParams(params);
                    if (position < itemCount
                            || (position == itemCount - 1) /*
                                                                 * handle last
                                                                 * element
                                                                 * exceptional
                                                                 * case
                                                                 */) {
                        rowLayout.addView(cellView);
                        cellView.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (onCellClickListener != null) {
                                    onCellClickListener.onCellClick(cellView,
                                            position);
                                }
                            }
                        });
                        if (position == itemCount - 1) {
                            addView(rowLayout);
                            return;
                        }
                    } else {
                        return;
                    }
                }
                addView(rowLayout);
                // Dividers go only between rows, never after the final one.
                if (verticalDividerRes != -1 && i != rows - 1) {
                    addView(inflater.inflate(verticalDividerRes, this, false));
                }
            }
        }
    }

    public void setVerticalDividerViewRes(int res) {
        this.verticalDividerRes = res;
    }

    private int getScreenWidth() {
        WindowManager wm = (WindowManager) getContext().getSystemService(
                Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        return display.getWidth();
    }

    private LinearLayout.LayoutParams createCellParams(int position) {
        LayoutParams params = new LayoutParams(computeCellWidth(),
                LayoutParams.WRAP_CONTENT);
        // Cells in the first column get no left margin, so each row has only columns-1 gaps, which
        // matches the width computeCellWidth subtracts.
        if (position % columns == 0) {
            /* reset left (zero) margin */
            params.setMargins(0, 0, 0, verticalSpace);
        } else {
            params.setMargins(horizontalSpace, 0, 0, verticalSpace);
        }
        return params;
    }

    /**
     * Splits the display width minus the gaps evenly. For example, 1080 px with 3 columns and 12
     * px spacing gives (1080-24)/3 = 352 px, and any remainder pixels are dropped by integer
     * division.
     */
    private int computeCellWidth() {
        int width = getScreenWidth()
                - ((columns - 1) * horizontalSpace);
        width /= columns;
        return width;
    }

    /**
     * With floor true, zero columns throws ArithmeticException, which is caught and leaves -1, the
     * value populateViews treats as no rows.
     */
    private int computeRowCount(boolean floor) {
        int rowCount = -1;
        try {
            if (floor) {
                rowCount = itemCount / columns;
            } else {
                rowCount = (int) Math.ceil((double) itemCount / (double) columns);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rowCount;
    }

    public BaseAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(BaseAdapter adapter) {
        if (adapter == null) {
            throw new NullPointerException("Adapter must not be null!");
        }
        // Removes the old adapter's observer so that adapter's later changes no longer rebuild
        // this layout.
        if (this.adapter != null && dataSetObserver != null) {
            this.adapter.unregisterDataSetObserver(dataSetObserver);
        }
        this.adapter = adapter;
        dataSetObserver = new CellDataSetObserver();
        this.adapter.registerDataSetObserver(dataSetObserver);
        reset();
        populateViews();
    }

    public int getColumns() {
        return columns;
    }

    /**
     * The column and spacing setters do not trigger a relayout; new values take effect on the next
     * rebuild, from setAdapter or a data change.
     */
    public void setColumns(int columns) {
        this.columns = columns;
    }

    public int getRows() {
        return rows;
    }

    public void setRows(int rows) {
        this.rows = rows;
    }

    public int getHorizontalSpace() {
        return horizontalSpace;
    }

    public void setHorizontalSpace(int horizontalSpace) {
        this.horizontalSpace = horizontalSpace;
    }

    public int getVerticalSpace() {
        return verticalSpace;
    }

    public void setVerticalSpace(int verticalSpace) {
        this.verticalSpace = verticalSpace;
    }

    public void setOnCellClickListener(OnCellClickListener onCellClickListener) {
        this.onCellClickListener = onCellClickListener;
    }

    public interface OnCellClickListener {
        public void onCellClick(View cellView, int position);
    }

    private void reset() {
        removeAllViews();
        invalidate();
    }

    /**
     * Runs when the adapter calls notifyDataSetChanged, clearing and repopulating the whole grid.
     */
    private final class CellDataSetObserver extends DataSetObserver {
        @Override
        public void onChanged() {
            super.onChanged();
            reset();
            populateViews();
        }
    }
}
