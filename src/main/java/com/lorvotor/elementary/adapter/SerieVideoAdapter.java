/*
 * Fills a RecyclerView with a series' episodes. onCreateViewHolder inflates the item layout once
 * per holder, and the holder looks up its three views at that point. onBindViewHolder then only
 * sets text and starts the cover load for the episode at the given position. A null list gives
 * zero items.
 */
package com.lorvotor.elementary.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvotor.elementary.R;
import com.lorvotor.elementary.entity.VideoEpisodes;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * The episodes of a series on its detail screen: cover, episode number and title.
 */
public class SerieVideoAdapter extends RecyclerView.Adapter<SerieVideoAdapter.EpisodeHolder> {

    private final Context context;
    private final List<VideoEpisodes.VideoEpisode> episodes;

    public SerieVideoAdapter(Context context, List<VideoEpisodes.VideoEpisode> episodes) {
        this.context = context;
        this.episodes = episodes;
    }

    @Override
    public EpisodeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent but without attaching lets the parent's layout params apply,
        // and leaves adding the view to the RecyclerView.
        return new EpisodeHolder(LayoutInflater.from(context).inflate(R.layout.item_serie_video, parent, false));
    }

    @Override
    public void onBindViewHolder(EpisodeHolder holder, int position) {
        VideoEpisodes.VideoEpisode episode = episodes.get(position);
        // Shows the episode number alone, for example "第3集". The title goes to its own view.
        holder.episode.setText("第" + episode.getEpisode() + "集");
        holder.title.setText(episode.getTitle());
        ImageLoader.getInstance().displayImage(episode.getCover(), holder.cover);
    }

    @Override
    public int getItemCount() {
        return episodes != null ? episodes.size() : 0;
    }

    /**
     * Holds the cover, number and title views, found once per created holder, so a rebind does not
     * search the view tree again.
     */
    static class EpisodeHolder extends RecyclerView.ViewHolder {
        final ImageView cover;
        final TextView episode;
        final TextView title;

        EpisodeHolder(View itemView) {
            super(itemView);
            cover = (ImageView) itemView.findViewById(R.id.iv_serie_video_cover);
            episode = (TextView) itemView.findViewById(R.id.tv_serie_video_episode);
            title = (TextView) itemView.findViewById(R.id.tv_serie_video_title);
        }
    }
}
