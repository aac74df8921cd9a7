/*
 * Binds videos into grid cells that show each episode label, coloured by state. The cell is
 * coloured as selected if its id matches selectedVideoId, as watched if a WatchRecord exists for
 * it, and as unwatched otherwise. The colour is chosen by a ModelTask WatchRecord query on the
 * application thread pool. The video is tagged on the label view, so a recycled cell ignores
 * results meant for its previous video. Tapping a cell sends a local broadcast that carries the
 * video.
 */
package com.lorvotor.elementary.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;

import com.activeandroid.query.Select;
import com.lorvotor.elementary.R;
import com.lorvotor.elementary.activity.Application;
import com.lorvotor.elementary.db.ModelTask;
import com.lorvotor.elementary.model.Video;
import com.lorvotor.elementary.model.WatchRecord;
import com.lorvotor.elementary.utils.BaseListAdapter;
import com.lorvotor.elementary.utils.task.CancelCallback;
import com.lorvotor.elementary.utils.task.ResultCallback;

import java.util.List;

public class SelectEpisodeGridAdapter extends BaseListAdapter {

    /**
     * Id of the episode drawn in the selected colour; fixed at construction.
     */
    private int selectedVideoId;

    public SelectEpisodeGridAdapter(Context context, List<Video> source, int selectedVideoId) {
        super(context, source);
        this.selectedVideoId = selectedVideoId;
    }

    @Override
    public int getLayoutId() {
        return R.layout.adapter_gridlike_selectepisode;
    }

    @Override
    public View bindView(int position, View view, ViewHolder viewHolder) {
        final Video video = (Video) items.get(position);
        final TextView numView = (TextView) viewHolder.findView(R.id.adapter_gridlike_selectepisode_num);
        numView.setText(video.getEpisodeStr(false, false));

        final View anchor = viewHolder.findView(R.id.adapter_gridlike_selectepisode_anchor);
        // The tag is keyed by the label's own id, so it does not collide with the holder tag used
        // for row reuse.
        numView.setTag(R.id.adapter_gridlike_selectepisode_num, video);
        // Color the cell by its state: selected, watched or not watched
        new ModelTask<>(getContext(), new CancelCallback() {
            @Override
            public void onCancel() {
                // Only a null context is checked here; unlike onResult, a cancel applies the
                // unwatched colours even if the cell was rebound.
                if (getContext() != null) {
                    numView.setBackgroundColor(getContext().getResources().getColor(R.color.select_episode_cell_bg));
                    numView.setTextColor(getContext().getResources().getColor(R.color.select_episode_txt));
                }
            }
        }, new ResultCallback<WatchRecord>() {
            @Override
            public void onResult(WatchRecord model) {
                // Identity check: when a recycled cell now holds another video, this older result
                // is ignored.
                if (numView.getTag(R.id.adapter_gridlike_selectepisode_num) != video) {
                    return;
                }
                // Selection outranks watch state: with selectedVideoId 5 and a record for video 5,
                // the cell still gets the selected colour. Text colour is select_episode_txt in
                // all three cases.
                if (video.id == selectedVideoId) {
                    numView.setBackgroundColor(getContext().getResources().getColor(R.color.select_episode_cell_bg_xuanzhong));
                    numView.setTextColor(getContext().getResources().getColor(R.color.select_episode_txt));
                } else if (model == null && video.id != selectedVideoId) {
                    numView.setBackgroundColor(getContext().getResources().getColor(R.color.select_episode_cell_bg));
                    numView.setTextColor(getContext().getResources().getColor(R.color.select_episode_txt));
                } else if (model != null && video.id != selectedVideoId) {
                    numView.setBackgroundColor(getContext().getResources().getColor(R.color.select_episode_cell_bg_watched));
                    numView.setTextColor(getContext().getResources().getColor(R.color.select_episode_txt));
                }
            }
        }).executeOnExecutor(Application.getInstance().getThreadPool(), new Select().from(WatchRecord.class).where("video_id = ?", video.id));


        anchor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Carries BTN_ACTION 7 and the Video under KEY_4_VIDEO. Only receivers registered
                // with LocalBroadcastManager for this action string get it.
                Intent intent = new Intent("com.lorvotor.elementary.activity.NewFeedFlowActivity");
                intent.putExtra("com.lorvotor.elementary.fragment.NewMediaPlayerFragment.BTN_ACTION", 7);
                intent.putExtra("KEY_4_VIDEO", video);
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
            }
        });
        return view;
    }
}
