/*
 * Shows system messages, one item_system_message row each, with the message text and its creation
 * time as the server sent it. Item ids are the row positions.
 */
package com.lorvotor.elementary.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorvotor.elementary.R;
import com.lorvotor.elementary.entity.SystemMessageInfo;

import java.util.List;

/**
 * System messages: text and time.
 */
public class SystemMessageAdapter extends BaseAdapter {

    private final Context context;
    private final List<SystemMessageInfo.SystemMsg> messages;

    public SystemMessageAdapter(Context context, List<SystemMessageInfo.SystemMsg> messages) {
        this.context = context;
        this.messages = messages;
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as is; both text fields are overwritten below, so no text from
        // an earlier message remains.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_system_message, null);
        }
        // Reads the shared list directly, so changes the host makes to it appear once
        // notifyDataSetChanged is called on this adapter.
        SystemMessageInfo.SystemMsg message = messages.get(position);
        ((TextView) convertView.findViewById(R.id.tv_system_message_msg)).setText(message.getMsg());
        ((TextView) convertView.findViewById(R.id.tv_system_message_time)).setText(message.getCreate_time());
        return convertView;
    }
}
