/*
 * Binds a list of image URL strings to rows of the accessory layout, loading each into a rounded
 * image view through the shared ImageLoader. While a load is starting, after it fails, or when it
 * is cancelled, the view gets a background color from ColorUtil chosen by row position, so an
 * empty slot still shows a colored block. A completed load changes nothing further.
 */
package com.lorvotor.elementary.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.lorvotor.elementary.R;
import com.lorvotor.elementary.utils.BaseListAdapter;
import com.lorvotor.elementary.utils.ColorUtil;
import com.makeramen.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

public class AccessoryAdapter extends BaseListAdapter {

    public AccessoryAdapter(Context ctx, List items) {
        super(ctx, items);
    }

    @Override
    public int getLayoutId() {
        return R.layout.component_accessory;
    }

    @Override
    public View bindView(final int position, View convertView, ViewHolder holder) {
        final RoundedImageView imageView = (RoundedImageView) holder.findView(R.id.component_accessory_pic);
        // Each item must be a String, or the cast throws. The position is captured final, so the
        // listener colors the view by the row it was bound for.
        ImageLoader.getInstance().displayImage((String) getItem(position), imageView, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                if (getContext() != null && view != null) view.setBackgroundColor(ColorUtil.getColor2(getContext(), position));
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                if (getContext() != null && view != null) view.setBackgroundColor(ColorUtil.getColor2(getContext(), position));
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                if (getContext() != null && view != null) view.setBackgroundColor(ColorUtil.getColor2(getContext(), position));
            }
        });
        return convertView;
    }
}
