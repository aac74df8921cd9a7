/*
 * Binds the followed-series list to item_subscribe_history rows, each showing the title in corner
 * brackets, the latest episode, a cover loaded through Universal Image Loader, and a check box
 * that appears only in edit mode. Check state lives in checkedMap, keyed by list position rather
 * than series id, so it has to be reset after the list changes and before the host reads
 * getCheckedMap to act on checked rows. setEditMode and resetCheckedMap both call
 * notifyDataSetChanged, so visible rows are rebound with the new check box visibility and click
 * listener.
 */
package com.lorvotor.elementary.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvotor.elementary.R;
import com.lorvotor.elementary.entity.SubscribeHistoryInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;

/**
 * Followed series. In edit mode each row shows a check box and a tap checks or unchecks it; the
 * checked map holds an entry for every position.
 */
public class SubscribeHistoryAdapter extends BaseAdapter {

    private final Context context;
    private final List<SubscribeHistoryInfo.SubscribeData> series;
    /**
     * Keyed by row position. getView reads a missing position as unchecked, so a map passed to
     * setCheckedMap need not cover every row.
     */
    private HashMap<Integer, Boolean> checkedMap = new HashMap<>();
    private boolean editMode;

    public SubscribeHistoryAdapter(Context context, List<SubscribeHistoryInfo.SubscribeData> series) {
        this.context = context;
        this.series = series;
    }

    /** Unchecks every row, one entry per position of the list as it is now. */
    public void resetCheckedMap() {
        checkedMap = new HashMap<>();
        for (int i = 0; i < series.size(); i++) {
            checkedMap.put(i, false);
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the live map, not a copy, so toggles made later in getView's click handler show up
     * in it.
     */
    public HashMap<Integer, Boolean> getCheckedMap() {
        return checkedMap;
    }

    /**
     * Does not rebind any rows; the new state appears only the next time getView runs.
     */
    public void setCheckedMap(HashMap<Integer, Boolean> checkedMap) {
        this.checkedMap = checkedMap;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return series.size();
    }

    @Override
    public Object getItem(int position) {
        return series.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled row keeps its previous binding, so every view below, including the click
        // listener, is set again on each call.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_subscribe_history, null);
        }
        SubscribeHistoryInfo.SubscribeData serie = series.get(position);
        ((TextView) convertView.findViewById(R.id.tv_subscribe_title)).setText("「" + serie.getTitle() + "」");
        ((TextView) convertView.findViewById(R.id.tv_subscribe_episodes)).setText("更新到第" + serie.getMax_episode() + "集");
        ImageLoader.getInstance().displayImage(serie.getCover(), (ImageView) convertView.findViewById(R.id.iv_subscribe_cover));
        final CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.cb_subscribe_check);
        checkBox.setVisibility(editMode ? View.VISIBLE : View.GONE);
        // Boolean.TRUE.equals reads a missing or null entry as unchecked instead of unboxing it
        // into a NullPointerException.
        checkBox.setChecked(Boolean.TRUE.equals(checkedMap.get(position)));
        // Outside edit mode the listener is set to null, so a recycled row that was bound in edit
        // mode stops toggling.
        convertView.setOnClickListener(editMode ? new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the stored state and the visible box together; position and checkBox are
                // the ones captured in this binding, and the next rebind replaces this listener.
                boolean checked = !Boolean.TRUE.equals(checkedMap.get(position));
                checkedMap.put(position, checked);
                checkBox.setChecked(checked);
            }
        } : null);
        return convertView;
    }
}
