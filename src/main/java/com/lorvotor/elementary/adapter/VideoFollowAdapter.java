/*
 * Binds Video items to follow-list rows showing a cover image, a formatted duration, a title, and
 * a NEW indicator shown for videos created less than two days ago. getView inflates a row once and
 * caches its child views in a ViewHolder stored as the view's tag, reusing them on later binds.
 * The context is held through a WeakReference, and getContext returns null once it has been
 * collected. Tapping a row opens NewFeedFlowActivity with the whole Video parcelled in a bundle.
 */
package com.lorvotor.elementary.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvotor.elementary.R;
import com.lorvotor.elementary.activity.NewFeedFlowActivity;
import com.lorvotor.elementary.model.Video;
import com.lorvotor.elementary.utils.AppContextHolder;
import com.lorvotor.elementary.utils.ColorUtil;
import com.lorvotor.elementary.utils.DateUtils;
import com.lorvotor.elementary.utils.DeviceUtils;
import com.lorvotor.elementary.viewitems.BadgeDrawable;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class VideoFollowAdapter extends BaseAdapter {

	private final WeakReference<Context> contextRef;
	private        List<Video>           videos;

	/**
	 * A single static badge drawable with "NEW" text on a rounded rectangle, shared by every
	 * adapter instance; each constructor call resets its bounds to 23 by 11 dp.
	 */
	private static final BadgeDrawable badgeStyle = BadgeDrawable.builder()
			.beginConfig()
			.textColor(-1)
			.fontSize(DeviceUtils.dpToPx(6.0F))
			.bold().withBorder(3)
			.endConfig()
			.buildRoundRect("NEW",
					Color.parseColor("#FF6F64"),
					DeviceUtils.dpToPx(3.0F));

	public VideoFollowAdapter(final Context ctx, final List<Video> items) {
		this.contextRef = new WeakReference<Context>(ctx);
		// A null list becomes an empty ArrayList, so getCount and getVideo can index videos
		// without a null check. A non-null list is kept as given, so the adapter reads the
		// caller's list directly.
		this.videos = items == null ? new ArrayList<Video>() : items;
		AppContextHolder.init(contextRef.get());
		badgeStyle.setBounds(0, 0, DeviceUtils.dpToPx(23.0F), DeviceUtils.dpToPx(11.0F));
	}

	private Context getContext() {
		return contextRef == null || contextRef.get() == null ? null : contextRef.get();
	}

	@Override
	public int getCount() {
		return videos == null ? 0 : videos.size();
	}

	@Override
	public Object getItem(int position) {
		return getVideo(position);
	}

	/**
	 * Returns the video at the position, or an empty one if that entry is null.
	 */
	public Video getVideo(int position) {
		// A null entry yields a freshly created Video on every call, so callers always get an
		// object, but not the same one twice.
		return videos.get(position) == null
				? new Video() : videos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(getContext(), R.layout.adapter_adapter_of_followlist, null);
			holder = new ViewHolder();
			holder.anchor       = convertView.findViewById(R.id.adapter_adapter_of_followlist_anchor);
			holder.newBadge     = (ImageView) convertView.findViewById(R.id.adapter_adapter_of_followlist_indicator_new);
			// Title, cover, and duration are looked up inside the anchor view, which is also the
			// row's click target.
			holder.titleView    = (TextView) holder.anchor.findViewById(R.id.adapter_adapter_of_followlist_video_title);
			holder.coverView    = (ImageView) holder.anchor.findViewById(R.id.adapter_adapter_of_followlist_video_cover);
			holder.durationView = (TextView) holder.anchor.findViewById(R.id.adapter_adapter_of_followlist_duration);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A null entry skips all binding, so the row keeps whatever content and click listener its
		// views already had.
		if (videos.get(position) != null) {
			// Uses covers.x100 when covers is present, and otherwise falls back to the single
			// cover URL.
			ImageLoader.getInstance().displayImage(
					videos.get(position).covers == null ? videos.get(position).cover
							: videos.get(position).covers.x100,
					holder.coverView,
					new ImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri,
								View view) {
							if (contextRef != null)
								view.setBackgroundColor(ColorUtil.getColor2(contextRef
										.get(), position));
						}

						@Override
						public void onLoadingFailed(String imageUri,
								View view,
								FailReason failReason) {
							if (contextRef.get() != null)
								view.setBackgroundColor(ColorUtil.getColor2(contextRef
										.get(), position));
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view,
								Bitmap loadedImage) {
							// The loaded bitmap is set directly on the holder's cover view.
							holder.coverView.setImageBitmap(loadedImage);
						}

						@Override
						public void onLoadingCancelled(String imageUri,
								View view) {
							if (contextRef.get() != null)
								view.setBackgroundColor(ColorUtil.getColor2(contextRef
										.get(), position));
						}
					}
			);
			holder.durationView.setText(String.valueOf(DateUtils.formatMinutesSeconds(videos.get(position).duration)));
			final SpannableString ss = new SpannableString(videos.get(position).title + "   ");
			final Date videoCreatedAt = DateUtils.parseDate(DateUtils.createIsoDateTimeFormat(), getVideo(position).created_at);
			// A video counts as new when isOlderThanDays on its creation time with 2 returns
			// false; created_at is parsed with DateUtils' ISO date-time format.
			final boolean newerThanTwoDays = !DateUtils.isOlderThanDays(videoCreatedAt.getTime(), 2);
			holder.newBadge.setVisibility(newerThanTwoDays ? View.VISIBLE : View.GONE);
			holder.titleView.setText(ss);
			holder.anchor.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					// The Video is fetched again at tap time through getVideo and passed as a
					// Parcelable, so a null entry at that moment would send an empty Video.
					bundle.putParcelable("KEY_4_VIDEO", getVideo(position));
					intent.setClass(getContext(), NewFeedFlowActivity.class)
							.putExtra("BUNDLE_WITH_VIDEO_ONLY", bundle);
					getContext().startActivity(intent);
				}
			});
		}
		return convertView;
	}

	public class ViewHolder {
		public View      anchor;
		public ImageView newBadge;
		public TextView  titleView;
		public ImageView coverView;
		public TextView  durationView;
	}

}
