/*
 * Binds videos into list rows that show each video's title and cover. The title is coloured as
 * selected, watched or unwatched, using the same WatchRecord query as the grid variant. The cover
 * is loaded by Universal Image Loader. A position-derived background colour fills the cover while
 * loading, on failure and on cancel. Each row tags its title with the bound video, so both query
 * callbacks drop results for a row recycled to another video. Tapping a row broadcasts the video
 * locally.
 */
package com.lorvotor.elementary.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.activeandroid.query.Select;
import com.lorvotor.elementary.R;
import com.lorvotor.elementary.activity.Application;
import com.lorvotor.elementary.db.ModelTask;
import com.lorvotor.elementary.model.Video;
import com.lorvotor.elementary.model.WatchRecord;
import com.lorvotor.elementary.utils.BaseListAdapter;
import com.lorvotor.elementary.utils.ColorUtil;
import com.lorvotor.elementary.utils.task.CancelCallback;
import com.lorvotor.elementary.utils.task.ResultCallback;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

public class SelectEpisodeListAdapter extends BaseListAdapter {

    private int selectedVideoId;

    public SelectEpisodeListAdapter(Context context, List<Video> source, int selectedVideoId) {
        super(context, source);
        this.selectedVideoId = selectedVideoId;
    }

    @Override
    public int getLayoutId() {
        return R.layout.adapter_listlike_selectepisode;
    }

    @Override
    public View bindView(int position, View view, ViewHolder viewHolder) {
        // A null item is replaced by a new empty Video, so the binds below never dereference null.
        final Video video = items.get(position) == null ? new Video() : (Video) items.get(position);

        final TextView had_title = (TextView) viewHolder.findView(R.id.adapter_listlike_selectepisode_txt);
        ImageView had_cover = (ImageView) viewHolder.findView(R.id.adapter_listlike_selectepisode_img);
        View had_anchor = viewHolder.findView(R.id.adapter_listlike_selectepisode_anchor);

        had_title.setText(video.title);
        // The title's plain tag holds the video, and both query callbacks compare it by identity
        // to skip stale results.
        had_title.setTag(video);

        final Video videoRef = video;
        // Color the title by its state: selected, watched or not watched
        new ModelTask<>(getContext(), new CancelCallback() {
            @Override
            public void onCancel() {
                // Unlike the grid, a cancel also checks the tag, then applies the unwatched
                // colours.
                if (had_title.getTag() != videoRef) {
                    return;
                }
                had_title.setBackgroundColor(getContext().getResources().getColor(R.color.select_episode_cell_bg));
                had_title.setTextColor(getContext().getResources().getColor(R.color.select_episode_txt));
            }
        }, new ResultCallback<WatchRecord>() {
            @Override
            public void onResult(WatchRecord model) {
                if (had_title.getTag() != videoRef) {
                    return;
                }
                // Selection outranks watch state. Only the selected case also switches the text to
                // select_episode_txt_xuanzhong; watched and unwatched keep select_episode_txt.
                if (videoRef.id == selectedVideoId) {
                    had_title.setBackgroundColor(getContext().getResources().getColor(R.color.select_episode_cell_bg_xuanzhong));
                    had_title.setTextColor(getContext().getResources().getColor(R.color.select_episode_txt_xuanzhong));
                } else if (model == null && videoRef.id != selectedVideoId) {
                    had_title.setBackgroundColor(getContext().getResources().getColor(R.color.select_episode_cell_bg));
                    had_title.setTextColor(getContext().getResources().getColor(R.color.select_episode_txt));
                } else if (model != null && videoRef.id != selectedVideoId) {
                    had_title.setBackgroundColor(getContext().getResources().getColor(R.color.select_episode_cell_bg_watched));
                    had_title.setTextColor(getContext().getResources().getColor(R.color.select_episode_txt));
                }
            }
        }).executeOnExecutor(Application.getInstance().getThreadPool(), new Select().from(WatchRecord.class).where("video_id = ?", video.id));

        final ImageView coverView = had_cover;
        // While no image is shown, fill the cover with a color picked by position
        ImageLoader.getInstance().displayImage(video.covers == null ? video.cover : video.covers.x1200, coverView, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                // The context is checked because the load can report back after the context has
                // been collected.
                if (getContext() != null) {
                    view.setBackgroundColor(ColorUtil.getColor2(getContext(), position));
                }
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                if (getContext() != null) {
                    view.setBackgroundColor(ColorUtil.getColor2(getContext(), position));
                }
            }

            // Nothing is needed here because the loader puts the bitmap into coverView itself.
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                if (getContext() != null) {
                    view.setBackgroundColor(ColorUtil.getColor2(getContext(), position));
                }
            }
        });


        // Same broadcast as the grid adapter: BTN_ACTION 7 with the row's video under KEY_4_VIDEO.
        had_anchor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent("com.lorvotor.elementary.activity.NewFeedFlowActivity");
                intent.putExtra("com.lorvotor.elementary.fragment.NewMediaPlayerFragment.BTN_ACTION", 7);
                intent.putExtra("KEY_4_VIDEO", videoRef);
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
            }
        });
        return view;
    }


}
