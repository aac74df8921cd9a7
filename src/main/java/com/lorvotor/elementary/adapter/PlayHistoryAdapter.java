/*
 * Shows each history entry in the side menu with its cover, video title, "series 第N集", and the
 * playback position where it was left. The entries are shown as given, with no sorting or
 * filtering here.
 */
package com.lorvotor.elementary.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvotor.elementary.R;
import com.lorvotor.elementary.entity.PlayHistory;
import com.lorvotor.elementary.utils.DateUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * The latest play history in the side menu: cover, video, series and episode, and where it was
 * left.
 */
public class PlayHistoryAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Must not be null, because getCount reads its size directly.
     */
    private final List<PlayHistory> histories;

    public PlayHistoryAdapter(Context context, List<PlayHistory> histories) {
        this.context = context;
        this.histories = histories;
    }

    @Override
    public int getCount() {
        return histories.size();
    }

    @Override
    public Object getItem(int position) {
        return histories.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_history, null);
        }
        // last_time_point is in milliseconds and is divided by 1000 before it is formatted as
        // minutes and seconds. For example, 125400 becomes 125 seconds. The integer division drops
        // the remaining 400 ms.
        PlayHistory history = histories.get(position);
        ((TextView) convertView.findViewById(R.id.tv_video_title)).setText(history.getVideo_title());
        ((TextView) convertView.findViewById(R.id.tv_serie_title)).setText(history.getSerie_name() + " 第" + history.getEpisode() + "集");
        ((TextView) convertView.findViewById(R.id.tv_last_time_point)).setText("上次播放到 " + DateUtils.formatMinutesSeconds(history.getLast_time_point() / 1000));
        // The image loader fetches the cover and sets it on the row's ImageView.
        ImageLoader.getInstance().displayImage(history.getCover(), (ImageView) convertView.findViewById(R.id.iv_serie_cover));
        return convertView;
    }
}
