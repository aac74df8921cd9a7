/*
 * Shows Experience items as single text rows, with title and duty joined by a space and a divider
 * background on alternate rows.
 */
package com.lorvotor.elementary.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.lorvotor.elementary.R;
import com.lorvotor.elementary.modelAdapter.Experience;
import com.lorvotor.elementary.utils.BaseListAdapter;

import java.util.List;

/**
 * <p>
 *     演出经历
 * </p>
 */
public class ExperienceAdapter extends BaseListAdapter {

    public ExperienceAdapter(Context ctx, List<Experience> items) {
        super(ctx, items);
    }

    @Override
    public View bindView(int position, View convertView, ViewHolder holder) {
        Experience item = (Experience)getItem(position);
        TextView txt = (TextView)holder.findView(R.id.adapter_actingexperience_item);
        if (item != null) {
        	// A null item keeps the text the view already had, but still gets the alternating
        	// background below.
        	txt.setText(item.title + " " + item.duty);
        }
        // position + 1 is odd for even positions, so rows 0, 2, 4 get the divider background and
        // rows 1, 3 have it cleared.
        if (isOdd(position + 1)) {
			txt.setBackgroundResource(R.drawable.serice_icon_dividingline);
		} else {
			txt.setBackgroundResource(0);
		}
        return convertView;
    }

    @Override
    public int getLayoutId() {
        return R.layout.adapter_actingexperience;
    }

    
	/**
	 * Tests only the lowest bit, so negative odd numbers count as odd too: -3 & 1 is 1.
	 */
	private boolean isOdd(int index) {
		if ((index & 1) != 0) return true;
		return false;
	}

}
