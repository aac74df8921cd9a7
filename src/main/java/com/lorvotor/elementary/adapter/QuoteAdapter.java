/*
 * Lists the inferences in which other users quoted the user's clues. Each row shows the quoting
 * account, the time, the inference text and the video it belongs to. The stored inference body
 * goes through ContentFormatUtils.parseFatBody, and only the content of the result is shown. Rows
 * are display only and set no click handling.
 */
package com.lorvotor.elementary.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvotor.elementary.R;
import com.lorvotor.elementary.entity.QuoteMeInfo;
import com.lorvotor.elementary.utils.ContentFormatUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Inferences that quoted the user's clues: who, when, the inference and its video.
 */
public class QuoteAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Must not be null, because getCount reads its size directly.
     */
    private final List<QuoteMeInfo.QuoteMeEntity> quotes;

    public QuoteAdapter(Context context, List<QuoteMeInfo.QuoteMeEntity> quotes) {
        this.context = context;
        this.quotes = quotes;
    }

    @Override
    public int getCount() {
        return quotes.size();
    }

    @Override
    public Object getItem(int position) {
        return quotes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_quote_me, null);
        }
        QuoteMeInfo.QuoteMeEntity quote = quotes.get(position);
        // The account can be null. Then neither the name nor the avatar is set for this row.
        if (quote.getFrom_account() != null) {
            ((TextView) convertView.findViewById(R.id.tv_quote_me_name)).setText(quote.getFrom_account().getName());
            ImageLoader.getInstance().displayImage(quote.getFrom_account().getAvater(),
                    (ImageView) convertView.findViewById(R.id.iv_quote_me_avatar));
        }
        ((TextView) convertView.findViewById(R.id.tv_quote_me_time)).setText(quote.getCreate_time());
        ((TextView) convertView.findViewById(R.id.tv_quote_me_body)).setText(
                ContentFormatUtils.parseFatBody(context, quote.getInference_body()).content);
        ((TextView) convertView.findViewById(R.id.tv_quote_me_video)).setText(
                "「" + quote.getSerie_title() + "」 第" + quote.getEpisode() + "集 " + quote.getVideo_title());
        // The video line reads 「series」 第N集 video title. For example, series S, episode 3 and
        // video V give "「S」 第3集 V".
        return convertView;
    }
}
