/*
 * Inflates the provide-clue layout and wires four buttons: start and end each record the player's
 * current position in whole seconds and redisplay the range, commit sends it, and close hides the
 * panel. Whenever the range is valid (start set and end after it), showRange also sends an
 * Inference built from the account name and the title typed so far to the control listener. commit
 * requires a logged-in account and a valid range, then posts the video id, times and title. hide
 * tells the control listener to update the title and restore fullscreen, then asks the panel
 * listener to hide this panel.
 */
package com.lorvotor.elementary.view.panel;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvotor.elementary.R;
import com.lorvotor.elementary.activity.Application;
import com.lorvotor.elementary.activity.LoginActivity;
import com.lorvotor.elementary.activity.MediaPlayerActivity;
import com.lorvotor.elementary.api.ApiEndpoints;
import com.lorvotor.elementary.entity.AccountInfoModel;
import com.lorvotor.elementary.entity.Inference;
import com.lorvotor.elementary.listener.InferenceListener;
import com.lorvotor.elementary.utils.DateUtils;
import com.lorvotor.elementary.utils.HttpUtils;
import com.lorvotor.elementary.view.VideoView;
import com.squareup.okhttp.Request;

import java.util.HashMap;

/**
 * Provide a clue: mark where it starts and ends while the video plays, describe it and send it to
 * the server. The marked stretch is previewed on the player. Once the server has it the panel asks
 * to be hidden. Its own header (title and close) can be hidden when it is the whole screen.
 */
public class PlayerViewController {

    private final Context context;
    private final VideoView videoView;
    private final View below;
    private final int videoId;
    private final View view;
    private final TextView rangeView;
    private final EditText titleEdit;
    /**
     * -1 means not marked yet; both are whole seconds from the start of the video.
     */
    private int startTime = -1;
    private int endTime = -1;
    private MediaPlayerActivity.PanelListener panelListener;
    private InferenceListener controlListener;

    /** below: the panel this one opens over, or null. */
    public PlayerViewController(Context context, VideoView videoView, View below, int videoId) {
        this.context = context;
        this.videoView = videoView;
        this.below = below;
        this.videoId = videoId;
        view = LayoutInflater.from(context).inflate(R.layout.view_provide_clue_panel, null);
        rangeView = (TextView) view.findViewById(R.id.tv_provide_clue_range);
        titleEdit = (EditText) view.findViewById(R.id.et_provide_clue_title);
        view.findViewById(R.id.tv_provide_clue_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
        view.findViewById(R.id.btn_provide_clue_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Integer division truncates, so 83,900 ms marks 83 seconds. Start and end can be
                // marked in any order and marked again; only the latest of each counts.
                startTime = videoView.getCurrentPosition() / 1000;
                showRange();
            }
        });
        view.findViewById(R.id.btn_provide_clue_end).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                endTime = videoView.getCurrentPosition() / 1000;
                showRange();
            }
        });
        view.findViewById(R.id.btn_provide_clue_commit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commit();
            }
        });
    }

    public View getView() {
        return view;
    }

    public void setPanelVisible(boolean visible) {
        // Shows or hides only the header row, not the whole panel view.
        view.findViewById(R.id.ll_provide_clue_header).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setPanelListener(MediaPlayerActivity.PanelListener panelListener) {
        this.panelListener = panelListener;
    }

    /** While the panel is open the player's fullscreen button is hidden. */
    public void setControlListener(InferenceListener controlListener) {
        this.controlListener = controlListener;
        // Called right away on the listener given, so it must not be null; it pairs with
        // onShowFullscreen in hide.
        controlListener.onHideFullscreen();
    }

    private void showRange() {
        // An unmarked end shows --:--; with start 83 and end unset the text shows 83 seconds
        // formatted by DateUtils, then --:-- after 至.
        rangeView.setText("线索：" + (startTime >= 0 ? DateUtils.formatMinutesSeconds(startTime) : "--:--")
                + " 至 " + (endTime >= 0 ? DateUtils.formatMinutesSeconds(endTime) : "--:--"));
        // Previews only when start is marked and end is strictly after it; marking end 80 after
        // start 83 updates the text but previews nothing.
        if (startTime >= 0 && endTime > startTime && controlListener != null) {
            AccountInfoModel.AccountInfo account = Application.getInstance().getAccountInfo();
            // The account name, or an empty string when no one is logged in, goes along with the
            // marks and the current title text.
            controlListener.onInference(new Inference(0, account != null ? account.getName() : "",
                    startTime, endTime, titleEdit.getText().toString()));
        }
    }

    private void commit() {
        // Without an account the login screen opens and nothing is sent; the marks and typed title
        // stay in this object.
        if (Application.getInstance().getAccountInfo() == null) {
            context.startActivity(new Intent(context, LoginActivity.class));
            return;
        }
        // Same rule as the preview, so a zero-length stretch (end equal to start) is refused with
        // a toast.
        if (startTime < 0 || endTime <= startTime) {
            Toast.makeText(context, "请先标记线索的开始和结束", Toast.LENGTH_SHORT).show();
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("video_id", videoId + "");
        params.put("start_time", startTime + "");
        params.put("end_time", endTime + "");
        // The title is sent as typed, even when empty.
        params.put("title", titleEdit.getText().toString());
        HttpUtils.post(ApiEndpoints.provideClueUrl(), params, new com.zhy.http.okhttp.a.a<String>() {
            @Override
            public void a(Request request, Exception e) {
                Toast.makeText(context, "线索提交失败，请重试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void a(String response) {
                Toast.makeText(context, "线索已提交", Toast.LENGTH_SHORT).show();
                // After the toast the panel hides as if closed; the marks are not cleared.
                hide();
            }
        });
    }

    private void hide() {
        // The control listener is told first and the panel listener second; with neither set, hide
        // does nothing.
        if (controlListener != null) {
            controlListener.onUpdateTitle();
            controlListener.onShowFullscreen();
        }
        if (panelListener != null) {
            panelListener.hidePanel(PlayerViewController.class);
        }
    }
}
