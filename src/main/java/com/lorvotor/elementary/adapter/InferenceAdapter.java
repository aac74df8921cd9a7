/*
 * Lists the current video's clues in the player's popup. A tap passes the clue object itself to
 * the listener. The static bindClue fills the title, the account name and the time stretch of the
 * shared item_inference layout. DetailInferenceAdapter and InferenceAdapter2 call it too, so all
 * three lists show a clue the same way. Times are given in seconds, the same unit
 * PlayHistoryAdapter gets by dividing milliseconds by 1000 before formatting.
 */
package com.lorvotor.elementary.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorvotor.elementary.R;
import com.lorvotor.elementary.entity.Inference;
import com.lorvotor.elementary.utils.DateUtils;

import java.util.List;

/**
 * The clues of the video in the player's clue popup; a tap tells the listener which clue.
 */
public class InferenceAdapter extends BaseAdapter {

    public interface InferenceSelectListener {
        void onInferenceSelect(Inference inference);
    }

    private final Context context;
    /**
     * Must not be null, because getCount reads its size directly.
     */
    private final List<Inference> inferences;
    private InferenceSelectListener selectListener;

    public InferenceAdapter(Context context, List<Inference> inferences) {
        this.context = context;
        this.inferences = inferences;
    }

    public void setSelectListener(InferenceSelectListener listener) {
        this.selectListener = listener;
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
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_inference, null);
            // The shared layout has a selection checkbox that this popup does not use. It is
            // hidden once, when the view is created.
            convertView.findViewById(R.id.cb_inference_check).setVisibility(View.GONE);
        }
        final Inference inference = inferences.get(position);
        bindClue(convertView, inference);
        // The clue is captured when the row is bound. A recycled view gets a new listener, so a
        // tap always reports the clue the row is showing.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectListener != null) {
                    selectListener.onInferenceSelect(inference);
                }
            }
        });
        return convertView;
    }

    /** Title, who supplied it and its stretch of the video ("01:05-01:20"). */
    static void bindClue(View row, Inference inference) {
        ((TextView) row.findViewById(R.id.tv_inference_clue_title)).setText(inference.getTitle());
        ((TextView) row.findViewById(R.id.tv_inference_clue_account)).setText(inference.getAccount_name());
        ((TextView) row.findViewById(R.id.tv_inference_clue_time)).setText(
                DateUtils.formatMinutesSeconds(inference.getStart_time()) + "-"
                        + DateUtils.formatMinutesSeconds(inference.getEnd_time()));
    }
}
