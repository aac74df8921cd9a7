/*
 * Shows the series of a JsonSearchResult as rows with a cover, title, update text, composers and
 * follow count. The context and the result are both held only through weak references. The adapter
 * therefore reports no rows once the result is gone and binds nothing once the context is gone.
 * Rows use a holder that is built on first inflation and kept in the view's tag.
 */
package com.lorvotor.elementary.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvotor.elementary.R;
import com.lorvotor.elementary.modelAdapter.JsonSearchResult;
import com.uncopt.android.widget.text.justify.JustifiedTextView;

import java.lang.ref.WeakReference;

public class SearchResultAdapter extends BaseAdapter {

    private WeakReference<Context> contextRef;
    private WeakReference<JsonSearchResult> resultRef;

    public SearchResultAdapter(Context context, JsonSearchResult result) {
        this.contextRef = new WeakReference<>(context);
        this.resultRef = new WeakReference<>(result);
    }

    @Override
    public int getCount() {
        // Returns 0 once the result has been collected, so the list then shows no rows.
        return resultRef.get() != null?resultRef.get().series.size():0;
    }

    @Override
    public Object getItem(int position) {
        return resultRef.get().series.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Rows are bound only while the context is reachable. A reused view takes its holder back
        // from its tag instead of looking its views up again.
        if (contextRef != null && contextRef.get() != null) {
            SearchResultViewHolder holder;
            if (convertView == null) {
                holder = new SearchResultViewHolder();
                convertView = View.inflate(contextRef.get(), R.layout.adapter_searchresult, null);
                holder.cover = (ImageView) convertView.findViewById(R.id.adapter_searchresult_cover);
                holder.title = (TextView) convertView.findViewById(R.id.adapter_searchresult_title);
                holder.updateTo = (TextView) convertView.findViewById(R.id.adapter_searchresult_update_to);
                holder.composers = (JustifiedTextView) convertView.findViewById(R.id.adapter_searchresult_composers);
                holder.likeCount = (TextView) convertView.findViewById(R.id.adapter_searchresult_like_count);
                convertView.setTag(holder);
            } else {
                holder = (SearchResultViewHolder) convertView.getTag();
            }
            if (getItem(position) != null) {
                // Each field is read through resultRef again instead of from a local variable. The
                // values 200 and the default 16:9 drawable are passed to the cover hash's show
                // method.
                resultRef.get().series.get(position).cover_16x9_hash.show(200, holder.cover, R.drawable.default_cover_16x9);
                holder.title.setText(resultRef.get().series.get(position).title);
                holder.updateTo.setText(resultRef.get().series.get(position).update_to);
                holder.composers.setText(resultRef.get().series.get(position).getComposers());
                holder.likeCount.setText(String.valueOf(resultRef.get().series.get(position).follows_count));
            }
        }
        return convertView;
    }

    static class SearchResultViewHolder {
        ImageView cover;
        TextView title;
        TextView updateTo;
        JustifiedTextView composers;
        TextView likeCount;
    }
}
