/*
 * Feeds a ListView with a ranked list of videos and handles the like button on each row. getView
 * inflates one row layout, caches its views in a ViewHolder stored as the row's tag, and then
 * binds the cover, titles, counts, rank label and click listeners. Row clicks either start
 * NewFeedFlowActivity with the series id or post EventBus events for another screen to handle. The
 * like button is wired by bindLikeButton, which calls likeVideo or unlikeVideo; these send
 * requests through Application, update the session's like cache and the shared JsonOddVideo, and
 * post result codes to messageHandler. Async callbacks compare holder.video with the video they
 * captured, because ListView may have recycled the row for another video by the time the response
 * arrives.
 */
package com.lorvotor.elementary.adapter.recommend;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvotor.elementary.R;
import com.lorvotor.elementary.activity.Application;
import com.lorvotor.elementary.activity.NewFeedFlowActivity;
import com.lorvotor.elementary.api.ApiUrls;
import com.lorvotor.elementary.event.BackPressEvent;
import com.lorvotor.elementary.fragment.kuaikan.CellClickEvent;
import com.lorvotor.elementary.fragment.kuaikan.ShareEvent;
import com.lorvotor.elementary.model.Like;
import com.lorvotor.elementary.modelAdapter.kuaikan.JsonOddVideo;
import com.lorvotor.elementary.modelAdapter.share.DetailShareInfo;
import com.lorvotor.elementary.utils.ColorUtil;
import com.lorvotor.elementary.utils.DateUtils;
import com.lorvotor.elementary.utils.DeviceUtils;
import com.lorvotor.elementary.utils.LogUtils;
import com.lorvotor.elementary.utils.handler.CallbackHandler;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * Each visible row owns one ViewHolder; the same holder and its views are reused for whatever
 * video the row is later bound to.
 */
public class VideoRankAdapter extends BaseAdapter{
    /**
     * Plain field bag filled once when a row is inflated and fetched again through the view tag
     * when the row is recycled.
     */
    public static class ViewHolder {
        //整个A部分
        public View areaA;
        //A部分的整体置顶
        public View areaATop;
        //A部分顶部的三个控件：返回、标题、分享
        public ImageView topLeftBtn;
        public TextView topTitle;
        public ImageView topRightBtn;
        //播放器的底视图
        public LinearLayout playerParent;
        //视频视图的父布局
        public LinearLayout videoViewParent;
        //播放在小窗口的空窗
        public RelativeLayout videoViewContainer;
        //播放提示
        public ProgressBar playTip;
        public ImageView cover;
        //重播、播放暂停、下一个按钮和视频时长
        public ImageView replayBtn;
        public ImageView playPauseBtn;
        public ImageView nextBtn;
        public TextView duration;
        //全屏按钮、时间拖动条和进度条
        public View fullscreenAnchor;
        public ImageView fullscreenBtn;
        public View areaBottom;
        public SeekBar seekBar;
        public TextView countTime;
        public TextView fullscreenDuration;
        public ProgressBar progressBar;
        //下面B部分
        public View areaB;
        public TextView followCount;
        public TextView shareCount;
        //海报的下面一部分（视频标题、集名、分享、追剧）
        public TextView serieTitle;
        public TextView videoTitle;
        public View belowShare;
        public ImageView followBtn;
        /**
         * Drawable the layout gives followBtn at inflation; bindLikeButton puts it back on every
         * bind, so a red icon set for one video never carries over to the next video shown in that
         * row.
         */
        public Drawable followIcon;

        //Model
        public JsonOddVideo video;

        //创建该视图时在列表中的位置
        public int position;

        /**
         * Shows the 1-based rank built from the list position in getView.
         */
        public TextView rank;
    }

    /**
     * Weak, so the adapter does not keep the Context alive; get() may return null once the Context
     * is collected, and only the toast and areaA paths check for that.
     */
    private WeakReference<Context> contextRef;
    /**
     * The adapter's own list; changes to the caller's list show only after setItems copies them
     * in.
     */
    private List<JsonOddVideo> items;

    /**
     * Counts rows bound since the last notify call; each bind with a video takes the next color.
     * The color therefore follows bind order, not position: binding rows 0 to 5 and scrolling back
     * rebinds row 0 with index 6.
     */
    private int colorIndex;

    //视频封面尺寸
    private final int coverWidth;
    private final int coverHeight;

    /**
     * A null list gives an empty adapter; a non-null list is copied, so the caller's list is not
     * read after this call.
     */
    public VideoRankAdapter(@NonNull Context ctx, @Nullable List<JsonOddVideo> items) {
        contextRef = new WeakReference<>(ctx);

        this.items = (items == null) ? new ArrayList<JsonOddVideo>() : new ArrayList<>(items);

        colorIndex = 0;

        // 90 by 160 dp is converted to pixels once; Picasso resizes every cover to this portrait
        // size.
        coverWidth = DeviceUtils.dpToPx(90.0F);
        coverHeight = DeviceUtils.dpToPx(160.0F);
    }

    /**
     * Called on every bind. The liked state comes from the session cache, not from the server.
     * Each branch installs one listener that changes the button at once and disables it; the
     * response callbacks in likeVideo and unlikeVideo enable it again and install the opposite
     * listener.
     */
    public void bindLikeButton(@NonNull final ViewHolder holder, final int videoId) {
        holder.followBtn.setImageDrawable(holder.followIcon);
        if (!Application.getInstance().getSession().isILikeThisVideo(videoId)) {
            holder.followBtn.setActivated(false);
            holder.followBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Shown before the request is sent; the success path replaces the text with
                    // the new count, and the failure path restores both the icon and the count.
                    holder.followBtn.setImageResource(R.drawable.btn_like_red);
                    holder.followCount.setText("已喜欢");
                    likeVideo(videoId, holder);
                    holder.followBtn.setActivated(true);
                    // Blocks further taps while the request is in flight, so one tap cannot send
                    // two likes.
                    holder.followBtn.setEnabled(false);
                }
            });
        } else {
            holder.followBtn.setActivated(true);
            holder.followBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    unlikeVideo(videoId, holder);
                    holder.followBtn.setActivated(false);
                    holder.followBtn.setEnabled(false);
                }
            });
        }
    }

    /**
     * Turns request results into UI feedback on the handler's thread. Code 0 shows a short toast
     * only while the Context still exists; code 1 only logs. Removing pending messages of a code
     * before sending it keeps at most one queued, so a burst of responses gives one toast.
     */
    private CallbackHandler messageHandler = new CallbackHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    LogUtils.debug("SUCCESS");

                    if (contextRef.get() != null) {
                        Toast.makeText(contextRef.get(), "追剧成功！", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 1:
                    LogUtils.debug("FAILURE");
                    break;
                default:
                    break;
            }

            return true;
        }
    });

    /**
     * Captures the holder's video at call time. When the response arrives, the session cache,
     * likes_count and messageHandler are updated whatever the row shows now; the holder's views
     * change only if it still shows the same video.
     */
    private void likeVideo(final int videoId, @NonNull final ViewHolder holder) {
        final JsonOddVideo video = holder.video;
        Application.getInstance().post(ApiUrls.likesUrl(Application.getInstance().getSession().access_token), Like.generate("Video", videoId), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String preData = new String(responseBody);
                LogUtils.debug(preData);
                holder.followBtn.setEnabled(true);
                // Success is decided by whether the body contains "success", not by the status
                // code; a 2xx body without it takes the else branch and marks the video as not
                // liked in the session.
                if (preData.contains("success")) {
                    //缓存
                    Application.getInstance().getSession().likeThisVideo(videoId);
                    // Changes the shared model object, so the next bind of this video shows the
                    // new count even if this row was recycled.
                    ++video.likes_count;
                    messageHandler.removeMessages(0);
                    messageHandler.sendEmptyMessage(0);
                    // Row now shows another video; writing here would put this video's count and
                    // state on it.
                    if (holder.video != video) {
                        return;
                    }
                    //更新界面
                    holder.followCount.setText(String.valueOf(video.likes_count));
                    holder.followBtn.setActivated(true);
                    // After a confirmed like the next tap unlikes; the new listener clears itself
                    // first so the row has no live listener until the unlike response installs
                    // one.
                    holder.followBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            holder.followBtn.setOnClickListener(null);
                            unlikeVideo(videoId, holder);
                            holder.followBtn.setActivated(false);
                            holder.followBtn.setEnabled(false);
                        }
                    });
                } else {
                    //缓存
                    Application.getInstance().getSession().dislikeThisVideo(videoId);
                    messageHandler.removeMessages(1);
                    messageHandler.sendEmptyMessage(1);
                    // Same recycling check as on the success path; only the session cache is
                    // updated for a recycled row.
                    if (holder.video != video) {
                        return;
                    }
                    //更新界面
                    holder.followBtn.setActivated(false);
                    // The like was refused, so the next tap retries it.
                    holder.followBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            holder.followBtn.setOnClickListener(null);
                            likeVideo(videoId, holder);
                            holder.followBtn.setActivated(true);
                            holder.followBtn.setEnabled(false);
                        }
                    });
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                LogUtils.debug("Failure: " + String.valueOf(statusCode));
                holder.followBtn.setEnabled(true);
                if (holder.video == video) {
                    holder.followBtn.setImageDrawable(holder.followIcon);
                    holder.followBtn.setActivated(false);
                    holder.followCount.setText(String.valueOf(video.likes_count));
                }
                messageHandler.removeMessages(1);
                messageHandler.sendEmptyMessage(1);
            }
        });
    }

    /**
     * Sends a PATCH to the same likes URL with the same body as likeVideo. On success the session
     * no longer likes the video.
     */
    private void unlikeVideo(final int videoId, @NonNull final ViewHolder holder) {
        final JsonOddVideo video = holder.video;
        // Reuses the holder's video captured here for the same recycling check as likeVideo.
        Application.getInstance().patch(ApiUrls.likesUrl(Application.getInstance().getSession().access_token), Like.generate("Video", videoId), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                final String preData = new String(responseBody);
                LogUtils.debug(preData);
                holder.followBtn.setEnabled(true);
                // The count goes down on any successful response; the body is only logged, unlike
                // likeVideo, which checks it for "success".
                --video.likes_count;
                // For a recycled row only the session cache is updated; the count change above
                // still reaches the shared model.
                if (holder.video != video) {
                    Application.getInstance().getSession().dislikeThisVideo(videoId);
                    return;
                }
                holder.followCount.setText(String.valueOf(video.likes_count));
                // Next tap likes again; as in likeVideo, the listener clears itself before sending
                // the request.
                holder.followBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        holder.followBtn.setOnClickListener(null);
                        likeVideo(videoId, holder);
                        holder.followBtn.setActivated(true);
                        holder.followBtn.setEnabled(false);
                    }
                });

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Application.getInstance().getSession().dislikeThisVideo(videoId);
                    }
                }).run();

                messageHandler.removeMessages(2);
                messageHandler.sendEmptyMessage(2);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                LogUtils.debug("Failure; " + String.valueOf(statusCode));
                holder.followBtn.setEnabled(true);
                messageHandler.removeMessages(3);
                messageHandler.sendEmptyMessage(3);
            }
        });
    }

    @Override
    public int getCount() { return items.size(); }

    /**
     * Returns null for an index outside the list instead of throwing; getView then leaves the row
     * unbound.
     */
    public JsonOddVideo getVideo(int index) {
        return (index < items.size() && index >= 0) ? items.get(index) : null;
    }

    @Override
    public Object getItem(int position) { return getVideo(position); }

    @Override
    public long getItemId(int position) { return position; }

    /**
     * Two types with the same layout, so ListView hands getView convertViews only from rows of the
     * same parity.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Even positions give type 0 and odd ones type 1; position 3 gives 3 % 2 = 1.
        return (position %  2) == 0 ? 0 : 1;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Final so the click listeners below can capture it; each listener keeps the video this
        // bind used.
        final JsonOddVideo video = getVideo(position);
        ViewHolder holder;
        // A row is inflated and its views looked up only once; later binds reuse them through the
        // tag.
        if (convertView == null) {
            convertView = View.inflate(contextRef.get(), R.layout.adapter_video_rank_list_item, null);

            holder = new ViewHolder();

            holder.areaA = convertView.findViewById(R.id.adapter_video_rank_list_area_a);
            holder.videoViewParent = (LinearLayout) holder.areaA.findViewById(R.id.adapter_video_rank_list_videoview_parent);
            holder.videoViewContainer = (RelativeLayout) holder.areaA.findViewById(R.id.adapter_video_rank_list_videoview);
            holder.playerParent = (LinearLayout) holder.areaA.findViewById(R.id.adapter_video_rank_list_player_parent);
            holder.playTip = (ProgressBar) holder.areaA.findViewById(R.id.adapter_video_rank_list_play_tip);
            holder.cover = (ImageView) holder.areaA.findViewById(R.id.adapter_video_rank_list_cover);
            holder.areaATop = holder.areaA.findViewById(R.id.adapter_video_rank_list_area_a_top);
            holder.topLeftBtn = (ImageView) holder.areaATop.findViewById(R.id.adapter_video_rank_list_area_a_top_left_btn);
            holder.topTitle = (TextView) holder.areaATop.findViewById(R.id.adapter_video_rank_list_area_a_top_txt);
            holder.topRightBtn = (ImageView) holder.areaATop.findViewById(R.id.adapter_video_rank_list_area_a_top_right_btn);
            holder.replayBtn = (ImageView) holder.areaA.findViewById(R.id.adapter_video_rank_list_item_replay);
            holder.playPauseBtn = (ImageView) holder.areaA.findViewById(R.id.adapter_video_rank_list_play_pause);
            holder.nextBtn = (ImageView) holder.areaA.findViewById(R.id.adapter_video_rank_list_next_move);
            holder.duration = (TextView) holder.areaA.findViewById(R.id.adapter_video_rank_list_video_duration);
            holder.fullscreenAnchor = holder.areaA.findViewById(R.id.adapter_video_rank_list_fullscreen_anchor);
            holder.fullscreenBtn = (ImageView) holder.areaA.findViewById(R.id.adapter_video_rank_list_fullscreen);
            holder.areaBottom = holder.areaA.findViewById(R.id.adapter_video_rank_list_area_a_bottom);
            holder.seekBar = (SeekBar) holder.areaBottom.findViewById(R.id.adapter_video_rank_list_seekbar);
            holder.countTime = (TextView) holder.areaBottom.findViewById(R.id.adapter_video_rank_list_fullscreen_count_time);
            holder.fullscreenDuration = (TextView) holder.areaBottom.findViewById(R.id.adapter_video_rank_list_fullscreen_duration);
            holder.progressBar = (ProgressBar) holder.areaA.findViewById(R.id.adapter_video_rank_list_progressbar);
            holder.areaB = convertView.findViewById(R.id.adapter_video_rank_list_area_b);
            holder.followCount = (TextView) holder.areaB.findViewById(R.id.adapter_video_rank_list_follow_count);
            holder.shareCount = (TextView) holder.areaB.findViewById(R.id.adapter_video_rank_list_share_count);
            holder.serieTitle = (TextView) convertView.findViewById(R.id.adapter_video_rank_list_serie_title);
            holder.videoTitle = (TextView) convertView.findViewById(R.id.adapter_video_rank_list_video_title);
            holder.belowShare = convertView.findViewById(R.id.adapter_video_rank_list_below_share);
            holder.followBtn = (ImageView) convertView.findViewById(R.id.adapter_video_rank_list_follow_btn);
            // Read before any bind changes the icon, so it holds the layout's default image.
            holder.followIcon = holder.followBtn.getDrawable();
            holder.rank = (TextView) convertView.findViewById(R.id.adapter_video_rank_list_rank);

            // Set only at inflation and not updated on reuse, so it can differ from the position
            // the row shows.
            holder.position = position;

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // With a null video the recycled row keeps showing whatever it showed before.
        if (video != null) {
            // Background color behind the cover, visible while Picasso loads the image or when it
            // fails.
            int color = ColorUtil.getColor2(contextRef.get(), colorIndex++);
            //设定颜色
            holder.cover.setBackgroundColor(color);
            //设定封面
            Picasso.with(contextRef.get()).load(video.cover).resize(coverWidth, coverHeight).into(holder.cover);
            //设定标题
            holder.videoTitle.setText(video.title);
            holder.serieTitle.setText(video.serie_title);
            holder.followCount.setText(String.valueOf(video.likes_count));
            holder.shareCount.setText(String.valueOf(video.video_share_count));

            // likeVideo and unlikeVideo move likes_count in this field when their response arrives.
            holder.video = video;

            // Opens NewFeedFlowActivity with the series id in a Bundle that is nested under an
            // extra; areaB builds the same Intent.
            holder.nextBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("KEY_4_SERIE_ID", video.serie_id);
                    Intent intent = new Intent();
                    intent.putExtra("BUNDLE_WITH_SERIE_ID_ONLY", bundle);
                    intent.setClass(contextRef.get(), NewFeedFlowActivity.class);
                    contextRef.get().startActivity(intent);
                }
            });

            // The event carries class-name strings for sender and receiver plus the row position
            // and 0.
            holder.areaA.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (contextRef == null || contextRef.get() == null) {
                        return;
                    }

                    EventBus.getDefault().post(new CellClickEvent("com.lorvotor.elementary.viewadapter.kuaikan.SecondVListAdapter",
                                    "com.lorvotor.elementary.fragment.kuaikan.SecondVListFragment",
                                    position, 0));
                }
            });

            holder.topLeftBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Asks the enclosing views not to take over this touch, so the list does not
                    // intercept the tap.
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    EventBus.getDefault().post(new BackPressEvent("com.lorvotor.elementary.viewadapter.kuaikan.SecondVListAdapter",
                                    "com.lorvotor.elementary.fragment.kuaikan.SecondVListFragment"));
                }
            });

            // The top bar repeats the video title shown below the cover.
            holder.topTitle.setText(video.title);

            holder.topRightBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);

                    v.setAnimation(AnimationUtils.loadAnimation(contextRef.get(), R.anim.anim_alpha));
                    // Share data is built on each tap from the video bound at this time, with the
                    // first usable cover URL.
                    EventBus.getDefault().post(new ShareEvent("com.lorvotor.elementary.viewadapter.kuaikan.SecondVListAdapter",
                                    "com.lorvotor.elementary.fragment.kuaikan.SecondVListFragment",
                                    new DetailShareInfo(video.id, video.title, video.covers.tryGenViableUrl(0),
                                            video.serie_id, video.serie_title, video.serie_description, position)));
                }
            });

            holder.areaB.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("KEY_4_SERIE_ID", video.serie_id);
                    Intent intent = new Intent();
                    intent.putExtra("BUNDLE_WITH_SERIE_ID_ONLY", bundle);
                    intent.setClass(contextRef.get(), NewFeedFlowActivity.class);
                    contextRef.get().startActivity(intent);
                }
            });

            // Copies holder into a final local so the listener can capture it; belowShare then
            // reuses the share button's listener through performClick.
            final ViewHolder clickHolder = holder;
            holder.belowShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    clickHolder.topRightBtn.performClick();
                }
            });

            holder.duration.setText(DateUtils.formatMinutesSeconds(video.duration));

            //排名处理
            if(position < 9) {
                holder.rank.setText(String.valueOf(position + 1) + "/");
            }
            else {
                holder.rank.setText(String.valueOf(position + 1));
            }

            // Runs after holder.video is set, so requests started from this button capture the
            // video now shown.
            bindLikeButton(holder, video.id);
        }

        return convertView;
    }

    /**
     * Replaces the adapter's copy; a null list makes addAll throw after clear has already emptied
     * the adapter.
     */
    public void setItems(List<JsonOddVideo> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Resets the color sequence, so colors restart from index 0 after each data change.
     */
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        colorIndex = 0;
    }

    @Override
    public void notifyDataSetInvalidated() {
        super.notifyDataSetInvalidated();
        colorIndex = 0;
    }
}
