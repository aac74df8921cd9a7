/*
 * Lists the episodes of the episode popup, one text row each ("第N集 title"). The row at
 * selectedIndex is drawn in the highlight color and the others in white. A tap reports only the
 * row's position to the registered listener. The adapter does not change the selection itself, so
 * the owner sets the new index and refreshes the list.
 */
package com.lorvotor.elementary.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorvotor.elementary.R;
import com.lorvotor.elementary.entity.VideoEpisodes;

import java.util.List;

/**
 * The episodes in the player's episode popup. The selected row is highlighted; a tap tells the
 * listener its position.
 */
public class EpisodeAdapter extends BaseAdapter {

    public interface EpisodeSelectListener {
        void onEpisodeSelect(int position);
    }

    private final List<VideoEpisodes.VideoEpisode> episodes;
    private final Context context;
    /**
     * -1 matches no row, so nothing is highlighted until an index is set. A new value shows up
     * only when rows are bound again.
     */
    private int selectedIndex = -1;
    private EpisodeSelectListener selectListener;

    public EpisodeAdapter(List<VideoEpisodes.VideoEpisode> episodes, Context context) {
        this.episodes = episodes;
        this.context = context;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public void setSelectListener(EpisodeSelectListener listener) {
        this.selectListener = listener;
    }

    @Override
    public int getCount() {
        // A null list counts as no rows. getItem and getView are then never called.
        return episodes != null ? episodes.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return episodes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_episode, null);
        }
        VideoEpisodes.VideoEpisode episode = episodes.get(position);
        TextView name = (TextView) convertView.findViewById(R.id.tv_episode_name);
        name.setText("第" + episode.getEpisode() + "集 " + episode.getTitle());
        // Both colors are set on every bind, so a recycled row that was highlighted loses the
        // highlight when it shows another episode.
        name.setTextColor(position == selectedIndex
                ? context.getResources().getColor(R.color.head_bar_red)
                : context.getResources().getColor(R.color.white));
        // Replaced on each bind so that a reused view reports its current position.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectListener != null) {
                    selectListener.onEpisodeSelect(position);
                }
            }
        });
        return convertView;
    }
}
