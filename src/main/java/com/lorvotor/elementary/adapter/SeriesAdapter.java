/*
 * Lists the series on the "more series" screen. Each row shows the title in 「」 brackets, the
 * description and the cover image. The list is shown in the order given, and rows set no click
 * handling.
 */
package com.lorvotor.elementary.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvotor.elementary.R;
import com.lorvotor.elementary.entity.SeriesInfos;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * The "more series" list: cover, title and description of each series.
 */
public class SeriesAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Must not be null, because getCount reads its size directly.
     */
    private final List<SeriesInfos.SerieEntity> series;

    public SeriesAdapter(Context context, List<SeriesInfos.SerieEntity> series) {
        this.context = context;
        this.series = series;
    }

    @Override
    public int getCount() {
        return series.size();
    }

    @Override
    public Object getItem(int position) {
        return series.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_series, null);
        }
        // The title is wrapped in 「」. For example, title T shows as "「T」".
        SeriesInfos.SerieEntity serie = series.get(position);
        ((TextView) convertView.findViewById(R.id.tv_series_name)).setText("「" + serie.getTitle() + "」");
        ((TextView) convertView.findViewById(R.id.tv_series_description)).setText(serie.getDescription());
        // The image loader fetches the cover and sets it on the row's ImageView.
        ImageLoader.getInstance().displayImage(serie.getCover(), (ImageView) convertView.findViewById(R.id.iv_series_cover));
        return convertView;
    }
}
