package com.lorvotor.elementary.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorvotor.elementary.R;
import com.lorvotor.elementary.utils.AppContextHolder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Supplies one label view per string, shown in a horizontal list.
 */
public class SwitchAdapter extends BaseAdapter {

    private WeakReference<Context> contextRef;
    private List<String> items;

    /**
     * {@inheritDoc}
     */
    @Override
    public Object getItem(int position) {
        return itemAt(position);
    }

    /**
     * Constructs a SwitchAdapter for the specified data.
     *
     * @param context A context.
     * @param items   All the items
     */
    public SwitchAdapter(Context context, List<String> items) {
        contextRef = new WeakReference<Context>(context);
        // A non-null list is kept by reference, so the caller's later changes show through and
        // need notifyDataSetChanged.
        this.items = items == null ? new ArrayList<String>() : items;
        AppContextHolder.init(contextRef.get());
    }

    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * Gets an item with the specified position.
     *
     * @param position Position of that item.
     * @return Returns an item.
     */
    public String itemAt(int position) {
        // There is no bounds check, so an out-of-range position throws IndexOutOfBoundsException.
        return items.get(position);
    }

    /**
     * Gets the id of item with the specified position.
     *
     * @param position Position of item.
     * @return Returns the id of item.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Gets the item view.
     *
     * @param position    Position of item.
     * @param convertView The convert view.
     * @param parent      The parent view group.
     * @return Returns the item view.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SwitchViewHolder holder;

        if (convertView == null) {
            holder = new SwitchViewHolder();
            convertView = View.inflate(contextRef.get(), R.layout.adapter_switchhl, null);

            holder.label = convertView.findViewById(R.id.adapter_switchhl_item);

            // First-item styling is applied only when a view is first inflated. Recycled views
            // keep their last styling, and SerieListAdapter2 restyles labels on click.
            if (0 == position) {
                holder.label.setTextColor(Color.parseColor("#FFFFFF"));
                holder.label.setBackgroundResource(R.drawable.serice_icon_xuanzhong_click);
            }
            convertView.setTag(holder);
        } else {
            holder = (SwitchViewHolder) convertView.getTag();
        }

        String item = items.get(position);
        holder.label.setText(item);
        return convertView;
    }

    /**
     * Represents a view holder for switch.
     */
    public static class SwitchViewHolder {
        public TextView label;
    }
}
