/*
 * Base list adapter that keeps its own copy of the items and recycles row views through a
 * ViewHolder stored as the view's tag. Subclasses supply the layout id and fill a row in bindView.
 * getView inflates the layout only when no recycled view is passed in, and otherwise reuses the
 * holder stored on that view.
 */
package com.lorvotor.elementary.utils;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 基础Adapter
 *
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {


    /**
     * Item 列表
     */
    protected List<T> items;

    /**
     * 上下文(弱引用）
     */
    private WeakReference<Context> contextRef;



    public abstract int getLayoutId();

    public abstract View bindView(int position , View convertView, ViewHolder holder);



    /**
     * 实例化一个Adapter
     * @param context 上下文
     * @param items 数据
     */
    public BaseListAdapter(Context context,List<T> items){
        // The context is held weakly and the items are copied, so later changes to the caller's
        // list are not seen until replaceItems is called, and null becomes an empty list.
        this.contextRef = new WeakReference<>(context);
        this.items = (items == null) ? new ArrayList<T>() : new ArrayList<>(items);
    }

    /**
     * 获得上下文
     * @return 上下文
     */
    public Context getContext( ){
        return this.contextRef.get();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Positions past the end give null instead of throwing.
        return (position >= items.size()) ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position , View convertView , ViewGroup parent) {
        ViewHolder vh = null;
        View needSetView = null;

        // Once the context has been collected, nothing is inflated or bound and null is returned.
        if(contextRef.get() != null) {
            if (convertView == null) {
                convertView = View.inflate( contextRef.get(), getLayoutId(), null);
                vh = new ViewHolder(convertView);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }
            needSetView = bindView(position, convertView, vh);
        }
        return needSetView;
    }


    public class ViewHolder {

        private SparseArray<View> views;
        private View itemView;

        /**
         * 实例化一个ViewHolder
         *
         * @param v 项目视图
         */
        public ViewHolder(View v) {
            views = new SparseArray<>();
            itemView = v;
        }

        /**
         * 查找View
         *
         * @param resId 资源ID
         * @return 项目视图
         */
        @SuppressWarnings("unchecked")
        public <T extends View> T findView(int resId) {
            // Caches each lookup by id, and because a stored null reads back as missing, a failed
            // lookup is tried again next time.
            View v = views.get(resId);
            if (v == null) {
                v = itemView.findViewById(resId);
                views.put(resId, v);
            }
            return (T) v;
        }
    }

    public void clear(){
        items.clear();
        notifyDataSetChanged();
    }

    /**
     * items must not be null, and notifyDataSetChanged makes the list redraw with the new
     * contents.
     */
    public void replaceItems(List<T> items){
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }
}
