/*
 * Binds one reply row in a post's detail list: the author's name and avatar, a line of text below
 * the name, and the reply body rendered from HTML. The avatar is loaded through Universal Image
 * Loader, and a background color based on the row position is set while it loads or when loading
 * fails or is cancelled. The line below the name is filled in two steps. It first gets the
 * account's autograph or a fixed placeholder. It is then replaced by the duty text of a stored
 * AccountSerie record that links this post's serie to the reply's account, if one exists, which
 * also turns it from grey to red.
 */
package com.lorvotor.elementary.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import com.activeandroid.query.Select;
import com.lorvotor.elementary.R;
import com.lorvotor.elementary.activity.Application;
import com.lorvotor.elementary.model.AccountSerie;
import com.lorvotor.elementary.model.Reply;
import com.lorvotor.elementary.modelAdapter.JsonPost;
import com.lorvotor.elementary.utils.BaseListAdapter;
import com.lorvotor.elementary.utils.ColorUtil;
import com.lorvotor.elementary.utils.LogUtils;
import com.lorvotor.elementary.viewitems.ExpandableHtmlTextView;
import com.lorvotor.elementary.viewitems.TopAlignedTextView;
import com.google.common.base.Strings;
import com.makeramen.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

import org.ocpsoft.prettytime.PrettyTime;

public class PostDetailReplyAdapter extends BaseListAdapter {

    private final String tag = "com.lorvotor.elementary.viewadapter.PostDetailReplyAdapter";
    private PrettyTime prettyTime = new PrettyTime();

    /**
     * Only post.serie_id is read, to look up each reply author's AccountSerie record in this
     * post's serie.
     */
    private JsonPost post;

    public PostDetailReplyAdapter(Context context, List<Reply> datas, JsonPost post) {
        super(context, datas);
        this.post = post;
    }

    @Override
    public int getLayoutId() {
        return R.layout.adapter_postdetail_reply;
    }

    @Override
    public View bindView(final int position, View convertView, BaseListAdapter.ViewHolder holder) {
        TopAlignedTextView name = (TopAlignedTextView) holder.findView(R.id.adapter_postdetail_reply_name);
        TextView duty = (TextView) holder.findView(R.id.adapter_postdetail_reply_duty);
        TextView time = (TextView) holder.findView(R.id.adapter_postdetail_reply_time);
        ExpandableHtmlTextView body = (ExpandableHtmlTextView) holder.findView(R.id.adapter_postdetail_reply_txt_body);
        RoundedImageView avatar = (RoundedImageView) holder.findView(R.id.adapter_postdetail_reply_avatar);

        Reply item = (Reply) getItem(position);

        if (item != null && getContext() != null) {
            if (item.account != null) {
                LogUtils.debug(tag, "item.account == null");
                name.setText(item.account.name);
                // Every callback except completion paints the avatar's background with
                // ColorUtil.getColor2 for this position, so an avatar that hasn't loaded or failed
                // to load still shows a color. The context is checked again because the callbacks
                // run after the bind.
                ImageLoader.getInstance().displayImage(item.account.profile_image_url, avatar, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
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
                // An empty or null autograph falls back to a fixed placeholder text, so the line
                // is never blank for a reply that has an account.
                if (!Strings.isNullOrEmpty(item.account.autograph)) {
                    duty.setText(item.account.autograph);
                    duty.setVisibility(View.VISIBLE);
                } else {
                    duty.setText("追剧中，没空写签名");
                    duty.setVisibility(View.VISIBLE);
                }
            } else {
                LogUtils.debug(tag, "item.account != null");
            }
            // A synchronous ActiveAndroid query runs on each bind, and executeSingle gives the
            // first match or null. Because it runs after the autograph step, a matching record's
            // duty text replaces the autograph.
            AccountSerie accountSerie = new Select().from(AccountSerie.class).where("serie_id = ?", post.serie_id).where("account_id = ?", item.account_id).executeSingle();
            if (accountSerie != null) {
                duty.setText(accountSerie.duty);
                duty.setVisibility(View.VISIBLE);
                duty.setTextColor(Application.getInstance().getResources().getColor(R.color.head_bar_red));
            } else {
                // Without a record, the line keeps the autograph or placeholder text set above,
                // shown in grey instead of red.
                duty.setVisibility(View.VISIBLE);
                duty.setTextColor(Application.getInstance().getResources().getColor(R.color.wenzi_font_color_9));
            }
            body.setHtmlFromString(item.body, true);
        } else {
            convertView = null;
        }

        return convertView;
    }
}
