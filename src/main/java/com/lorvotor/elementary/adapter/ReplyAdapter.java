/*
 * Lists the replies others wrote to the user. Each row shows the sender, the reply text, the text
 * of the post it answers, and the time. Only the answer button reacts to taps: it passes the whole
 * ReplyMeEntity to the registered listener, which can answer it. Null nested objects are shown as
 * empty text rather than skipped.
 */
package com.lorvotor.elementary.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvotor.elementary.R;
import com.lorvotor.elementary.entity.ReplyMeInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Replies written to the user, each with the post it belongs to; the answer button tells the
 * listener which one to answer.
 */
public class ReplyAdapter extends BaseAdapter {

    public interface OnReplyClickListener {
        void onReplyClick(ReplyMeInfo.ReplyMeEntity replyMeEntity);
    }

    private final Context context;
    private final List<ReplyMeInfo.ReplyMeEntity> replies;
    /**
     * Read when the button is tapped, so it may be set after the rows are shown. While it is null,
     * the answer button does nothing.
     */
    private OnReplyClickListener replyClickListener;

    public ReplyAdapter(Context context, List<ReplyMeInfo.ReplyMeEntity> replies) {
        this.context = context;
        this.replies = replies;
    }

    public void setOnReplyClickListener(OnReplyClickListener listener) {
        this.replyClickListener = listener;
    }

    @Override
    public int getCount() {
        return replies.size();
    }

    @Override
    public Object getItem(int position) {
        return replies.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_reply_me, null);
        }
        final ReplyMeInfo.ReplyMeEntity reply = replies.get(position);
        // The sender's name and avatar are set only when from_account is not null.
        if (reply.getFrom_account() != null) {
            ((TextView) convertView.findViewById(R.id.tv_reply_me_name)).setText(reply.getFrom_account().getName());
            ImageLoader.getInstance().displayImage(reply.getFrom_account().getAvater(),
                    (ImageView) convertView.findViewById(R.id.iv_reply_me_avatar));
        }
        ((TextView) convertView.findViewById(R.id.tv_reply_me_body)).setText(
                reply.getReply() != null ? reply.getReply().getBody() : "");
        ((TextView) convertView.findViewById(R.id.tv_reply_me_source)).setText(
                reply.getSource() != null ? reply.getSource().getBody() : "");
        ((TextView) convertView.findViewById(R.id.tv_reply_me_time)).setText(reply.getCreate_time());
        // The listener is set on the answer button, not on the row. It is set again on each bind
        // so that a recycled view answers the reply it now shows.
        convertView.findViewById(R.id.tv_reply_me_answer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (replyClickListener != null) {
                    replyClickListener.onReplyClick(reply);
                }
            }
        });
        return convertView;
    }
}
