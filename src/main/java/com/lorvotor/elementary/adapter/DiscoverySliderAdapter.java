/*
 * Pages a list of DiscoverySlider entries as full cover images, one per page, with the same
 * indicator icon for every index. Each page view is inflated once and then reused through a tagged
 * SliderViewHolder. Its cover is loaded by Picasso at a fixed 90 by 160 dp pixel size. Tapping a
 * page starts NewFeedFlowActivity with that slider's serie and video ids nested in a Bundle.
 */
package com.lorvotor.elementary.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lorvotor.elementary.R;
import com.lorvotor.elementary.activity.NewFeedFlowActivity;
import com.lorvotor.elementary.model.discovery.DiscoverySlider;
import com.lorvotor.elementary.utils.DeviceUtils;
import com.squareup.picasso.Picasso;
import com.viewpagerindicator.IconPagerAdapter;

import java.util.List;

public class DiscoverySliderAdapter extends com.b.a.b implements IconPagerAdapter {

    private Context context;
    private boolean looping;
    private List<DiscoverySlider> sliders;
    private int sliderCount;
    private final int coverWidth, coverHeight;

    public DiscoverySliderAdapter(Context context, List<DiscoverySlider> sliders) {
        this.context = context;
        this.sliders = sliders;
        this.sliderCount = sizeOf(sliders);
        looping = false;
        coverWidth = DeviceUtils.dpToPx(90);
        coverHeight = DeviceUtils.dpToPx(160);
    }

    /**
     * Null-safe size: a null list counts as 0, otherwise its size(). It is generic, so it works
     * for any element type.
     */
    public static <V> int sizeOf(List<V> resources) {
        return resources == null ? 0 : resources.size();
    }

    @Override
    public int getIconResId(int index) {
        return R.drawable.icon_find_carousel;
    }

    @Override
    public int getCount() {
        // looping is set to false in the constructor and assigned nowhere else in this class, so
        // the count is the slider list size.
        if (looping) {
            return Integer.MAX_VALUE;
        }
        return sizeOf(sliders);
    }

    @Override
    public View a(final int position, View convertView, ViewGroup container) {
        DiscoverySlider slider = sliders.get(position);
        SliderViewHolder holder = null;
        // A view is inflated only when none is offered for reuse; storing the holder as its tag
        // lets a reused view skip findViewById.
        if (null == convertView) {
            holder = new SliderViewHolder();
            convertView = View.inflate(context, R.layout.fragment_discovery_slider, null);
            holder.cover = (ImageView) convertView.findViewById(R.id.fragment_discovery_slider_img);
            convertView.setTag(holder);
        } else {
            holder = (SliderViewHolder) convertView.getTag();
        }
        Picasso.with(context)
                .load(sliders.get(position).cover.origin)
                .resize(coverWidth, coverHeight)
                .into(holder.cover);
        // A new listener is set on every bind, so a reused view always opens the slider now at
        // position.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The ids sit inside a Bundle stored under BUNDLE_WITH_SERIE_ID_AND_VIDEO_ID, so
                // the receiver must read that bundle before the KEY_4_ keys.
                Bundle args = new Bundle();
                args.putInt("KEY_4_SERIE_ID", sliders.get(position).serie_id);
                args.putInt("KEY_4_VIDEO_ID", sliders.get(position).video_id);
                Intent intent = new Intent();
                intent.putExtra("BUNDLE_WITH_SERIE_ID_AND_VIDEO_ID", args);
                intent.setClass(context, NewFeedFlowActivity.class);
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    private static class SliderViewHolder {
        ImageView cover;
    }
}
