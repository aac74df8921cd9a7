/*
 * Lets the user pick clues to quote. The selection is kept in a map from list position to a
 * boolean, which setData rebuilds with false for every position. A tap on the row flips its entry,
 * updates the checkbox and notifies the SelectionListener. The caller reads the result from the
 * live map returned by getSelectedMap. A tap on the time text opens the player at the clue's start
 * through the static clueIntent, which DetailInferenceAdapter also uses.
 */
package com.lorvotor.elementary.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import com.lorvotor.elementary.R;
import com.lorvotor.elementary.activity.MediaPlayerActivity;
import com.lorvotor.elementary.entity.Inference;

import java.util.HashMap;
import java.util.List;

/**
 * Clues to pick for quoting. A tap on a row selects or unselects it (the selection map holds an
 * entry for every position); a tap on its time plays the clue's stretch of the video.
 */
public class InferenceAdapter2 extends BaseAdapter {

    public interface SelectionListener {
        void onSelectionChanged();
    }

    private final Context context;
    private List<Inference> inferences;
    private final String videoUri;
    private final int videoId;
    private final int serieId;
    /**
     * Keys are positions, not clue ids. It is only valid for the list passed to the last setData
     * call.
     */
    private HashMap<Integer, Boolean> selectedMap;
    private SelectionListener selectionListener;

    public InferenceAdapter2(Context context, List<Inference> inferences, String videoUri, int videoId, int serieId) {
        this.context = context;
        this.videoUri = videoUri;
        this.videoId = videoId;
        this.serieId = serieId;
        setData(inferences);
    }

    /** New clues; nothing is selected afterwards. */
    public void setData(List<Inference> inferences) {
        // The list must not be null. Replacing the map also drops any selection the caller read
        // earlier from getSelectedMap.
        this.inferences = inferences;
        selectedMap = new HashMap<>();
        for (int i = 0; i < inferences.size(); i++) {
            selectedMap.put(i, false);
        }
    }

    public HashMap<Integer, Boolean> getSelectedMap() {
        // This is the adapter's own map, not a copy. Later taps change what the caller holds, and
        // writes by the caller show on the next bind.
        return selectedMap;
    }

    public void setSelectionListener(SelectionListener listener) {
        this.selectionListener = listener;
    }

    @Override
    public int getCount() {
        return inferences.size();
    }

    @Override
    public Object getItem(int position) {
        return inferences.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_inference, null);
        }
        final Inference inference = inferences.get(position);
        InferenceAdapter.bindClue(convertView, inference);
        final CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.cb_inference_check);
        // A missing or null entry counts as unselected, because Boolean.TRUE.equals returns false
        // for null.
        checkBox.setChecked(Boolean.TRUE.equals(selectedMap.get(position)));
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the stored value. For example, false becomes true and is written back
                // before the checkbox and the listener are updated.
                boolean selected = !Boolean.TRUE.equals(selectedMap.get(position));
                selectedMap.put(position, selected);
                checkBox.setChecked(selected);
                if (selectionListener != null) {
                    selectionListener.onSelectionChanged();
                }
            }
        });
        // A tap on the time text opens the player instead of toggling the row.
        convertView.findViewById(R.id.tv_inference_clue_time).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(clueIntent(context, serieId, videoId, inference));
            }
        });
        return convertView;
    }

    /** Opens the player at the clue's start (as the personal clue list does). */
    static Intent clueIntent(Context context, int serieId, int videoId, Inference inference) {
        Intent intent = new Intent(context, MediaPlayerActivity.class);
        intent.putExtra("play_type", true);
        // start_time is in seconds and the player gets milliseconds. For example, a clue starting
        // at 65 gives 65000.
        intent.putExtra("video_point", inference.getStart_time() * 1000);
        intent.putExtra("video_id", videoId);
        intent.putExtra("serie_id", serieId);
        return intent;
    }
}
