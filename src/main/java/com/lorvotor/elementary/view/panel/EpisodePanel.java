/*
 * Inflates the episode layout and fills its list with an EpisodeAdapter over the given episodes,
 * marking the one whose video id matches videoId. Picking an episode starts MediaPlayerActivity
 * with the series id and that episode's video id as extras, then finishes the current screen when
 * the context is an Activity. The close button asks the panel listener to hide this panel.
 */
package com.lorvotor.elementary.view.panel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.lorvotor.elementary.R;
import com.lorvotor.elementary.activity.MediaPlayerActivity;
import com.lorvotor.elementary.adapter.EpisodeAdapter;
import com.lorvotor.elementary.entity.VideoEpisodes;

import java.util.List;

/**
 * The series' episodes, the one playing highlighted. Picking another plays it in a fresh player
 * screen in place of this one.
 */
public class EpisodePanel {

    private final View view;
    private MediaPlayerActivity.PanelListener panelListener;

    /**
     * The select listener keeps episodes and indexes it by adapter position, so this must stay the
     * same list, in the order the adapter shows.
     */
    public EpisodePanel(final Context context, final List<VideoEpisodes.VideoEpisode> episodes, final int serieId, int videoId) {
        view = LayoutInflater.from(context).inflate(R.layout.view_episode_panel, null);
        EpisodeAdapter adapter = new EpisodeAdapter(episodes, context);
        // Scans the whole list: if several episodes share videoId the last is marked, and if none
        // does no index is set.
        for (int i = 0; i < episodes.size(); i++) {
            if (episodes.get(i).getVideo_id() == videoId) {
                adapter.setSelectedIndex(i);
            }
        }
        adapter.setSelectListener(new EpisodeAdapter.EpisodeSelectListener() {
            @Override
            public void onEpisodeSelect(int position) {
                Intent intent = new Intent(context, MediaPlayerActivity.class);
                // Passes the same series id and the picked episode's video id under the keys
                // serie_id and video_id.
                intent.putExtra("serie_id", serieId);
                intent.putExtra("video_id", episodes.get(position).getVideo_id());
                context.startActivity(intent);
                // Only an Activity context is finished; any other context leaves the current
                // screen as it is.
                if (context instanceof Activity) {
                    ((Activity) context).finish();
                }
            }
        });
        ((ListView) view.findViewById(R.id.lv_episode_panel)).setAdapter(adapter);
        view.findViewById(R.id.tv_episode_panel_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (panelListener != null) {
                    panelListener.hidePanel(EpisodePanel.class);
                }
            }
        });
    }

    public View getView() {
        return view;
    }

    public void setPanelListener(MediaPlayerActivity.PanelListener panelListener) {
        this.panelListener = panelListener;
    }
}
