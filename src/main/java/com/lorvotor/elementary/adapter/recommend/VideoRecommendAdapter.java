/*
 * Feeds a list view with two kinds of rows built from one list of FirstTabItem: video cards (type
 * 0) with a cover, titles, counts and buttons, and dated section headers (type 1). getView creates
 * or reuses a holder for each row, binds the item's data, and wires click listeners. Those
 * listeners start NewFeedFlowActivity, post events on the default EventBus, or send like and
 * unlike requests. The like flow runs from bindLikeButton into likeVideo or unlikeVideo, whose
 * HTTP callbacks update the session's liked set, the item's likes_count and, while the holder
 * still shows that item, the row's button. A color index shared across bindings advances once per
 * bound video row and returns to zero on every data change.
 */
package com.lorvotor.elementary.adapter.recommend;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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
import com.lorvotor.elementary.modelAdapter.kuaikan.FirstTabItem;
import com.lorvotor.elementary.modelAdapter.share.DetailShareInfo;
import com.lorvotor.elementary.utils.AppContextHolder;
import com.lorvotor.elementary.utils.ColorUtil;
import com.lorvotor.elementary.utils.DateUtils;
import com.lorvotor.elementary.utils.DeviceUtils;
import com.lorvotor.elementary.utils.LogUtils;
import com.lorvotor.elementary.utils.handler.CallbackHandler;
import com.google.common.base.Strings;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * Adapter behind the recommend list. It holds its own copy of the items and only a weak reference
 * to the context, so each binding checks that the context is still alive before touching it.
 */
public class VideoRecommendAdapter extends BaseAdapter {

    /**
     * Index passed to ColorUtil.getColor2 for each video row's cover background. It grows by one
     * per fully bound video row and is reset to 0 by notifyDataSetChanged and
     * notifyDataSetInvalidated.
     */
    private int mColorIndex;
    /**
     * Adapter-owned list, a fresh ArrayList from the constructor; setItems and appendItems change
     * it in place and then notify.
     */
    private List<FirstTabItem> mItems;
    private WeakReference<Context> mContext;

    /**
     * Target size in pixels for Picasso's resize of cover images, computed once from 90dp by 160dp
     * in the constructor.
     */
    private final int mCoverWidth;
    private final int mCoverHeight;


	/**
	 * Delegates to getItemAt, so an out-of-range position yields null rather than an exception.
	 */
	@Override
	public Object getItem(int position) {
		return getItemAt(position);
	}


    /**
     * Reports like results on the handler's thread. Code 0 shows a short toast when the context is
     * still alive, and code 1 only logs. Any other code, such as the 2 and 3 sent by unlikeVideo,
     * falls through the switch and is still reported as handled.
     */
    private CallbackHandler mHandler = new CallbackHandler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    LogUtils.debug("SUCCESS");
                    if (mContext.get() != null)
                        Toast.makeText(mContext.get(), "追剧成功！", Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    LogUtils.debug("FAILURE");
                    break;
            }
            return true;
        }
    });

    /**
     * Sets the follow button for a row from the session's liked state. The position parameter
     * receives the video id from getView, so the session lookup and the later request both use
     * that id. Each click disables the button until the HTTP callback re-enables it, so a second
     * tap cannot send a second request meanwhile.
     */
    public void bindLikeButton(final @NonNull VideoHolder holder, final int position) {
        if (!Application.getInstance().getSession().isILikeThisVideo(position)) {
            holder.followButton.setActivated(false);
            holder.followButton.setImageDrawable(holder.followDrawable);
            holder.followButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Stops the list from intercepting the rest of this touch, so the tap on the
                    // button is not taken over by the list's own scroll handling.
                    v.getParent().requestDisallowInterceptTouchEvent(true);

                    // Shows the liked icon and label at once, before the server answers;
                    // likeVideo's callbacks keep this state or roll it back.
                    holder.followButton.setImageResource(R.drawable.btn_like_red);
                    holder.followCount.setText("已喜欢");
                    likeVideo(position, holder);

                    holder.followButton.setActivated(true);
                    holder.followButton.setEnabled(false);
                }
            });
        } else {
            // Already liked: a tap sends the unlike and marks the button not activated right away.
            holder.followButton.setActivated(true);
            holder.followButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    unlikeVideo(position, holder);

                    holder.followButton.setActivated(false);
                    holder.followButton.setEnabled(false);
                }
            });
        }
    }

    /**
     * After a like that did not go through: the row shows its video as not liked, with its count,
     * and the next tap likes again.
     */
    private void showNotLiked(final @NonNull VideoHolder holder, final FirstTabItem item, final int position) {
        holder.followButton.setImageDrawable(holder.followDrawable);
        holder.followCount.setText(String.valueOf(item.mXKJsonOddVideo.likes_count));
        holder.followButton.setActivated(false);
        holder.followButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                likeVideo(position, holder);

                holder.followButton.setActivated(true);
                holder.followButton.setEnabled(false);
            }
        });
    }

    /**
     * Posts a like for the id in position. The item is captured from the holder at call time; when
     * the response arrives, holder.item may point to another item if the row was recycled while
     * scrolling.
     */
    private void likeVideo(final @NonNull int position, final @NonNull VideoHolder holder) {
        final FirstTabItem item = holder.item;
        // Like.generate builds the request body from the type name and the id, and the session's
        // access token goes into the URL.
        Application.getInstance().post(ApiUrls.likesUrl(Application.getInstance().getSession().access_token),
                Like.generate("Video", position),
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        String s = new String(responseBody);
                        LogUtils.debug(s);
                        // Re-enables the button on every success response, whatever the body says,
                        // undoing the disable done at click.
                        holder.followButton.setEnabled(true);
                        // Success is judged by the body text containing the word, not by the
                        // status code. A 200 whose body lacks it takes the rollback branch.
                        if (s.contains("success")) {
                            Application.getInstance().getSession().likeThisVideo(position);
                            // The count changes on the captured item even when its row now shows
                            // something else, so the new count appears when that item is bound
                            // again. For example, 12 becomes 13.
                            ++item.mXKJsonOddVideo.likes_count;
                            // Only touches views when the holder still shows the same item
                            // instance; otherwise getView has already rebound the row for another
                            // item.
                            if (holder.item == item) {
                                holder.followCount.setText(String.valueOf(item.mXKJsonOddVideo.likes_count));
                                holder.followButton.setActivated(true);
                                // After a confirmed like, the next tap on this row unlikes.
                                holder.followButton.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        v.getParent().requestDisallowInterceptTouchEvent(true);
                                        unlikeVideo(position, holder);

                                        holder.followButton.setActivated(false);
                                        holder.followButton.setEnabled(false);
                                    }
                                });
                            }
                            // Drops any code-0 message still queued before sending a new one, so
                            // fast successive responses queue one toast instead of several.
                            mHandler.removeMessages(0); //SUCCESS
                            mHandler.sendEmptyMessage(0);
                        } else {
                            // The server did not confirm, so the session is marked as not liking
                            // the video, matching the rollback of the row.
                            Application.getInstance().getSession().dislikeThisVideo(position);
                            if (holder.item == item) {
                                showNotLiked(holder, item, position);
                            }
                            mHandler.removeMessages(1); //FAILURE
                            mHandler.sendEmptyMessage(1);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        LogUtils.debug("Failure: " + String.valueOf(statusCode));
                        holder.followButton.setEnabled(true);
                        if (holder.item == item) {
                            showNotLiked(holder, item, position);
                        }
                        mHandler.removeMessages(1);
                        mHandler.sendEmptyMessage(1);
                    }
                });

    }

    /**
     * Sends the unlike as a PATCH to the same like URL. On success the session no longer likes the
     * video.
     */
    private void unlikeVideo(final int position, final @NonNull VideoHolder holder) {
        final FirstTabItem item = holder.item;
        Application.getInstance().patch(ApiUrls.likesUrl(Application.getInstance().getSession().access_token),
                Like.generate("Video", position),
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        final String s = new String(responseBody);
                        LogUtils.debug(s);
                        holder.followButton.setEnabled(true);
                        // The count drops on every success response regardless of the body, for
                        // example from 13 to 12, and before the recycled-row check so the item
                        // stays current either way.
                        --item.mXKJsonOddVideo.likes_count;
                        // The row now shows another item, so only the session is updated and the
                        // views are left alone.
                        if (holder.item != item) {
                            Application.getInstance().getSession().dislikeThisVideo(position);
                            return;
                        }
                        holder.followCount.setText(String.valueOf(item.mXKJsonOddVideo.likes_count));
                        // The next tap clears this listener first, so a second tap during the
                        // request does nothing, then likes again.
                        holder.followButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                holder.followButton.setOnClickListener(null);
                                likeVideo(position, holder);
                                holder.followButton.setActivated(false);
                            }
                        });

                        // run() executes synchronously on the calling thread
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                Application.getInstance().getSession().dislikeThisVideo(position);
                            }
                        }).run();

                        // Code 2 has no case in mHandler's switch, so it is queued and then
                        // ignored.
                        mHandler.removeMessages(2);
                        mHandler.sendEmptyMessage(2);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        LogUtils.debug("Failure; " + String.valueOf(statusCode));
                        holder.followButton.setEnabled(true);
                        mHandler.removeMessages(3);
                        mHandler.sendEmptyMessage(3);
                    }
                });
    }

	@Override
	public int getCount() {
		return mItems.size();
	}

    /**
     * Two recycling pools for the list view, matching the two values getItemViewType returns.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Returns null for a negative position or one at or past the end, for example -1 or
     * mItems.size().
     */
    public FirstTabItem getItemAt(final int position) {
		if (position < mItems.size() && position >= 0) {
			return mItems.get(position);
		} else {
			return null;
		}
	}

	/**
	 * The position doubles as the id, so ids are not stable across setItems or appendItems.
	 */
	@Override
	public long getItemId(final int position) {
		return position;
	}

    @Override
	public View getView(final int position, View convertView, ViewGroup parent) {
        final FirstTabItem item = getItemAt(position);
        if (item.type == 0) {
            VideoHolder holder;
            // Reuses convertView only when its tag is not a SectionHolder; a section view or a
            // null convertView leads to a fresh inflate.
            if ((convertView != null) && !(convertView.getTag() instanceof SectionHolder)) {
                holder = (VideoHolder) convertView.getTag();
            } else {
                // Inflating with a null parent leaves the root without layout params from the
                // list; the holder is stored as the tag for later reuse.
                convertView = View.inflate(mContext.get(), R.layout.adapter_video_recommend_list_item, null);

                holder = new VideoHolder();

                holder.videoArea = convertView.findViewById(R.id.adapter_video_recommend_list_area_a);
                holder.videoParent = (LinearLayout) holder.videoArea
                        .findViewById(R.id.adapter_video_recommend_list_videoview_parent);
                holder.videoView = (RelativeLayout) holder.videoArea
                        .findViewById(R.id.adapter_video_recommend_list_videoview);
                holder.playerParent = (LinearLayout) holder.videoArea
                        .findViewById(R.id.adapter_video_recommend_list_player_parent);
                holder.playTip = (ProgressBar) holder.videoArea
                        .findViewById(R.id.adapter_video_recommend_list_play_tip);
                holder.cover = (ImageView) holder.videoArea
                        .findViewById(R.id.adapter_video_recommend_list_cover);

                holder.topArea = holder.videoArea
                        .findViewById(R.id.adapter_video_recommend_list_area_a_top);
                holder.topLeftButton = (ImageView) holder.topArea
                        .findViewById(R.id.adapter_video_recommend_list_area_a_top_left_btn);
                holder.topTitle = (TextView) holder.topArea
                        .findViewById(R.id.adapter_video_recommend_list_area_a_top_txt);
                holder.topRightButton = (ImageView) holder.topArea
                        .findViewById(R.id.adapter_video_recommend_list_area_a_top_right_btn);

                holder.replayButton = (ImageView) holder.videoArea
                        .findViewById(R.id.adapter_video_recommend_list_item_replay);
                holder.playPauseButton = (ImageView) holder.videoArea
                        .findViewById(R.id.adapter_video_recommend_list_play_pause);
                holder.nextButton = (ImageView) holder.videoArea
                        .findViewById(R.id.adapter_video_recommend_list_next_move);
                holder.duration = (TextView) holder.videoArea
                        .findViewById(R.id.adapter_video_recommend_list_video_duration);


                holder.fullscreenAnchor = holder.videoArea
                        .findViewById(R.id.adapter_video_recommend_list_fullscreen_anchor);
                holder.fullscreenButton = (ImageView) holder.videoArea
                        .findViewById(R.id.adapter_video_recommend_list_fullscreen);
                holder.bottomArea = holder.videoArea
                        .findViewById(R.id.adapter_video_recommend_list_area_a_bottom);
                holder.seekBar = (SeekBar) holder.bottomArea
                        .findViewById(R.id.adapter_video_recommend_list_seekbar);
                holder.fullscreenTime = (TextView) holder.bottomArea
                        .findViewById(R.id.adapter_video_recommend_list_fullscreen_count_time);
                holder.fullscreenDuration = (TextView) holder.bottomArea
                        .findViewById(R.id.adapter_video_recommend_list_fullscreen_duration);
                holder.progressBar = (ProgressBar) holder.videoArea
                        .findViewById(R.id.adapter_video_recommend_list_progressbar);

                holder.infoArea = convertView.findViewById(R.id.adapter_video_recommend_list_area_b);
                holder.followCount = (TextView) holder.infoArea
                        .findViewById(R.id.adapter_video_recommend_list_follow_count);
                holder.shareCount = (TextView) holder.infoArea
                        .findViewById(R.id.adapter_video_recommend_list_share_count);

                holder.serieTitle = (TextView) convertView
                        .findViewById(R.id.adapter_video_recommend_list_serie_title);
                holder.videoTitle = (TextView) convertView
                        .findViewById(R.id.adapter_video_recommend_list_video_title);



                holder.belowShare = convertView.findViewById(R.id.adapter_video_recommend_list_below_share);
                holder.followButton = (ImageView) convertView
                        .findViewById(R.id.adapter_video_recommend_list_follow_btn);
                // Keeps the button's initial drawable so showNotLiked and bindLikeButton can
                // restore it after the liked icon was set.
                holder.followDrawable = holder.followButton.getDrawable();


                holder.position = position;
                convertView.setTag(holder);
            }

            // Binds only while the context is alive and the item exists. The inner check then
            // requires a video with non-empty cover, title and serie_title, and otherwise leaves
            // the row with whatever the inflated or recycled views already show.
            if (item != null && mContext != null && mContext.get() != null) {
                if (item == null
                        || item.mXKJsonOddVideo == null
                        || Strings.isNullOrEmpty(item.mXKJsonOddVideo.cover)
                        || Strings.isNullOrEmpty(item.mXKJsonOddVideo.title)
                        || Strings.isNullOrEmpty(item.mXKJsonOddVideo.serie_title)) {

                } else {
                    // Each bound video row gets the next color index, so after a data change the
                    // first bound row uses index 0, the next 1, and so on.
                    int color = ColorUtil.getColor2(mContext.get(), mColorIndex);
                    mColorIndex += 1;
                    holder.cover.setBackgroundColor(color);

                    // The background color from the line above shows until Picasso finishes
                    // loading the resized cover into the same view.
                    Picasso.with(mContext.get()).load(item.mXKJsonOddVideo.cover)
                            .resize(mCoverWidth, mCoverHeight)
                            .into(holder.cover);
                    holder.videoTitle.setText(item.mXKJsonOddVideo.title);
                    holder.serieTitle.setText(item.mXKJsonOddVideo.serie_title);
                    holder.followCount.setText(String.valueOf(item.mXKJsonOddVideo.likes_count));



                    holder.shareCount.setText(String.valueOf(item.mXKJsonOddVideo.video_share_count));
                    // likeVideo and unlikeVideo move likes_count in this field. It is assigned only
                    // when the row is fully bound.
                    holder.item = item;

                    // Opens NewFeedFlowActivity with only the serie id, nested as a Bundle inside
                    // the intent extras; infoArea below does the same.
                    holder.nextButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Bundle b = new Bundle();
                            b.putInt("KEY_4_SERIE_ID", item.mXKJsonOddVideo.serie_id);
                            Intent intent = new Intent();
                            intent.putExtra("BUNDLE_WITH_SERIE_ID_ONLY", b);
                            intent.setClass(mContext.get(), NewFeedFlowActivity.class);
                            mContext.get().startActivity(intent);
                        }
                    });

                    // Posts a CellClickEvent on the default EventBus carrying the sender and
                    // receiver class-name strings and this row's position, so the subscriber can
                    // act on the tapped cell.
                    holder.videoArea.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (mContext != null && mContext.get() != null)
                            EventBus.getDefault().post(new CellClickEvent(
                                    "com.lorvotor.elementary.viewadapter.kuaikan.FirstVListAdapter",
                                    "com.lorvotor.elementary.fragment.kuaikan.FirstVListFragment",
                                    position,
                                    0));
                        }
                    });

                    // Posts a BackPressEvent with the same sender and receiver strings as the cell
                    // click.
                    holder.topLeftButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            v.getParent().requestDisallowInterceptTouchEvent(true);
                            EventBus.getDefault().post(new BackPressEvent("com.lorvotor.elementary.viewadapter.kuaikan.FirstVListAdapter",
                                    "com.lorvotor.elementary.fragment.kuaikan.FirstVListFragment"));
                        }
                    });

                    holder.topTitle.setText(item.mXKJsonOddVideo.title);
                    // Posts a ShareEvent with a DetailShareInfo built from the video's id, title,
                    // a cover URL from covers, serie data and the row position; the click also
                    // sets a fade animation on the button.
                    holder.topRightButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            v.getParent().requestDisallowInterceptTouchEvent(true);
                            v.setAnimation(AnimationUtils.loadAnimation(mContext.get(), R.anim.anim_alpha));
                            EventBus.getDefault().post(new ShareEvent(
                                    "com.lorvotor.elementary.viewadapter.kuaikan.FirstVListAdapter",
                                    "com.lorvotor.elementary.fragment.kuaikan.FirstVListFragment",
                                    new DetailShareInfo(
                                            item.mXKJsonOddVideo.id,
                                            item.mXKJsonOddVideo.title,
                                            item.mXKJsonOddVideo.covers.tryGenViableUrl(400),
                                            item.mXKJsonOddVideo.serie_id,
                                            item.mXKJsonOddVideo.serie_title,
                                            item.mXKJsonOddVideo.serie_description,
                                            position)));
                        }
                    });

                    holder.infoArea.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Bundle b = new Bundle();
                            b.putInt("KEY_4_SERIE_ID", item.mXKJsonOddVideo.serie_id);
                            Intent intent = new Intent();
                            intent.putExtra("BUNDLE_WITH_SERIE_ID_ONLY", b);
                            intent.setClass(mContext.get(), NewFeedFlowActivity.class);
                            mContext.get().startActivity(intent);
                        }
                    });

                    // A final local so the listener below can reach this row's holder.
                    final VideoHolder holderRef = holder;
                    // Routes the lower share control through topRightButton.performClick, so both
                    // controls post the same ShareEvent.
                    holder.belowShare.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            v.getParent().requestDisallowInterceptTouchEvent(true);
                            holderRef.topRightButton.performClick();
                        }
                    });
                    holder.progressBar.setVisibility(View.GONE);

                    // Shows the video's duration field formatted as minutes and seconds by
                    // DateUtils.
                    holder.duration.setText(DateUtils.formatMinutesSeconds(
                            item.mXKJsonOddVideo.duration));

                    // Passes the video id, not the list position, so likes are keyed by video in
                    // the session and in requests.
                    bindLikeButton(holder, item.mXKJsonOddVideo.id);
                }
            }
        } else if (item.type == 1) {
            SectionHolder holder;
            // Mirror of the video case: reuses convertView only when its tag is not a VideoHolder.
            if ((convertView != null) && !(convertView.getTag() instanceof VideoHolder)) {
                holder = (SectionHolder) convertView.getTag();
            } else {
                convertView = View.inflate(mContext.get(), R.layout.adapter_video_recommend_list_section, null);

                holder = new SectionHolder();

                holder.icon = (ImageView) convertView
                        .findViewById(R.id.adapter_video_recommend_list_section_icon);
                holder.mainTitle = (TextView) convertView
                        .findViewById(R.id.adapter_video_recommend_list_section_main_title);
                holder.subTitle = (TextView) convertView
                        .findViewById(R.id.adapter_video_recommend_list_section_sub_title);
                holder.bottomLine = convertView
                        .findViewById(R.id.adapter_video_recommend_list_section_bottom_line);
                holder.dayText = (TextView) convertView
                        .findViewById(R.id.adapter_video_recommend_list_section_time_day);
                holder.slashText = (TextView) convertView
                        .findViewById(R.id.adapter_video_recommend_list_section_time_slash);
                holder.monthText = (TextView) convertView
                        .findViewById(R.id.adapter_video_recommend_list_section_time_month);


                // Holds the section seen at inflation; later reuses of this holder for other rows
                // do not update it.
                holder.section = item.mSection;
                convertView.setTag(holder);
            }

            if (item != null && item.mSection != null) {
                // All four strings must be non-empty to bind; otherwise the header keeps its
                // current contents.
                if (item.mSection != null
                        && !Strings.isNullOrEmpty(item.mSection.icon)
                        && !Strings.isNullOrEmpty(item.mSection.time_alias)
                        && !Strings.isNullOrEmpty(item.mSection.title)
                        && !Strings.isNullOrEmpty(item.mSection.color)) {
                    Picasso.with(mContext.get()).load(item.mSection.icon).into(holder.icon);
                    holder.mainTitle.setText(item.mSection.time_alias);
                    holder.subTitle.setText(item.mSection.title);


                    // Color.parseColor throws IllegalArgumentException for text it cannot parse,
                    // such as "abc", and then a random color from ColorUtil is used instead.
                    try {
                        holder.bottomLine.setBackgroundColor(Color.parseColor(item.mSection.color));
                    } catch (IllegalArgumentException ex) {
                        holder.bottomLine.setBackgroundColor(ColorUtil.getRandomColor(mContext.get()));
                    }

                    holder.dayText.setText(String.valueOf(item.mSection.day));
                    holder.slashText.setText("/");
                    // The month number with a suffix character, and the day shown separately in
                    // dayText.
                    holder.monthText.setText(String.valueOf(item.mSection.month) + "月");
                }
            }
        }

		return convertView;
	}

    /**
     * Adds to the end, then notifies, which also resets the color index.
     */
    public void appendItems(List<FirstTabItem> items) {
        mItems.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Replaces the contents in place, keeping the same list instance, then notifies.
     */
    public void setItems(List<FirstTabItem> items) {
        mItems.clear();
        mItems.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Resets the color index after each change, so cover colors restart from index 0 on the
     * bindings that follow.
     */
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        mColorIndex = 0;
    }

    @Override
    public void notifyDataSetInvalidated() {
        super.notifyDataSetInvalidated();
        mColorIndex = 0;
    }

    /**
     * Chooses the type by position parity rather than by item.type; for example position 3 gives 1
     * and position 4 gives 0.
     */
    @Override
    public int getItemViewType(int position) {
        return position % 2 == 0 ? 0 : 1;
    }

    /**
     * Copies the given list into a new ArrayList, so later changes to the caller's list do not
     * reach the adapter; null gives an empty list.
     */
    public VideoRecommendAdapter(@NonNull final Context context,
                            @Nullable final List<FirstTabItem> items) {
        mContext = new WeakReference<Context>(context);
        mItems = items == null ? new ArrayList<FirstTabItem>() : new ArrayList<FirstTabItem>(items);
        mColorIndex = 0;
        AppContextHolder.init(mContext.get());

        mCoverWidth = DeviceUtils.dpToPx(90f);
        mCoverHeight = DeviceUtils.dpToPx(160f);
    }

    /**
     * Views of a video card, found once at inflation. item is set only when a row is fully bound
     * and lets the like callbacks tell whether the row still shows the item they changed.
     */
    public static class VideoHolder {
        public LinearLayout videoParent;
        public RelativeLayout videoView;
        public LinearLayout playerParent;
        public ProgressBar playTip;
        public ImageView cover;
        public View topArea, videoArea, bottomArea, infoArea;
        public TextView topTitle, followCount, shareCount, duration, fullscreenTime, fullscreenDuration, serieTitle;
        public ImageView replayButton, playPauseButton, topLeftButton, topRightButton, fullscreenButton;
        public ImageView followButton;
        public Drawable followDrawable;
        public View fullscreenAnchor;
        public ProgressBar progressBar;
        public SeekBar seekBar;
        public TextView videoTitle;
        public FirstTabItem item;
        public ImageView nextButton;
        public View belowShare;
        public int position;
    }


    /**
     * Views of a section header row, found once at inflation and reused while the row shows other
     * sections.
     */
    public static class SectionHolder {
        public ImageView icon;
        public TextView mainTitle;
        public TextView subTitle;
        public View bottomLine;
        public TextView dayText;
        public TextView slashText;
        public TextView monthText;
        public FirstTabItem.Section section;
    }
}
