/*
 * Caches the cover image and the two title views of one discovery grid cell.
 */
package com.lorvotor.elementary.adapter;

import android.widget.ImageView;
import android.widget.TextView;

public class DiscoveryViewHolder {
    public ImageView cover;
    public TextView title;
    public TextView serieTitle;
}
