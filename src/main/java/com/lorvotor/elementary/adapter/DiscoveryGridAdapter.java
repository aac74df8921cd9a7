/*
 * Turns DiscoveryItem values into grid cells with a cover image, a video title and a serie title.
 * The constructor fixes the cover size in pixels once. f inflates adapter_discovery_item and
 * records its three views in a DiscoveryViewHolder; the override taking an item wrapper and that
 * holder fills them from the item, loading the cover through Picasso at the fixed size. The
 * override taking a bare DiscoveryItem posts a ThirdContainerFragment.SelectVideoCellEvent with
 * its serie and video ids on the default EventBus, leaving the response to subscribers.
 */
package com.lorvotor.elementary.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.birin.gridlistviewadapters.b_2;
import com.lorvotor.elementary.R;
import com.lorvotor.elementary.fragment.ThirdContainerFragment;
import com.lorvotor.elementary.model.discovery.DiscoveryItem;
import com.lorvotor.elementary.utils.AppContextHolder;
import com.lorvotor.elementary.utils.DeviceUtils;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

public class DiscoveryGridAdapter extends com.birin.gridlistviewadapters.c<DiscoveryItem, DiscoveryViewHolder> {

    /**
     * Pixel size of every cover, computed once from 38 by 22 dp so each bind resizes to the same
     * box.
     */
    private final int coverWidth, coverHeight;

    public DiscoveryGridAdapter(Context context, int itemCount) {
        super(context, itemCount);
        AppContextHolder.init(context);

        coverWidth = DeviceUtils.dpToPx(38);
        coverHeight = DeviceUtils.dpToPx(22);

    }

    @Override
    protected b_2<DiscoveryViewHolder> f(int position) {
        View view = e().inflate(R.layout.adapter_discovery_item, null, false);
        DiscoveryViewHolder holder = new DiscoveryViewHolder();
        holder.cover = (ImageView) view.findViewById(R.id.adapter_discovery_item_img);
        holder.title = (TextView) view.findViewById(R.id.adapter_discovery_item_video_title);
        holder.serieTitle = (TextView) view.findViewById(R.id.adapter_discovery_item_serie_title);
        return new b_2<DiscoveryViewHolder>(view, holder);
    }

    @Override
    protected void a(com.birin.gridlistviewadapters.a.a_2<DiscoveryItem> discoveryItemHolder, DiscoveryViewHolder holder) {
        DiscoveryItem item = discoveryItemHolder.a();
        // Picasso loads item.cover.origin and decodes it at coverWidth by coverHeight pixels
        // rather than at full size.
        Picasso.with(d())
                .load(item.cover.origin)
                .resize(coverWidth, coverHeight)
                .into(holder.cover);
        holder.title.setText(item.title);
        holder.serieTitle.setText(item.serie_title);

    }

    @Override
    protected void a(View view, int position) {
        // Every view gets the same discovery_cell_bg colour; the position plays no part.
        view.setBackgroundColor(d().getResources().getColor(R.color.discovery_cell_bg));
    }

    @Override
    public int c() {
        return d().getResources().getDimensionPixelSize(R.dimen.shi);
    }

    @Override
    protected void a(DiscoveryItem item) {
        // Only the ids travel in the event, and subscribers registered for SelectVideoCellEvent on
        // the default bus receive it.
        EventBus.getDefault().post(new ThirdContainerFragment.SelectVideoCellEvent(item.serie_id, item.video_id));
    }

    @Override
    protected void a(View view, DiscoveryItem item, int position) {

    }

    @Override
    protected void a(DiscoveryViewHolder holder, com.birin.gridlistviewadapters.b.a_2 cycle) {
    }
}
