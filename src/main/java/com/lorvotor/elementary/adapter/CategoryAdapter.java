/*
 * Binds JsonSerie items to category rows. Each row shows a 16:9 cover loaded through ImageLoader
 * with 300 passed to tryGenViableUrl, the series title prefixed with "#", the title of the first
 * recommended video, and the follow count. Tapping a row opens NewFeedFlowActivity with the series
 * id and that first video's id, and the shared lastClickTime gates taps across all rows. The image
 * listener paints a position-based color behind the cover while loading, on failure, and on
 * cancel.
 */
package com.lorvotor.elementary.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvotor.elementary.R;
import com.lorvotor.elementary.activity.NewFeedFlowActivity;
import com.lorvotor.elementary.modelAdapter.JsonSerie;
import com.lorvotor.elementary.utils.BaseListAdapter;
import com.lorvotor.elementary.utils.ColorUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

/**
 * Lists series with their cover, first recommended video and follow count.
 */
public class CategoryAdapter extends BaseListAdapter {
    /**
     * Shared by every row: a tap within one second of the last accepted one is ignored.
     */
    private long lastClickTime;

    public CategoryAdapter(Context ctx, List items) {
        super(ctx, items);
    }

    @Override
    public int getLayoutId() {
        return R.layout.adapter_catagory;
    }

    @Override
    public View bindView(final int position, View convertView, ViewHolder holder) {
        ImageView image = (ImageView) holder.findView(R.id.adapter_catagory_cover);
        TextView series = (TextView) holder.findView(R.id.adapter_catagory_serie_title);
        TextView title = (TextView) holder.findView(R.id.adapter_catagory_video_title);
        TextView like = (TextView) holder.findView(R.id.adapter_catagory_like_count);

        // A null item leaves the row's views and click listener as they were. A non-null item
        // needs at least one recommended video, since get(0) is read both here and on tap.
        if (getItem(position) != null) {
            ImageLoader.getInstance().displayImage(((JsonSerie) getItem(position)).cover_16x9.tryGenViableUrl(300), image, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    // The background is only set when getColor2 does not return -1; a -1 result
                    // leaves the view's current background in place.
                    if (ColorUtil.getColor2(getContext(), position) != -1)
                        view.setBackgroundColor(ColorUtil.getColor2(getContext(), position));
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    if (ColorUtil.getColor2(getContext(), position) != -1)
                        view.setBackgroundColor(ColorUtil.getColor2(getContext(), position));
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    if (ColorUtil.getColor2(getContext(), position) != -1)
                        view.setBackgroundColor(ColorUtil.getColor2(getContext(), position));
                }
            });
            series.setText("#" + ((JsonSerie) getItem(position)).title);
            title.setText(((JsonSerie) getItem(position)).recommended_videos.get(0).title);
            like.setText(String.valueOf(((JsonSerie) getItem(position)).follows_count));

            // The listener looks the item up again at tap time by the captured position, so it
            // sends the ids of whatever item sits at that position when tapped.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    // Taps within one second of the last accepted one are ignored, so repeated
                    // taps cannot start the activity twice; the row stays live for later taps.
                    if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                        return;
                    }
                    lastClickTime = SystemClock.elapsedRealtime();
                    // Without a context the tap still counts as accepted and restarts the
                    // one-second window, but no activity starts.
                    if (getContext() != null) {
                        Bundle bundle = new Bundle();
                        // Both ids travel inside a nested bundle under
                        // BUNDLE_WITH_SERIE_ID_AND_VIDEO_ID, so the receiving activity must unwrap
                        // that bundle rather than read plain extras.
                        bundle.putInt("KEY_4_SERIE_ID", ((JsonSerie) getItem(position)).id);
                        bundle.putInt("KEY_4_VIDEO_ID", ((JsonSerie) getItem(position)).recommended_videos.get(0).id);
                        Intent intent = new Intent();
                        intent.putExtra("BUNDLE_WITH_SERIE_ID_AND_VIDEO_ID", bundle);
                        intent.setClass(getContext(), NewFeedFlowActivity.class);
                        getContext().startActivity(intent);
                    }
                }
            });
        }
        return convertView;
    }
}
