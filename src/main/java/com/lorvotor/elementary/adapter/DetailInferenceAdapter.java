/*
 * Builds the rows of a comment's detail list from a list of DetailInference rows, picking one of
 * five layouts by each row's type and filling it from that row. Values common to the whole screen,
 * such as the series id, the video id and the reply count, are given through setters rather than
 * per row. Clue rows (type 2) open the player through InferenceAdapter2.clueIntent. Reply rows
 * hand a prefilled answer hint to the registered OnReplyClickListener. Rows of type 2 also reuse
 * the clue binding from InferenceAdapter.
 */
package com.lorvotor.elementary.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvotor.elementary.R;
import com.lorvotor.elementary.entity.DetailInference;
import com.lorvotor.elementary.entity.ReplyInfo;
import com.lorvotor.elementary.entity.Reply;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;

/**
 * The rows of the comment detail screen by DetailInference type: 0 header, 1 paragraph, 2 quoted
 * clue (a tap plays it), 3 likes, rewards and the reply count, 4 a reply (a tap answers it).
 */
public class DetailInferenceAdapter extends BaseAdapter {

    /**
     * Implemented by the screen that owns the answer box. The position is the tapped row's index
     * in this adapter's list.
     */
    public interface OnReplyClickListener {
        /** map: "content" (the hint for the answer) and "reply_id". */
        void onReplyClick(HashMap<String, String> map, int position);
    }

    private final Context context;
    private final List<DetailInference> rows;
    private String videoUri;
    private int serieId;
    private int videoId;
    private int accountId;
    private String accountAvatar;
    private String accountName;
    private String duty;
    private int postId;
    /**
     * Shown in the type 3 row as "N条回复". It is read from this field on each bind, not from the row
     * itself.
     */
    private int replyCount;
    /**
     * Read at tap time, not at bind time. A listener set after the rows are shown still receives
     * taps, and while it is null a tap on a reply does nothing.
     */
    private OnReplyClickListener replyClickListener;

    public DetailInferenceAdapter(Context context, List<DetailInference> rows) {
        this.context = context;
        this.rows = rows;
    }

    public void setVideoUri(String videoUri) {
        this.videoUri = videoUri;
    }

    public void setSerieId(int serieId) {
        this.serieId = serieId;
    }

    public void setVideoId(int videoId) {
        this.videoId = videoId;
    }

    public void setAccountId(int accountId) {
        this.accountId = accountId;
    }

    public void setAccountAvatar(String accountAvatar) {
        this.accountAvatar = accountAvatar;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public void setDuty(String duty) {
        this.duty = duty;
    }

    public void setPostId(int postId) {
        this.postId = postId;
    }

    public void setReplyCount(int replyCount) {
        this.replyCount = replyCount;
    }

    public void setOnReplyClickListener(OnReplyClickListener listener) {
        this.replyClickListener = listener;
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public Object getItem(int position) {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // The list recycles views separately for each type, so every getInferenceType() value must
        // lie in 0..4. A convertView handed to getView then always has the layout of its row's
        // type.
        return 5;
    }

    @Override
    public int getItemViewType(int position) {
        return rows.get(position).getInferenceType();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The switch below inflates a layout only when no recycled view is given. A recycled view
        // comes from the same type, so it already has the right layout and only its contents are
        // rebound.
        final DetailInference row = rows.get(position);
        switch (row.getInferenceType()) {
            case 0:
                if (convertView == null) {
                    convertView = View.inflate(context, R.layout.item_detail_header, null);
                }
                // For example, duty "X" and name "Y" give "X·Y". A null or empty duty shows the
                // name alone. The tag reads "热门 推理" for a hot row that has an inference, and "短评"
                // for a row that is neither hot nor has one.
                ImageLoader.getInstance().displayImage(row.getAvatar(), (ImageView) convertView.findViewById(R.id.iv_detail_header_avatar));
                ((TextView) convertView.findViewById(R.id.tv_detail_header_name)).setText(
                        row.getDuty() != null && row.getDuty().length() > 0 ? row.getDuty() + "·" + row.getName() : row.getName());
                ((TextView) convertView.findViewById(R.id.tv_detail_header_date)).setText(row.getDate());
                ((TextView) convertView.findViewById(R.id.tv_detail_header_tag)).setText(
                        (row.isHot() ? "热门 " : "") + (row.isHasFat() ? "推理" : "短评"));
                TextView title = (TextView) convertView.findViewById(R.id.tv_detail_header_title);
                title.setText(row.getTitle());
                // The title is hidden when it is null or empty, so the header has no blank line.
                title.setVisibility(row.getTitle() != null && row.getTitle().length() > 0 ? View.VISIBLE : View.GONE);
                break;
            case 1:
                if (convertView == null) {
                    convertView = View.inflate(context, R.layout.item_detail_text, null);
                }
                ((TextView) convertView.findViewById(R.id.tv_detail_text)).setText(row.getText());
                break;
            case 2:
                if (convertView == null) {
                    convertView = View.inflate(context, R.layout.item_inference, null);
                    // The checkbox of the shared clue layout is hidden only once, at inflation.
                    // Recycled type 2 views keep it hidden.
                    convertView.findViewById(R.id.cb_inference_check).setVisibility(View.GONE);
                }
                InferenceAdapter.bindClue(convertView, row.getInference());
                // The listener is set again on every bind because views are reused. serieId and
                // videoId are read from the fields when the row is tapped.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        context.startActivity(InferenceAdapter2.clueIntent(context, serieId, videoId, row.getInference()));
                    }
                });
                break;
            case 3:
                if (convertView == null) {
                    convertView = View.inflate(context, R.layout.item_detail_like, null);
                }
                ((TextView) convertView.findViewById(R.id.tv_detail_like_count)).setText(
                        row.getLikeCount() + "个赞" + (row.isLiked() ? "（已赞）" : ""));
                // The first rewarding user gets the "打赏：" prefix and each later one a "、"
                // separator. For users A and B this gives "打赏：A、B". A null or empty list leaves
                // the text empty.
                StringBuilder rewarded = new StringBuilder();
                if (row.getRewardUsers() != null) {
                    for (ReplyInfo.RewardUser user : row.getRewardUsers()) {
                        rewarded.append(rewarded.length() > 0 ? "、" : "打赏：").append(user.getName());
                    }
                }
                ((TextView) convertView.findViewById(R.id.tv_detail_reward_users)).setText(rewarded);
                ((TextView) convertView.findViewById(R.id.tv_detail_reply_count)).setText(replyCount + "条回复");
                break;
            // Type 4 and any other type end up here. The row must carry a Reply.
            default:
                if (convertView == null) {
                    convertView = View.inflate(context, R.layout.item_detail_reply, null);
                }
                final Reply reply = row.getReply();
                ImageLoader.getInstance().displayImage(reply.getAvater(), (ImageView) convertView.findViewById(R.id.iv_detail_reply_avatar));
                ((TextView) convertView.findViewById(R.id.tv_detail_reply_name)).setText(reply.getName());
                ((TextView) convertView.findViewById(R.id.tv_detail_reply_content)).setText(reply.getContent());
                ((TextView) convertView.findViewById(R.id.tv_detail_reply_time)).setText(reply.getCreated_at());
                // Replaced on each bind so that a recycled view answers the reply it now shows.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (replyClickListener != null) {
                            HashMap<String, String> map = new HashMap<>();
                            // The hint is "回复" plus the author's name plus "：". The reply id goes
                            // along as a string.
                            map.put("content", "回复" + reply.getName() + "：");
                            map.put("reply_id", String.valueOf(reply.getReply_id()));
                            replyClickListener.onReplyClick(map, position);
                        }
                    }
                });
                break;
        }
        return convertView;
    }
}
