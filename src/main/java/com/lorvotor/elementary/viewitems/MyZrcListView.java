/*
 * A ZrcListView that returns item views, and the view holders stored in their tags, by adapter
 * position. It also records the latest scroll state passed through its own scroll-listener
 * wrapper. isIdle reads that state. The state only changes after setOnMyScrollListener is called,
 * so until then it stays 0 and isIdle returns true.
 */
package com.lorvotor.elementary.viewitems;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.View;

import com.lorvotor.elementary.fragment.kuaikan.ItemSource;

import zrc.widget.ZrcAbsListView;
import zrc.widget.ZrcListView;

public class MyZrcListView<ViewHolder> extends ZrcListView implements ItemSource<ViewHolder> {

    /**
     * 0 counts as idle; only the wrapper in setOnMyScrollListener writes this field.
     */
    private int scrollState = 0;

    public MyZrcListView(Context context) {
        super(context);
    }

    public MyZrcListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyZrcListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public final boolean isIdle(){
        return scrollState == 0;
    }

    public View getViewAtPosition(int position){
        int first = getFirstVisiblePosition();
        // The visible range is first to first + childCount - 1. For example, first 10 with 5
        // children covers positions 10–14.
        int last = first + getChildCount() - 1;
        if (position < first || position > last) {
            // An off-screen position asks the adapter for a view with no view to reuse; that view
            // is not a child of this list.
            return getAdapter().getView(position,null,this);
        } else {  // 要找的View在可见的list当中！
            // The child index is the offset from the first visible position.
            return getChildAt(position - first);
        }
    }

    /**
     * 返回给定position指向的View的ViewHolder
     * @throws UnsupportedOperationException 给定position指向的View没有ViewHolder或ViewHolder类型不符
     */
    @Override
    public ViewHolder getViewHolder(int position) {
        // This calls getViewAtPosition again on the next lines, so an off-screen position asks the
        // adapter for a view twice.
        if (getViewAtPosition(position).getTag() == null)
            throw new UnsupportedOperationException("View in specified postion does not have certain ViewHolder");
        try {
            return (ViewHolder) getViewAtPosition(position).getTag();
        } catch (ClassCastException e) {
            e.printStackTrace();
            throw new UnsupportedOperationException("View in specified postion has the wrong type of ViewHolder");
        }
    }

    public void setOnMyScrollListener(@NonNull final OnMyScrollListener listener) {
        // Replaces direct use of the zrc scroll callbacks with the OnMyScrollListener given here.
        setOnScrollListener(new d() {
            @Override
            public void a(ZrcAbsListView view, int scrollState) {
                // 记录滑动状态
                MyZrcListView.this.scrollState = scrollState;
                listener.onScrollStateChanged(view, MyZrcListView.this.scrollState);
            }

            @Override
            public void a(ZrcAbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Scroll positions are passed through unchanged.
                listener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
        });
    }

    @Override
    public void setRecyclerListener(ZrcAbsListView.g listener) {
        super.setRecyclerListener(listener);
    }

    /**
     * The callbacks receive exactly the arguments the wrapper in setOnMyScrollListener gets.
     */
    public interface OnMyScrollListener{
        void onScrollStateChanged(ZrcAbsListView view,int scrollState);
        void onScroll(ZrcAbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
    }


}
