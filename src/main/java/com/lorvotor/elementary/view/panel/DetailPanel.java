/*
 * Inflates the detail layout and fires two GET requests from the constructor, both keyed by the
 * video id: one fills the title and description, the other fills the clue list. The close and
 * provide buttons ask the panel listener to hide this panel or show the PlayerViewController
 * panel. Choosing a clue seeks the shared VideoView to its start and forwards the clue to the
 * control listener. Both listeners are set after construction and read when a click happens, so
 * taps before they are set do nothing beyond the seek.
 */
package com.lorvotor.elementary.view.panel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvotor.elementary.R;
import com.lorvotor.elementary.activity.MediaPlayerActivity;
import com.lorvotor.elementary.adapter.InferenceAdapter;
import com.lorvotor.elementary.api.ApiUrls;
import com.lorvotor.elementary.entity.ClueInfos;
import com.lorvotor.elementary.entity.Inference;
import com.lorvotor.elementary.entity.VideoDetail;
import com.lorvotor.elementary.listener.InferenceListener;
import com.lorvotor.elementary.utils.HttpUtils;
import com.lorvotor.elementary.view.VideoView;
import com.squareup.okhttp.Request;

import java.util.HashMap;

/**
 * The video's description and its clues. Picking a clue plays from its start and previews it on
 * the player; "provide a clue" opens the PlayerViewController panel on top.
 */
public class DetailPanel {

    private final Context context;
    private final VideoView videoView;
    private final int serieId;
    private final int videoId;
    private final View view;
    private final ListView clueList;
    private MediaPlayerActivity.PanelListener panelListener;
    private InferenceListener controlListener;

    public DetailPanel(Context context, VideoView videoView, int serieId, int videoId) {
        this.context = context;
        this.videoView = videoView;
        this.serieId = serieId;
        this.videoId = videoId;
        view = LayoutInflater.from(context).inflate(R.layout.view_detail_panel, null);
        clueList = (ListView) view.findViewById(R.id.lv_detail_panel_clues);
        view.findViewById(R.id.tv_detail_panel_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (panelListener != null) {
                    panelListener.hidePanel(DetailPanel.class);
                }
            }
        });
        view.findViewById(R.id.tv_detail_panel_provide).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (panelListener != null) {
                    panelListener.showPanel(PlayerViewController.class);
                }
            }
        });
        // Both requests start here, before any listener can be set; their results touch only this
        // panel's own views, so the order does not matter to them.
        loadDetail();
        refresh();
    }

    public View getView() {
        return view;
    }

    public void setPanelListener(MediaPlayerActivity.PanelListener panelListener) {
        this.panelListener = panelListener;
    }

    public void setControlListener(InferenceListener controlListener) {
        this.controlListener = controlListener;
    }

    /** Loads the clues again (after one was provided). */
    public void refresh() {
        HashMap<String, String> params = new HashMap<>();
        // The id is sent as a decimal string, since the params map holds strings.
        params.put("video_id", videoId + "");
        // The override receiving ClueInfos replaces the adapter; the override receiving a Request
        // and an Exception does nothing, so the list keeps what it showed before.
        HttpUtils.get(ApiUrls.clueListUrl(), params, new com.zhy.http.okhttp.a.a<ClueInfos>() {
            @Override
            public void a(Request request, Exception e) {
            }

            @Override
            public void a(ClueInfos clueInfos) {
                // A response without data or without a clue list leaves the current list in place.
                if (clueInfos.getData() == null || clueInfos.getData().getClue_list() == null) {
                    return;
                }
                // Each refresh builds a new adapter rather than updating the old one.
                InferenceAdapter adapter = new InferenceAdapter(context, clueInfos.getData().getClue_list());
                adapter.setSelectListener(new InferenceAdapter.InferenceSelectListener() {
                    @Override
                    public void onInferenceSelect(Inference inference) {
                        // Clue start times are in seconds and seekTo takes milliseconds, so a
                        // start of 75 seeks to 75000.
                        videoView.seekTo(inference.getStart_time() * 1000);
                        if (controlListener != null) {
                            // Seeks first, then forwards the clue; with no control listener only
                            // the seek happens.
                            controlListener.onInference(inference);
                        }
                    }
                });
                clueList.setAdapter(adapter);
            }
        });
    }

    private void loadDetail() {
        HashMap<String, String> params = new HashMap<>();
        // The detail request names the video "id", while the clue request uses "video_id".
        params.put("id", videoId + "");
        HttpUtils.get(ApiUrls.getVideoDetailUrl(), params, new com.zhy.http.okhttp.a.a<VideoDetail>() {
            @Override
            public void a(Request request, Exception e) {
            }

            @Override
            public void a(VideoDetail detail) {
                // The title is built as the series name in corner brackets, then the episode and
                // the video title; series X, episode 3 and title Y give 「X」 第3集 Y.
                VideoDetail.DataEntity data = detail.getData();
                ((TextView) view.findViewById(R.id.tv_detail_panel_title)).setText(
                        "「" + data.getSeries_name() + "」 第" + data.getEpisode() + "集 " + data.getTitle());
                ((TextView) view.findViewById(R.id.tv_detail_panel_desc)).setText(data.getDesc());
            }
        });
    }
}
