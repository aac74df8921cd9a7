/*
 * Binds a list of Serie rows to views. Each row shows a cover, the series title, two counts, the
 * first video's title and duration, and a horizontal strip of episode labels backed by
 * SwitchAdapter. The constructor copies the series into a private list. clear, addSeries and
 * replaceSeries edit that list and then call notifyDataSetChanged so the list redraws. getView
 * caches child views in a SerieViewHolder stored as the row view's tag and re-attaches click
 * listeners on every bind, so each listener captures the Serie and video list of the row the view
 * currently shows. Clicks either open FeedFlowActivity with the series in a bundle or send local
 * broadcasts carrying share data, a player position or a chosen video, and a message callback
 * given to HandlerFactory shows a toast for what 0 and logs for what 1.
 */
package com.lorvotor.elementary.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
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
import com.lorvotor.elementary.activity.FeedFlowActivity;
import com.lorvotor.elementary.model.Serie;
import com.lorvotor.elementary.model.Video;
import com.lorvotor.elementary.modelAdapter.share.ShareInfo;
import com.lorvotor.elementary.utils.AppContextHolder;
import com.lorvotor.elementary.utils.DateUtils;
import com.lorvotor.elementary.utils.LogUtils;
import com.lorvotor.elementary.utils.StringUtil;
import com.lorvotor.elementary.utils.handler.HandlerFactory;
import com.lorvotor.elementary.utils.handler.MessageCallback;

import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.GifImageView;

/**
 * Represents an Adapter for serie list.
 */

public class SerieListAdapter2 extends BaseAdapter {

    /**
     * A reference to context.
     */
    private WeakReference<Context> contextRef;
    /*
       * All series.
       */
    private List<Serie> series;
    /**
     * The last click time stamp.
     */
    private long lastClickTime;

    /**
     * Constructs a SerieListAdapter2 with the specified args.
     *
     * @param context A context.
     * @param series  All items.
     */
    public SerieListAdapter2(Context context, List<Serie> series) {
        // Held weakly so the adapter does not keep the context alive; every use goes through
        // contextRef.get(), which returns null once the context has been collected.
        contextRef = new WeakReference<Context>(context);
        // Copies the list, so later changes to the caller's list do not reach the adapter; a null
        // argument gives an empty adapter instead of failing later in getCount.
        this.series = series == null ? new ArrayList<Serie>() : new ArrayList<Serie>(series);
        AppContextHolder.init(context);
        // messageCallback is assigned by a field initializer, which runs before the constructor
        // body, so it is already set here even though it is declared below.
        handler = HandlerFactory.create(messageCallback);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getCount() {
        return series.size();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object getItem(int position) {
        // Out-of-range positions give null instead of throwing; getView relies on this and leaves
        // the row unbound when it gets null.
        return position >= series.size() || position < 0 ? null : series.get(position);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change when clear, addSeries or replaceSeries
        // shift the rows.
        return position;
    }

    /**
     * Gets the item view.
     *
     * @param position    The position.
     * @param convertView The convert view.
     * @param parent      The parent view group.
     * @return Returns the item view.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final SerieViewHolder holder;
        // A row view is inflated only when there is none to recycle; its children are looked up
        // once, cached in the holder, and the holder is stored as the view's tag for later binds.
        if (convertView == null) {
            convertView = View.inflate(contextRef.get(), R.layout.adapter_serielist, null);

            holder = new SerieViewHolder();
            holder.shareCount = convertView.findViewById(R.id.adapter_serielist_share_count);
            holder.followCount = convertView.findViewById(R.id.adapter_serielist_follow_count);
            holder.videoViewParent = convertView.findViewById(R.id.adapter_serielist_videoview_parent);
            holder.videoView = convertView.findViewById(R.id.adapter_serielist_videoview);
            holder.playerParent = convertView.findViewById(R.id.adapter_serielist_player_parent);
            holder.playTip = convertView.findViewById(R.id.adapter_serielist_play_tip);
            holder.cover = convertView.findViewById(R.id.adapter_serielist_cover);
            holder.lowLayer = convertView.findViewById(R.id.adapter_serielist_low_layer);
            holder.highLayer = convertView.findViewById(R.id.adapter_serielist_high_layer);
            holder.highShareButton = convertView.findViewById(R.id.adapter_serielist_high_layer_share_btn);

            holder.selectList = convertView.findViewById(R.id.adapter_serielist_high_layer_select_list);
            holder.lowPlayPause = convertView.findViewById(R.id.adapter_serielist_low_layer_play_pause);
            holder.highPlayPause = convertView.findViewById(R.id.adapter_serielist_high_layer_play_pause);
            holder.lowDuration = convertView.findViewById(R.id.adapter_serielist_low_layer_video_duration);
            holder.highDuration = convertView.findViewById(R.id.adapter_serielist_high_layer_video_duration);
            holder.lowFullscreenAnchor = convertView.findViewById(R.id.adapter_serielist_low_layer_fullscreen_anchor);
            holder.highFullscreenAnchor = convertView.findViewById(R.id.adapter_serielist_high_layer_fullscreen_anchor);
            holder.lowFullscreen = convertView.findViewById(R.id.adapter_serielist_low_layer_fullscreen);
            holder.highFullscreen = convertView.findViewById(R.id.adapter_serielist_high_layer_fullscreen);
            holder.lowProgressBar = convertView.findViewById(R.id.adapter_serielist_low_layer_progressbar);
            holder.highSeekBar = convertView.findViewById(R.id.adapter_serielist_high_layer_seekbar);
            holder.areaBView = convertView.findViewById(R.id.adapter_serielist_area_b);
            holder.serieTitle = convertView.findViewById(R.id.adapter_serielist_serie_title);
            holder.videoTitle = convertView.findViewById(R.id.adapter_serielist_video_title);
            holder.belowShareView = convertView.findViewById(R.id.adapter_serielist_below_share);
            holder.followButton = convertView.findViewById(R.id.adapter_serielist_follow_btn);

            holder.position = position;
            convertView.setTag(holder);
        } else {
            // Recycled view: the holder from its tag already points at this view's children, but
            // they still show the previous row until rebound below.
            holder = (SerieViewHolder) convertView.getTag();
        }

        final Serie serie = (Serie) getItem(position);

        // Videos are collected with the same null checks and order as episodeLabels below, so
        // index i of one matches index i of the other; for example a serie with only video_two
        // gives videos [video_two] and labels [its episode, fixed last label].
        final List<Video> videos = new ArrayList<>();
        if (null != serie) {
            if (null != serie.video_one) {
                videos.add(serie.video_one);

                // The cover comes from video_one's covers; a missing video or missing covers falls
                // back to the default 16x9 drawable so a recycled view never keeps another row's
                // image.
                if (serie.video_one.covers != null)
                    serie.video_one.covers.show(400, holder.cover, R.drawable.default_cover_16x9);
                else
                    holder.cover.setImageResource(R.drawable.default_cover_16x9);
            } else {
                holder.cover.setImageResource(R.drawable.default_cover_16x9);
            }

            if (null != serie.video_two) {
                videos.add(serie.video_two);
            }
            holder.serie = new Serie();
            // Updated on every bind because the click listeners read holder.position only when
            // clicked, and one holder serves different rows over time.
            holder.position = position;

            // A blank title clears whatever text the view already had.
            if (serie.title != null && !StringUtil.cleanString(serie.title).equalsIgnoreCase("")) {
                holder.serieTitle.setText(serie.title);
            } else {
                holder.serieTitle.setText("");
            }

            ((View) holder.serieTitle.getParent()).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Tapping the title's parent opens FeedFlowActivity with this serie under
                    // KEY_4_SERIE inside a bundle stored as BUNDLE_WITH_SERIE_ONLY.
                    Intent it = new Intent();
                    it.setClass(contextRef.get(), FeedFlowActivity.class);

                    Bundle bundle = new Bundle();
                    bundle.putParcelable("KEY_4_SERIE", serie);

                    it.putExtra("BUNDLE_WITH_SERIE_ONLY", bundle);

                    contextRef.get().startActivity(it);
                }
            });

            holder.followCount.setText(String.valueOf(serie.follows_count));
            holder.shareCount.setText(String.valueOf(serie.serie_share_count));

            // The share listener builds a ShareInfo and sends it as KEY_4_SHARE in a local
            // broadcast under the SerieListActivity SHARE action.
            holder.highShareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Animation animation = AnimationUtils.loadAnimation(contextRef.get(), R.anim.anim_alpha);
                    v.setAnimation(animation);
                    ShareInfo share = null;
                    // Can not share a series that has not a cover image.
                    if (serie.cover_16x9 == null) {
                        share = new ShareInfo(null, null);
                    } else {

                        // -1 (nothing selected) shares video_one. Otherwise the selected label's
                        // video is shared (labels and videos share their order).
                        if (holder.selectList.getSelectedItemPosition() == -1) {
                            share = new ShareInfo(serie, serie.video_one);
                        } else {
                            // Guards an index past the videos: with two videos the labels are [v1,
                            // v2, last], so a selection of 2 fails 2 < 2 and the share carries a
                            // null video.
                            Video video = holder.selectList.getSelectedItemPosition() < videos.size() ?
                                    videos.get(holder.selectList.getSelectedItemPosition()) : null;

                            share = new ShareInfo(serie, video);
                        }
                    }
                    // The broadcast is skipped entirely if the context has been collected.
                    if (contextRef.get() != null) {
                        Intent i = new Intent("com.lorvotor.elementary.activity.SerieListActivity.SHARE");
                        i.putExtra("KEY_4_SHARE", share);
                        LocalBroadcastManager.getInstance(contextRef.get()).sendBroadcast(i);
                    }
                }
            });

            holder.belowShareView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Animation animation = AnimationUtils.loadAnimation(contextRef.get(), R.anim.anim_alpha);
                    v.setAnimation(animation);
                    // Delegates to the high-layer share button so both share views build and send
                    // the same broadcast.
                    holder.highShareButton.performClick();
                }
            });
            final List<String> episodeLabels = new ArrayList<>();
            if (serie.video_one != null) {
                episodeLabels.add(serie.video_one.getEpisodeStr(false, true));
            }
            if (null != serie.video_two) {
                episodeLabels.add(serie.video_two.getEpisodeStr(false, true));
            }
            // A fixed last label is always appended after the episodes, so episodeCount is 1 to 3
            // and the last index never maps to a video.
            episodeLabels.add("更多");
            holder.episodeCount = episodeLabels.size();

            holder.highLayer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Broadcasts which row's player was tapped, using the position stored in the
                    // holder at click time.
                    if (contextRef.get() != null) {
                        Intent i = new Intent("com.lorvotor.elementary.fragment.SerieListFragment");
                        i.putExtra("KEY_4_PLAYER_POS", holder.position);
                        LocalBroadcastManager.getInstance(contextRef.get()).sendBroadcast(i);
                    }
                }
            });

            // A new SwitchAdapter is set on each bind so the strip shows this row's labels;
            // SwitchAdapter gives the selected style only to the label at position 0, and only
            // when it inflates that label's view.
            holder.selectList.setAdapter(new SwitchAdapter(contextRef.get(), episodeLabels));

            // Select the first item.
            holder.selectList.setSelectionInt(0);
            holder.selectList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                    // Clicks closer than 1500 ms to the last accepted one are ignored;
                    // lastClickTime is an adapter field, so the window spans all rows. For
                    // example, after an accepted click at 10000 ms a click at 11000 is dropped and
                    // one at 11500 is accepted, because the dropped click does not move
                    // lastClickTime.
                    long now = SystemClock.elapsedRealtime();
                    if (now - lastClickTime < 1500)
                        return;

                    lastClickTime = now;
                    // Restyles every label: the clicked one is disabled with white text and the
                    // selected background, and all others are enabled with grey text and the
                    // normal background.
                    for (int i = 0; i < episodeLabels.size(); i++) {
                        if (i != position) {
                            ((SwitchAdapter.SwitchViewHolder) holder.selectList.k(i).
                                    getTag()).label.setEnabled(true);
                            ((SwitchAdapter.SwitchViewHolder) holder.selectList.k(i).
                                    getTag()).label.setTextColor(Color.parseColor("#999999"));
                            ((SwitchAdapter.SwitchViewHolder) holder.selectList.k(i).
                                    getTag()).label.setBackgroundResource(R.drawable.serice_icon_weixuanzhong_normal);
                        } else {
                            ((SwitchAdapter.SwitchViewHolder) holder.selectList.k(i).
                                    getTag()).label.setEnabled(false);
                            ((SwitchAdapter.SwitchViewHolder) holder.selectList.k(i).
                                    getTag()).label.setTextColor(contextRef.get().getResources().getColor(R.color.white));
                            ((SwitchAdapter.SwitchViewHolder) holder.selectList.k(i).
                                    getTag()).label.setBackgroundResource(R.drawable.serice_icon_xuanzhong_click);
                        }
                    }

                    // Indices below the last are episodes and map straight into videos through the
                    // shared order; the last index opens the full series instead.
                    if (position < episodeLabels.size() - 1) {
                        // The clicked episode becomes the selection that a share uses.
                        holder.selectList.setSelectionInt(position);
                        if (videos != null && videos.size() > 0) {
                            // Tells the fragment which video to play and in which row, via
                            // KEY_4_VIDEO and KEY_4_PLAYER_POS.
                            Intent i = new Intent("com.lorvotor.elementary.fragment.SerieListFragment");
                            i.putExtra("KEY_4_VIDEO", videos.get(position));
                            i.putExtra("KEY_4_PLAYER_POS", holder.position);
                            LocalBroadcastManager.getInstance(contextRef.get()).sendBroadcast(i);
                        }
                    } else {

                        // The last label opens FeedFlowActivity with the same bundle as the title
                        // tap.
                        Intent it = new Intent();
                        it.setClass(contextRef.get(), FeedFlowActivity.class);

                        Bundle bundle = new Bundle();
                        bundle.putParcelable("KEY_4_SERIE", serie);

                        it.putExtra("BUNDLE_WITH_SERIE_ONLY", bundle);

                        contextRef.get().startActivity(it);
                    }

                    if (position == 2 && parent.getCount() == 4) {
                        holder.selectList.setSelectionFromLeft(position, -view.getHeight());
                    }
                }
            });

            // Only the first video's title and duration are shown in the row; a non-blank title is
            // prefixed by getEpisodeStr(true, true) and a space.
            if (videos != null && videos.size() > 0) {
                if (videos.get(0).title != null && !StringUtil.cleanString(videos.get(0).title).equals("")) {
                    holder.videoTitle.setText(videos.get(0).getEpisodeStr(true, true) + " " + videos.get(0).title);
                } else {
                    holder.videoTitle.setText("");
                }

                // A duration of zero or less clears the text in both duration views.
                if (videos.get(0).duration > 0) {
                    holder.lowDuration.setText(DateUtils.formatMinutesSeconds(videos.get(0).duration));
                    holder.highDuration.setText(DateUtils.formatMinutesSeconds(videos.get(0).duration));
                } else {
                    holder.lowDuration.setText("");
                    holder.highDuration.setText("");
                }
            } else {
                // Without videos every text field is cleared so a recycled row shows nothing of
                // its previous serie.
                holder.videoTitle.setText("");
                holder.lowDuration.setText("");
                holder.highDuration.setText("");
            }

            // The fullscreen icons are reset unless both buttons carry a tag and the high button's
            // tag, read as a Boolean, is true; in that case the icons already on the buttons are
            // left as they are.
            if (holder.highFullscreen.getTag() != null && holder.lowFullscreen.getTag() != null) {
                if ((Boolean) holder.highFullscreen.getTag() == false) {
                    holder.lowFullscreen.setImageResource(R.drawable.mediaplayer_fullscreen);
                    holder.highFullscreen.setImageResource(R.drawable.mediaplayer_fullscreen);
                }
            } else {
                holder.lowFullscreen.setImageResource(R.drawable.mediaplayer_fullscreen);
                holder.highFullscreen.setImageResource(R.drawable.mediaplayer_fullscreen);
            }

            // The bound serie is stored only after every view shows it.
            holder.serie = serie;
        }

        // When getItem returned null, the recycled view is returned with its old contents.
        return convertView;
    }

    /**
     * Clear all.
     */
    public void clear() {
        // Empties the adapter's own copy; the list passed to the constructor is not touched.
        series.clear();
        this.notifyDataSetChanged();
    }

    /**
     * Appends Series to the tail of the list.
     *
     * @param newSeries New series list.
     */
    public void addSeries(List<Serie> newSeries) {
        // newSeries must be non-null, since addAll throws NullPointerException on null; the series
        // are appended in their given order.
        series.addAll(newSeries);
        this.notifyDataSetChanged();
    }

    /**
     * Replaces all series.
     *
     * @param newSeries New series list.
     */
    public void replaceSeries(List<Serie> newSeries) {
        // Clearing and adding before a single notifyDataSetChanged means the list redraws once for
        // the whole swap.
        series.clear();
        series.addAll(newSeries);
        this.notifyDataSetChanged();
    }

    /**
     * Represents a view holder for a serie.
     */
    public static class SerieViewHolder {
        public TextView shareCount;

        public TextView followCount;

        public LinearLayout videoViewParent;

        public LinearLayout playerParent;

        public RelativeLayout videoView;

        public GifImageView playTip;

        public ImageView cover;

        public RelativeLayout lowLayer;

        public RelativeLayout highLayer;

        public TextView videoTitle;

        public ImageView highShareButton;

        public HListView selectList;

        public ImageView lowPlayPause;

        public ImageView highPlayPause;

        public TextView lowDuration;

        public TextView highDuration;

        public View lowFullscreenAnchor;

        public View highFullscreenAnchor;

        public ImageView lowFullscreen;

        public ImageView highFullscreen;

        public SeekBar highSeekBar;

        public ProgressBar lowProgressBar;

        public View areaBView;

        public ImageView followButton;

        public TextView serieTitle;

        public View belowShareView;

        /**
         * Row data last fully bound by getView.
         */
        public Serie serie;

        /**
         * Number of labels in the strip: the episodes plus the fixed last label.
         */
        public int episodeCount;

        /**
         * Adapter position of the row this holder currently shows; it is sent with the player
         * broadcasts.
         */
        public int position;
    }

    /**
     * A reference to a handler.
     */
    private Handler handler;

    /**
     * A message callback.
     */
    private MessageCallback messageCallback = new MessageCallback() {
        @Override
        public void handleMessage(Message msg) {
            // what 0 logs and shows a toast when the context is still alive, what 1 only logs, and
            // other values are ignored.
            switch (msg.what) {
                case 0: {
                    LogUtils.debug("SUCCESS");
                    if (null != contextRef.get()) {
                        Toast.makeText(contextRef.get(), "追剧成功！", Toast.LENGTH_SHORT).show();
                    }
                }
                break;

                case 1: {
                    LogUtils.debug("FAILURE");
                }
                break;


                default:
                    break;
            }
        }
    };
}
