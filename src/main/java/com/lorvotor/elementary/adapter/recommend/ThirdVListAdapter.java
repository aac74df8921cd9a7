/*
 * Feeds a ListView with one header row followed by one row per video of a tab, and runs the like
 * and unlike requests started from those rows. getView inflates or reuses a header or video row,
 * fills it from JsonThirdTab and JsonOddVideo data, and wires taps that open NewFeedFlowActivity
 * or post CellClickEvent, BackPressEvent and ShareEvent on the default EventBus. bindLikeButton
 * chooses likeVideo or dislikeVideo from the session's like state. Their HTTP callbacks update the
 * session and the video's likes_count, and they update the button and counter only if the row
 * still shows the same video. Results go to messageHandler as numeric codes, the Context is held
 * only weakly, and colorIndex is shared across rows and reset whenever the data set is announced
 * as changed or invalidated.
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
import com.lorvotor.elementary.modelAdapter.kuaikan.JsonThirdTab;
import com.lorvotor.elementary.modelAdapter.share.DetailShareInfo;
import com.lorvotor.elementary.utils.ColorUtil;
import com.lorvotor.elementary.utils.DateUtils;
import com.lorvotor.elementary.utils.DeviceUtils;
import com.lorvotor.elementary.utils.LogUtils;
import com.lorvotor.elementary.utils.handler.CallbackHandler;
import com.lorvotor.elementary.utils.net.UrlValidator;
import com.google.common.base.Strings;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class ThirdVListAdapter extends BaseAdapter{

    /**
     * Counter passed to ColorUtil.getColor2 for each bound video row. It grows by one per bind and
     * goes back to 0 in notifyDataSetChanged and notifyDataSetInvalidated, so the color sequence
     * restarts after each data refresh.
     */
    private int colorIndex;

    /**
     * Held weakly so the adapter does not keep the Context alive. Every use goes through get(),
     * and several paths check for null first because the referent may already be cleared.
     */
    private WeakReference<Context> context;

    /**
     * Target size in pixels for cover images given to Picasso.resize, computed once in the
     * constructor from 90dp by 160dp for the current screen.
     */
    private final int thumbWidth;

    private final int thumbHeight;

    /**
     * Source of the header's web_image and serie_id; the constructor replaces a null argument with
     * an empty JsonThirdTab.
     */
    private JsonThirdTab tab;

    /**
     * Backing list for rows 1..n. When the tab has a list, the constructor takes that same list
     * object, so the adapter and the tab share it, and setTab refills it in place rather than
     * replacing it.
     */
    private List<JsonOddVideo> videos;

    /*
     * 消息码：0 喜欢成功，1 喜欢失败，2 取消喜欢成功，3 取消喜欢失败
     */
    private CallbackHandler messageHandler = new CallbackHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Only code 0 shows a toast, and only while the Context is still reachable. Code 1 is
            // just logged, and codes 2 and 3 fall through to default with no effect; returning
            // true marks every message as handled.
            switch(msg.what){
                case 0:
                    LogUtils.debug("SUCCESS");
                    if(context.get() != null){
                        Toast.makeText(context.get(), "操作成功", Toast.LENGTH_SHORT).show();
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
     * Delegates to getVideo, so the header position 0 and out-of-range positions return null
     * instead of throwing.
     */
    @Override
    public Object getItem(int position){
        return getVideo(position);
    }

    /**
     * Tag for the header row's view. webImage and webUrl are copied from the tab only when the
     * view is first inflated and are not refreshed when the view is reused.
     */
    public static class HeaderViewHolder{

        public String webImage;
        public String webUrl;
        public View anchor;
        public ImageView headerImage;
    }

    public ThirdVListAdapter(@NonNull Context context, @Nullable JsonThirdTab tab) {
        this.context = new WeakReference<Context>(context);
        // Substituting an empty tab lets getView read tab fields without null checks.
        this.tab = (tab == null) ? new JsonThirdTab() : tab;
        // With no videos the list falls back to a fresh empty one, so getCount returns 1 and only
        // the header shows.
        this.videos = (this.tab.videos == null) ? new ArrayList<JsonOddVideo>() : this.tab.videos;
        colorIndex = 0;
        thumbWidth = DeviceUtils.dpToPx(90.0f);
        thumbHeight = DeviceUtils.dpToPx(160.0f);
    }

    /**
     * Sets the like button for one row from the session's like state under the given key. getView
     * passes video.id as this key, and the same value goes on to likeVideo and dislikeVideo, which
     * use it both for the session and for Like.generate. Each branch installs a listener that
     * sends the opposite request and disables the button until the response arrives.
     */
    public void bindLikeButton(@NonNull final VideoViewHolder holder, final int position){
        if(!Application.getInstance().getSession().isILikeThisVideo(position)){
            holder.followButton.setActivated(false);
            // Restores the drawable captured when the row was inflated, since a recycled row may
            // still show the red image set by an earlier tap.
            holder.followButton.setImageDrawable(holder.followDrawable);
            holder.followButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stops the parent list from intercepting this touch so the tap stays with the
                    // button.
                    v.getParent().requestDisallowInterceptTouchEvent(true);

                    /*
                     *  在数字的位置显示"已喜欢"
                     */
                    holder.followButton.setImageResource(R.drawable.btn_like_red);
                    holder.followCount.setText("已喜欢");
                    // The UI changes before the request is sent: the red image and "已喜欢" text
                    // appear at once. The callback then sets the real count on success, or swaps
                    // the listener back to like on a non-success answer.
                    likeVideo(position, holder);
                    holder.followButton.setActivated(true);
                    holder.followButton.setEnabled(false);           //防止多重绑定中的 OnClickListener 行为
                }
            });
        }else{
            // In the liked state the drawable is left as it is, and a tap sends an unlike through
            // dislikeVideo.
            holder.followButton.setActivated(true);
            holder.followButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);

                    dislikeVideo(position, holder);
                    holder.followButton.setActivated(false);
                    holder.followButton.setEnabled(false);           //防止多重绑定中的 OnClickListener 行为
                }
            });
        }

    }

    /**
     * Sends a like with POST to the likes URL built from the session's access token. Any response
     * body containing "success" counts as liked; any other body rolls the session back to
     * not-liked. An HTTP or network failure only re-enables the button and sends code 1, leaving
     * the session and count untouched.
     */
    private void likeVideo(@NonNull final int position, @NonNull final VideoViewHolder holder) {
        // Captured now so the callback can tell, by reference comparison, whether the holder was
        // rebound to another video while the request was in flight.
        final JsonOddVideo video = holder.video;
        Application.getInstance().post(ApiUrls.likesUrl(Application.getInstance().getSession().access_token),
                Like.generate("Video", position), new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        String result = new String(responseBody);
                        LogUtils.debug(result);

                        // The tap handler disabled the button to block repeat taps while waiting,
                        // so every response turns it back on first.
                        holder.followButton.setEnabled(true);

                        // The row was recycled for another video, so only the session and data
                        // are updated, not the views.
                        if(holder.video != video){
                            if(result.contains("success")){
                                Application.getInstance().getSession().likeThisVideo(position);
                                // Increments the captured video object, not holder.video, so the
                                // count is right when that video is bound again.
                                video.likes_count++;
                            }else{
                                Application.getInstance().getSession().dislikeThisVideo(position);
                            }
                            return;
                        }

                        if(result.contains("success")){
                            Application.getInstance().getSession().likeThisVideo(position);
                            // Pre-increment updates the model and the shown text together; a count
                            // of 41 becomes 42 in both.
                            holder.followCount.setText(String.valueOf((++holder.video.likes_count)));
                            holder.followButton.setActivated(true);
                            // The listener is swapped so the next tap sends an unlike for the same
                            // key.
                            holder.followButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    v.getParent().requestDisallowInterceptTouchEvent(true);

                                    dislikeVideo(position, holder);
                                    holder.followButton.setActivated(false);
                                    holder.followButton.setEnabled(false);           //防止多重绑定中的 OnClickListener 行为
                                }
                            });
                            // Code 0 makes messageHandler show the "操作成功" toast.
                            messageHandler.removeMessage(0);
                            messageHandler.sendMessage(0);
                        }else {
                            // A non-success answer sets the session back to not-liked and rewires
                            // the button to like again; likes_count is left unchanged.
                            Application.getInstance().getSession().dislikeThisVideo(position);
                            holder.followButton.setActivated(false);
                            holder.followButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    v.getParent().requestDisallowInterceptTouchEvent(true);

                                    likeVideo(position, holder);
                                    holder.followButton.setActivated(true);
                                    holder.followButton.setEnabled(false);           //防止多重绑定中的 OnClickListener 行为
                                }
                            });
                            messageHandler.removeMessage(1);
                            messageHandler.sendMessage(1);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        LogUtils.debug("Failure: " + String.valueOf(statusCode));
                        holder.followButton.setEnabled(true);
                        messageHandler.removeMessage(1);
                        messageHandler.sendMessage(1);
                    }
                });
    }

    /**
     * Mirror of likeVideo that sends a PATCH to the same likes URL with the same Like body.
     * Success moves the session to not-liked and decrements likes_count, while a non-success
     * answer restores the liked state and listener. Non-success paths report code 3, and codes 2
     * and 3 both reach the default case of messageHandler, so unlike results show no toast.
     */
    private void dislikeVideo(final int position, @NonNull final VideoViewHolder holder) {
        final JsonOddVideo video = holder.video;
        Application.getInstance().patch(ApiUrls.likesUrl(Application.getInstance().getSession().access_token),
                Like.generate("Video", position), new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        String result = new String(responseBody);
                        LogUtils.debug(result);
                        holder.followButton.setEnabled(true);

                        // The row was recycled for another video, so only the session and data
                        // are updated, not the views.
                        if(holder.video != video){
                            if(result.contains("success")){
                                Application.getInstance().getSession().dislikeThisVideo(position);
                                // Decrements the captured video so its count is correct when it is
                                // shown again; the recycled row's text is left alone.
                                video.likes_count--;
                            }else{
                                Application.getInstance().getSession().likeThisVideo(position);
                            }
                            return;
                        }

                        if(result.contains("success")){
                            // On success the session goes to not-liked and the count goes down by
                            // one. The listener is swapped so the next tap sends a like.
                            Application.getInstance().getSession().dislikeThisVideo(position);
                            holder.followCount.setText(String.valueOf((--holder.video.likes_count)));
                            holder.followButton.setActivated(false);
                            holder.followButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    v.getParent().requestDisallowInterceptTouchEvent(true);

                                    likeVideo(position, holder);
                                    holder.followButton.setActivated(true);
                                    holder.followButton.setEnabled(false);           //防止多重绑定中的 OnClickListener 行为
                                }
                            });
                            messageHandler.removeMessage(2);
                            messageHandler.sendMessage(2);
                        }else{
                            // On a non-success answer the session goes back to liked and the
                            // listener again sends an unlike, with likes_count unchanged.
                            Application.getInstance().getSession().likeThisVideo(position);
                            holder.followButton.setActivated(true);
                            holder.followButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    v.getParent().requestDisallowInterceptTouchEvent(true);

                                    dislikeVideo(position, holder);
                                    holder.followButton.setActivated(false);
                                    holder.followButton.setEnabled(false);           //防止多重绑定中的 OnClickListener 行为
                                }
                            });
                            messageHandler.removeMessage(3);
                            messageHandler.sendMessage(3);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        LogUtils.debug("Failure; " + String.valueOf(statusCode));
                        holder.followButton.setEnabled(true);
                        messageHandler.removeMessage(3);
                        messageHandler.sendMessage(3);
                    }
                });

    }

    /**
     *    海报标签 + 正文组
     */
    public static class VideoViewHolder{

        public View areaATop;
        public View areaA;
        public View areaB;
        public View areaABottom;
        public ImageView topRightButton;

        public ImageView topLeftButton;

        public ImageView nextMoveButton;

        public LinearLayout videoViewParent;

        public LinearLayout playerParent;

        public RelativeLayout videoView;

        public ProgressBar playTip;

        public ImageView replayButton;

        public ImageView playPauseButton;

        public ImageView nextMoveIcon;

        public ImageView cover;

        public SeekBar seekBar;

        public TextView fullscreenCountTime;

        public TextView fullscreenDuration;

        public TextView postTitle;

        public TextView videoTitle;

        public TextView shareCount;

        public TextView followCount;

        public TextView duration;

        public ImageView fullscreenButton;

        public View fullscreenAnchor;

        public View postAnchor;

        public ImageView followButton;

        /**
         * Image taken from the follow button at inflation; bindLikeButton puts it back when a
         * recycled row shows a not-liked video.
         */
        public Drawable followDrawable;

        public ProgressBar progressBar;

        /**
         * Video currently shown by the row. It is set on every bind and compared by reference in
         * the like callbacks to detect recycling.
         */
        public JsonOddVideo video;

        public View belowShare;

        /**
         * Adapter position at the time the row was inflated; it is not updated when the view is
         * reused for another position.
         */
        public int position;

        public TextView topTitle;
    }

    /**
     * One extra row for the header at position 0, so three videos give four rows.
     */
    @Override
    public int getCount() {
        return videos.size() + 1;
    }

    /**
     * Adapter position i maps to videos[i - 1], because position 0 is the header; for example,
     * position 1 gives videos[0]. Positions outside 1..videos.size(), including the header
     * position 0, give null.
     */
    public JsonOddVideo getVideo(int i){
        if(1 <= i && i < videos.size() + 1){
            return videos.get(i - 1);
        }

        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Position 0 builds or refreshes the header, and any other position builds or refreshes a
     * video row. A recycled view is reused only when its tag is the matching holder class;
     * otherwise a fresh layout is inflated and tagged.
     */
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        if(i == 0){
            HeaderViewHolder holder;

            // A view tagged VideoViewHolder does not hold the header layout, so it is replaced.
            if(view == null || view.getTag() instanceof VideoViewHolder) {
                holder = new HeaderViewHolder();
                view = View.inflate(context.get(), R.layout.fragment_third_tab_header, null);
                holder.anchor = view.findViewById(R.id.fragment_third_tab_header_anchor);
                holder.headerImage = (ImageView)view.findViewById(R.id.fragment_third_tab_header_img);
                holder.webImage = tab.web_image;
                holder.webUrl = tab.web_url;
                view.setTag(holder);
            }else{
                holder = (HeaderViewHolder) view.getTag();
            }

            // The header needs both an image URL and a live Context; otherwise the anchor is
            // hidden and the row shows nothing.
            if(!Strings.isNullOrEmpty(tab.web_image) && context.get() != null){
                holder.anchor.setVisibility(View.VISIBLE);
                Picasso.with(context.get())
                        .load(tab.web_image)
                        .into(holder.headerImage);

                holder.anchor.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (context != null && context.get() != null) {
                            // The listener clears itself on the first tap so a quick second tap
                            // cannot start the activity twice. getView installs a new one the next
                            // time the header is bound.
                            v.setOnClickListener(null);

                            Intent intent = new Intent();
                            Bundle bundle = new Bundle();
                            bundle.putInt("KEY_4_SERIE_ID", tab.serie_id);
                            intent.putExtra("BUNDLE_WITH_SERIE_ID_ONLY", bundle);
                            intent.setClass(context.get(), NewFeedFlowActivity.class);
                            context.get().startActivity(intent);
                        }
                    }
                });

            }else{
                holder.anchor.setVisibility(View.GONE);
            }
        }else{

            // Null for positions outside 1..videos.size(). In that case the holder is still
            // created or reused, but nothing below binds it.
            final JsonOddVideo video = getVideo(i);
            final int position = i;

            final VideoViewHolder holder;

            // Same reuse rule as the header: a view carrying a HeaderViewHolder is discarded and a
            // video row is inflated.
            if (view == null || view.getTag() instanceof HeaderViewHolder) {
                view = View.inflate(context.get(), R.layout.adapter_video_specified_serie_list_item, null);
                holder = new VideoViewHolder();

                holder.areaA = view.findViewById(R.id.adapter_video_specified_serie_list_area_a);
                holder.videoViewParent = (LinearLayout)holder.areaA.findViewById(R.id.adapter_video_specified_serie_list_videoview_parent);
                holder.videoView = (RelativeLayout)holder.areaA.findViewById(R.id.adapter_video_specified_serie_list_videoview);
                holder.playerParent = (LinearLayout)holder.areaA.findViewById(R.id.adapter_video_specified_serie_list_player_parent);

                holder.playTip = (ProgressBar)holder.areaA.findViewById(R.id.adapter_video_specified_serie_list_play_tip);

                holder.cover = (ImageView)holder.areaA.findViewById(R.id.adapter_video_specified_serie_list_cover);

                holder.areaATop = holder.areaA.findViewById(R.id.adapter_video_specified_serie_list_area_a_top);
                holder.topLeftButton = (ImageView)holder.areaATop.findViewById(R.id.adapter_video_specified_serie_list_area_a_top_left_btn);
                holder.topTitle = (TextView)holder.areaATop.findViewById(R.id.adapter_video_specified_serie_list_area_a_top_txt);
                holder.topRightButton = (ImageView)holder.areaATop.findViewById(R.id.adapter_video_specified_serie_list_area_a_top_right_btn);

                holder.nextMoveButton = (ImageView)holder.areaA.findViewById(R.id.adapter_video_specified_serie_list_next_move);
                holder.replayButton = (ImageView)holder.areaA.findViewById(R.id.adapter_video_specified_serie_list_item_replay);
                holder.playPauseButton = (ImageView)holder.areaA.findViewById(R.id.adapter_video_specified_serie_list_play_pause);
                holder.nextMoveIcon = (ImageView)holder.areaA.findViewById(R.id.adapter_video_specified_serie_list_next_move);

                holder.duration = (TextView)holder.areaA.findViewById(R.id.adapter_video_specified_serie_list_video_duration);
                holder.fullscreenAnchor = holder.areaA.findViewById(R.id.adapter_video_specified_serie_list_fullscreen_anchor);
                holder.fullscreenButton = (ImageView)holder.areaA.findViewById(R.id.adapter_video_specified_serie_list_fullscreen);

                holder.areaABottom = holder.areaA.findViewById(R.id.adapter_video_specified_serie_list_area_a_bottom);
                holder.seekBar = (SeekBar)holder.areaABottom.findViewById(R.id.adapter_video_specified_serie_list_seekbar);
                holder.fullscreenCountTime = (TextView)holder.areaABottom.findViewById(R.id.adapter_video_specified_serie_list_fullscreen_count_time);
                holder.fullscreenDuration = (TextView)holder.areaABottom.findViewById(R.id.adapter_video_specified_serie_list_fullscreen_duration);

                holder.progressBar = (ProgressBar)holder.areaA.findViewById(R.id.adapter_video_specified_serie_list_progressbar);

                holder.areaB = view.findViewById(R.id.adapter_video_specified_serie_list_area_b);
                holder.followCount = (TextView)holder.areaB.findViewById(R.id.adapter_video_specified_serie_list_follow_count);
                holder.postAnchor = holder.areaB.findViewById(R.id.adapter_video_specified_serie_list_post_anchor);
                holder.shareCount = (TextView)holder.areaB.findViewById(R.id.adapter_video_specified_serie_list_share_count);

                holder.postTitle = (TextView)view.findViewById(R.id.adapter_video_specified_serie_list_post_title);
                holder.videoTitle = (TextView)view.findViewById(R.id.adapter_video_specified_serie_list_video_title);

                holder.belowShare = view.findViewById(R.id.adapter_video_specified_serie_list_below_share);

                holder.followButton = (ImageView)view.findViewById(R.id.adapter_video_specified_serie_list_follow_btn);
                holder.followDrawable = holder.followButton.getDrawable();

                holder.position = position;

                view.setTag(holder);
            }else{
                holder = (VideoViewHolder) view.getTag();
            }

            if (video != null) {
                // Each bind takes the next color index, so a color depends on bind order rather
                // than on the video. The color is set as the cover's background behind the Picasso
                // image.
                int color = ColorUtil.getColor2(context.get(), colorIndex++);

                holder.cover.setBackgroundColor(color);

                // Loads the cover URL and scales it to thumbWidth by thumbHeight before setting it
                // on the image view.
                Picasso.with(context.get())
                        .load(video.cover)
                        .resize(thumbWidth, thumbHeight)
                        .into(holder.cover);

                if (video.title != null) {
                    holder.videoTitle.setText(video.title);
                }

                // Only the first post's title is shown; with no posts the post area is hidden.
                if(video.posts != null && video.posts.size() > 0){
                    holder.postTitle.setText(video.posts.get(0).title);
                    holder.postAnchor.setVisibility(View.VISIBLE);
                }else{
                    holder.postAnchor.setVisibility(View.GONE);
                }

                holder.followCount.setText(String.valueOf(video.likes_count));
                holder.shareCount.setText(String.valueOf(video.video_share_count));

                // Stored before bindLikeButton so any in-flight like callback for the previous
                // video sees that the row has moved on.
                holder.video = video;

                /*
                 * 跳转到该视频所属系列的信息流页面
                 */
                holder.nextMoveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("KEY_4_SERIE_ID", video.serie_id);
                        Intent intent = new Intent();
                        intent.putExtra("BUNDLE_WITH_SERIE_ID_ONLY", bundle);
                        intent.setClass(context.get(), NewFeedFlowActivity.class);

                        context.get().startActivity(intent);
                    }
                });

                // Tapping the video area posts a CellClickEvent with the adapter position. That
                // position counts the header, so the first video is reported as 1.
                holder.areaA.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (context != null && context.get() != null)
                            EventBus.getDefault().post(
                                    new CellClickEvent("com.lorvotor.elementary.viewadapter.kuaikan.ThirdVListAdapter",
                                            "com.lorvotor.elementary.fragment.kuaikan.ThirdVListFragment", position, 0));
                    }
                });



                // The top-left button posts a BackPressEvent on the bus instead of acting on the
                // Context itself.
                holder.topLeftButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        EventBus.getDefault().post(new BackPressEvent("com.lorvotor.elementary.viewadapter.kuaikan.ThirdVListAdapter",
                                "com.lorvotor.elementary.fragment.kuaikan.ThirdVListFragment"));
                    }
                });

                holder.topTitle.setText(video.title);

                holder.topRightButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        v.setAnimation(AnimationUtils.loadAnimation(context.get(), R.anim.anim_alpha));

                        // Sharing needs a title, a series description and a cover URL from
                        // covers.tryGenViableUrl(0) that UrlValidator accepts. If any check fails,
                        // the toast is shown and no event is posted.
                        if (
                                Strings.isNullOrEmpty(video.title)
                                || Strings.isNullOrEmpty(video.serie_description)
                                || UrlValidator.isInvalidUrl(video.covers.tryGenViableUrl(0))){
                            Toast.makeText(context.get(), "非法的操作", Toast.LENGTH_SHORT).show();
                        }else{
                            // DetailShareInfo receives the same adapter position used for the
                            // CellClickEvent, along with the video and series fields checked
                            // above.
                            EventBus.getDefault().post(
                                    new ShareEvent("com.lorvotor.elementary.viewadapter.kuaikan.ThirdVListAdapter",
                                            "com.lorvotor.elementary.fragment.kuaikan.ThirdVListFragment",
                                            new DetailShareInfo(video.id,
                                                    video.title,
                                                    video.covers.tryGenViableUrl(0),
                                                    video.serie_id,
                                                    video.serie_title,
                                                    video.serie_description,
                                                    position)));
                        }
                    }
                });

                // Tapping area B opens NewFeedFlowActivity for the video's series, the same target
                // as the next-move button.
                holder.areaB.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("KEY_4_SERIE_ID", video.serie_id);
                        Intent intent = new Intent();
                        intent.putExtra("BUNDLE_WITH_SERIE_ID_ONLY", bundle);
                        intent.setClass(context.get(), NewFeedFlowActivity.class);
                        context.get().startActivity(intent);
                    }
                });

                final VideoViewHolder finalHolder = holder;
                holder.belowShare.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        // Forwards to the top-right button so both share entry points go through
                        // the same checks and animation.
                        finalHolder.topRightButton.performClick();
                    }
                });

                // video.duration is formatted by DateUtils.formatMinutesSeconds for the duration
                // label.
                holder.duration.setText(DateUtils.formatMinutesSeconds(video.duration));

                // The video id, not the adapter position, becomes the key for the like state.
                bindLikeButton(holder, video.id);
            }
        }

        return view;
    }

    /**
     * Replaces the tab, copies its videos into the existing list, then refreshes. Neither tab nor
     * tab.videos is checked for null here.
     */
    public void setTab(JsonThirdTab tab) {
        this.tab = tab;
        videos.clear();
        this.videos.addAll(tab.videos);
        notifyDataSetChanged();
    }

    /**
     * colorIndex is reset after the base call, so the next round of getView calls starts from
     * color index 0.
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

    @Override
    public int getItemViewType(int position) {
        // Even positions give type 0 and odd positions type 1, so 0 and 4 give 0 and 3 gives 1.
        // getView does not rely on this split: it checks each recycled view's tag and inflates a
        // new view when the tag belongs to the other row kind.
        return position % 2 == 0 ? 0 : 1;
    }
}
