/*
 * Binds DiscoveryWatching items to grid cells. f inflates the item layout and pairs it with a
 * DiscoveryViewHolder holding the cover, title and series-title views. The a overload taking a
 * cell fills those views from its model. The a overload taking only a model posts a
 * SelectVideoCellEvent on the default EventBus.
 */
package com.lorvotor.elementary.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.birin.gridlistviewadapters.b_2;
import com.birin.gridlistviewadapters.c;
import com.lorvotor.elementary.R;
import com.lorvotor.elementary.fragment.ThirdContainerFragment;
import com.lorvotor.elementary.model.discovery.DiscoveryWatching;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

public class DiscoveryAdapter extends c<DiscoveryWatching, DiscoveryViewHolder> {

    public DiscoveryAdapter(final Context context, final int columnCount) {
        super(context, columnCount);
    }

    @Override
    public int c() {
        return d().getResources().getDimensionPixelSize(R.dimen.shi);
    }

    @Override
    protected b_2<DiscoveryViewHolder> f(final int viewType) {
        // Inflated with no parent, so layout parameters declared on the layout's root are not
        // applied.
        final View view = e().inflate(R.layout.adapter_discovery_item, null, false);
        DiscoveryViewHolder tag = new DiscoveryViewHolder();
        tag.cover = (ImageView) view.findViewById(R.id.adapter_discovery_item_img);
        tag.title = (TextView) view.findViewById(R.id.adapter_discovery_item_video_title);
        tag.serieTitle = (TextView) view.findViewById(R.id.adapter_discovery_item_serie_title);
        return new b_2<>(view, tag);
    }

    @Override
    protected void a(DiscoveryViewHolder viewHolder, com.birin.gridlistviewadapters.b.a_2 eventBus) {

    }

    @Override
    protected void a(View cell, int index) {
        cell.setBackgroundColor(d().getResources().getColor(R.color.discovery_cell_bg));
    }

    @Override
    protected void a(com.birin.gridlistviewadapters.a.a_2<DiscoveryWatching> cell, DiscoveryViewHolder holder) {
        final DiscoveryWatching model = cell.a();
        // Picasso loads the x300 cover into the view asynchronously, so the text below is set
        // before the image appears.
        Picasso.with(d()).load(model.covers.x300).into(holder.cover);
        holder.title.setText(model.title);
        holder.serieTitle.setText(model.serie_title);
    }

    @Override
    protected void a(DiscoveryWatching discoveryWatching) {
        // The event carries the series id and the video id, and reaches whichever subscriber is
        // registered on the default EventBus.
        EventBus.getDefault().post(new ThirdContainerFragment.SelectVideoCellEvent(discoveryWatching.serie_id, discoveryWatching.id));
    }

    @Override
    protected void a(View view, DiscoveryWatching discoveryWatching, int index) {

    }
}
