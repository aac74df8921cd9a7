/*
 * Shows autocomplete suggestions, each a String item, as text rows, with every double-quote
 * character removed from the text and a fade-in animation attached to each bound row.
 */
package com.lorvotor.elementary.adapter;

import android.animation.LayoutTransition;
import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.lorvotor.elementary.R;
import com.lorvotor.elementary.utils.BaseListAdapter;

import java.util.List;

public class AutocompleteAdapter extends BaseListAdapter {

    public AutocompleteAdapter(Context ctx, List items) {
        super(ctx, items);
    }

    @Override
    public int getLayoutId() {
        return R.layout.adapter_autocomplete;
    }

    @Override
    public View bindView(int position, View convertView, ViewHolder holder) {
        TextView content = (TextView) holder.findView(R.id.adapter_autocomplete_txt);
        // With no context or a null item, the row is returned untouched and keeps whatever text
        // the view already held.
        if (getContext() == null || getItem(position) == null) return convertView;
        content.setText(((String) getItem(position)).replace("\"", ""));
        LayoutTransition transition = new LayoutTransition();
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.abc_fade_in);
        // Overrides the loaded animation's duration to 500 ms before attaching it to the row view.
        animation.setDuration(500);
        convertView.setAnimation(animation);
        return convertView;
    }
}
