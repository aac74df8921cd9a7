/*
 * Lists saved search keywords from KeyWord_History, one row per entry, each with a delete icon.
 * The context is held through a weak reference, and rows are bound only while it is still
 * reachable. Tapping the icon fades it, detaches its listener and hands the entry to a
 * DeleteHistoryTask, which removes the stored rows with the same keyword.
 */
package com.lorvotor.elementary.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.activeandroid.query.Delete;
import com.lorvotor.elementary.R;
import com.lorvotor.elementary.model.KeyWord_History;
import com.lorvotor.elementary.utils.task.ResultCallback;
import com.lorvotor.elementary.utils.task.WeakTargetTask;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class SearchHistoryAdapter extends BaseAdapter {

    private final List<KeyWord_History> historyList;
    private WeakReference<Context> contextRef;

    public SearchHistoryAdapter(Context context, List<KeyWord_History> list) {
        this.contextRef = new WeakReference<>(context);
        // A null list becomes an empty one. A non-null list is kept by reference, so changes the
        // caller makes appear after notifyDataSetChanged.
        this.historyList = list == null ? new ArrayList<KeyWord_History>() : list;
    }

    @Override
    public int getCount() {
        return historyList.size();
    }

    @Override
    public Object getItem(int position) {
        return historyList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Once the context is gone, the view is returned as given, without binding.
        if (contextRef != null && contextRef.get() != null) {
            HistoryViewHolder holder;
            if (convertView == null) {
                holder = new HistoryViewHolder();
                convertView = View.inflate(contextRef.get(), R.layout.adapter_searchhistory, null);
                holder.text = (TextView) convertView.findViewById(R.id.adapter_searchhistory_txt);
                holder.deleteButton = (ImageView) convertView.findViewById(R.id.adapter_searchhistory_img);
                convertView.setTag(holder);
            } else {

                holder = (HistoryViewHolder) convertView.getTag();
            }
            holder.text.setText(historyList.get(position).keyword);
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // The listener is cleared first so repeated taps can't start more deletions
                    // for the same row while the fade animation plays.
                    v.setOnClickListener(null);
                    v.setAnimation(AnimationUtils.loadAnimation(contextRef.get(), R.anim.anim_alpha));
                    new DeleteHistoryTask(contextRef.get()).execute(historyList.get(position));
                }
            });
        }
        return convertView;
    }

    static class HistoryViewHolder {
        TextView text;
        ImageView deleteButton;
    }

    private class DeleteHistoryTask extends WeakTargetTask<KeyWord_History, Void, Void, Context> {

        private ResultCallback listener;

        public DeleteHistoryTask(Context context) {
            super(context);
        }

        @Override
        protected Void doInBackgroundOn(Context context, KeyWord_History... historys) {
            // Only the first argument is used, and a null entry is skipped.
            if (historys[0] != null) {

                // Deletes by keyword text rather than by row id, so every stored entry with that
                // keyword is removed. The adapter's own list is not changed here.
                new Delete().from(KeyWord_History.class).where("keyword = ?", historys[0].keyword).execute();
            }
            return null;
        }

        @Override
        protected void onPostExecuteOn(Context context, Void aVoid) {
            if (listener != null) {
                listener.onResult(aVoid);
            }
        }
    }
}
