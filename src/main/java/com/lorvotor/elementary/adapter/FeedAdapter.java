/*
 * Fills a list with feed posts, drawing post_type 0 as a post row and post_type 1 as a toy row;
 * each layout is inflated once per recycled view and found again through the view tag. Rows open
 * PostDetailsActivity and image grids open FullscreenGalleryActivity. The like button changes the
 * shown count at once and then calls addLike or cancelLike, whose callbacks either record the
 * change in the session or undo the count through restoreLikeCount. The context is held weakly,
 * and both tap timestamps are shared by every row, so a tap on one row can block a tap on another.
 */
package com.lorvotor.elementary.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvotor.elementary.R;
import com.lorvotor.elementary.activity.Application;
import com.lorvotor.elementary.activity.FullscreenGalleryActivity;
import com.lorvotor.elementary.activity.PostDetailsActivity;
import com.lorvotor.elementary.api.ApiUrls;
import com.lorvotor.elementary.model.Serie;
import com.lorvotor.elementary.modelAdapter.JsonPost;
import com.lorvotor.elementary.utils.ColorUtil;
import com.lorvotor.elementary.viewitems.ExpandableEmojiTextView;
import com.lorvotor.elementary.viewitems.ExpandableHeightGridView;
import com.lorvotor.elementary.viewitems.TopAlignedTextView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.makeramen.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.sufficientlysecure.htmltextview.HtmlTextView;

public class FeedAdapter extends BaseAdapter {

	/**
	 * Held weakly so the adapter does not keep the screen alive; getContext returns null once it
	 * is collected, which showToast and the cancelled-load branch check for.
	 */
	private WeakReference<Context> contextRef;
	/**
	 * The adapter's own copy of the posts; getView changes likes_count on these same objects, and
	 * restoreLikeCount finds them again by id.
	 */
	private List<JsonPost> posts;
	@SuppressWarnings("unused")
	private int pageSize = 3;

	@Override
	public Object getItem(int position) {
		return getPost(position);
	}

	public FeedAdapter(Context context, List<JsonPost> posts, Serie serie) {
		contextRef = new WeakReference<Context>(context);
		// A null list gives an empty adapter; otherwise the list is copied, so later changes to
		// the caller's list are not seen until replacePosts.
		this.posts = posts == null ? new ArrayList<JsonPost>() : new ArrayList<JsonPost>(posts);
		// The context must be an Activity, or this cast throws ClassCastException.
		this.inflater = ((Activity) getContext()).getLayoutInflater();
	}

	private Context getContext() {
		return contextRef.get();
	}

	private void showToast(String text) {
		Context context = getContext();
		if (context != null) {
			Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Undoes an optimistic like change by adding delta to every post with that id and then
	 * redraws. For example, a like that raised 7 to 8 and then failed comes back with delta -1,
	 * giving 7 again.
	 */
	private void restoreLikeCount(int postId, int delta) {
		for (JsonPost post : posts) {
			if (post.id == postId) {
				post.likes_count += delta;
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * Time of the last accepted like tap, shared by all rows, so only one like or unlike is sent
	 * per two seconds across the whole list.
	 */
	private long lastClickTime = 0;

	/** The last accepted tap that opened a post, for the rows' one-second guard. */
	private long lastOpenTime = 0;

	private LayoutInflater inflater;

	public static class PostViewHolder {
		public RoundedImageView avatar;
		public TopAlignedTextView name;
		public ExpandableEmojiTextView body;
		public ExpandableHeightGridView accessoryGrid;
		public View likeAnchor;
		public ImageView likeIcon;
		public TextView likeCount;
		public View commentAnchor;
		public TextView comment;
		public TextView commentCount;
	}

	public static class ToyViewHolder {
		public View toyCell;
		public TextView content;
		public ExpandableHeightGridView accessoryGrid;
		public HtmlTextView participantCount;
	}

	@Override
	public int getViewTypeCount() {
		// Two types are declared, but getItemViewType keeps the BaseAdapter default of 0, so a
		// recycled view may come from the other type; the instanceof checks below rebuild the row
		// in that case.
		return 2;
	}

	@Override
	public View getView(final int position, View recycleView, ViewGroup parent) {
		final JsonPost post = getPost(position);
		// post_type 0 is drawn as a post row and 1 as a toy row.
		switch (post.post_type) {
		case 0: final PostViewHolder viewHolder;
		// A null view, or one tagged with a ToyViewHolder, is replaced by a fresh post layout;
		// otherwise the holder saved in the tag is reused.
		if (recycleView == null || (recycleView.getTag() instanceof ToyViewHolder)) {

			viewHolder = new PostViewHolder();
			recycleView = inflater.inflate(R.layout.fragment_feedflow_below_node_tiezi, null);

			viewHolder.avatar = (RoundedImageView) recycleView
					.findViewById(R.id.fragment_feedflow_below_node_tiezi_avatar);
			viewHolder.name = (TopAlignedTextView) recycleView
					.findViewById(R.id.fragment_feedflow_below_node_tiezi_name);

			viewHolder.body = (ExpandableEmojiTextView) recycleView
					.findViewById(R.id.fragment_feedflow_below_node_tiezi_text_body);
			viewHolder.accessoryGrid = (ExpandableHeightGridView) recycleView
					.findViewById(R.id.fragment_feedflow_below_node_tiezi_accessory);
			viewHolder.accessoryGrid.setExpanded(true);
			viewHolder.likeAnchor = recycleView.findViewById(R.id.fragment_feedflow_below_node_tiezi_like_anchor);
			viewHolder.likeCount = (TextView) recycleView.findViewById(R.id.fragment_feedflow_below_node_tiezi_like_count);
			viewHolder.likeIcon = (ImageView) recycleView.findViewById(R.id.fragment_feedflow_below_node_tiezi_like);
			viewHolder.commentAnchor = recycleView.findViewById(R.id.fragment_feedflow_below_node_tiezi_comment_anchor);
			viewHolder.comment = (TextView) recycleView.findViewById(R.id.fragment_feedflow_below_node_tiezi_comment);
			viewHolder.commentCount = (TextView) recycleView
					.findViewById(R.id.fragment_feedflow_below_node_new_tiezi_add_comment_count);
			recycleView.setTag(viewHolder);
		} else {
			viewHolder = (PostViewHolder) recycleView.getTag();
		}
		// Every field is reset first, because a recycled row still shows the previous post; each
		// part is made visible again only when this post has data for it.
		viewHolder.name.setVisibility(View.INVISIBLE);
		viewHolder.body.setVisibility(View.INVISIBLE);
		viewHolder.accessoryGrid.setVisibility(View.GONE);
		viewHolder.likeIcon.setImageResource(R.drawable.serice_icon_like_normal);
		viewHolder.likeCount.setVisibility(View.INVISIBLE);
		viewHolder.commentCount.setVisibility(View.GONE);

		if (post.account != null) {
			viewHolder.name.setText(post.account.name);
			viewHolder.name.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(post.account.getAvatar(50), viewHolder.avatar,
					new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {
							// The placeholder color depends on the row position, so a row keeps
							// the same color while its avatar loads or after the load fails.
							view.setBackgroundColor(ColorUtil.getColor2(getContext(), position));
						}

						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
							view.setBackgroundColor(ColorUtil.getColor2(getContext(), position));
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
		} else {
			// Without an account, any load still pending for this recycled view is cancelled so
			// that an earlier post's avatar cannot land here, and the old image is cleared.
			ImageLoader.getInstance().cancelDisplayTask(viewHolder.avatar);
			viewHolder.avatar.setImageDrawable(null);
		}

		if (post.body != null) {
			viewHolder.body.setHtmlFromString(post.body, true);
			viewHolder.body.setVisibility(View.VISIBLE);
		} else {
			viewHolder.body.setVisibility(View.GONE);
		}

		final List<String> pics = post.getPics();
		if (pics.isEmpty()) {
			viewHolder.accessoryGrid.setVisibility(View.GONE);
		} else {
			// A new AccessoryAdapter is set on each bind, so the grid always lists this post's
			// pictures.
			viewHolder.accessoryGrid.setAdapter(new AccessoryAdapter(contextRef.get(), pics));
			viewHolder.accessoryGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
					view.setAnimation(AnimationUtils.loadAnimation(contextRef.get(), R.anim.anim_alpha));
					Intent intent = new Intent();
					intent.putExtra("clickedImageIndex", position);
					String[] urls = new String[pics.size()];
					pics.toArray(urls);
					intent.putExtra("urls", urls);
					intent.setClass(contextRef.get(), FullscreenGalleryActivity.class);
					contextRef.get().startActivity(intent);
				}
			});
			viewHolder.accessoryGrid.setVisibility(View.VISIBLE);
		}

		// A negative count leaves the number hidden, as set by the reset above.
		if (post.likes_count >= 0) {
			viewHolder.likeCount.setText(String.valueOf(post.likes_count));

			viewHolder.likeCount.setVisibility(View.VISIBLE);
		}

		// The icon follows the session's record of liked posts, not the count.
		if (Application.getInstance().getSession().isILikeThisPost(post.id)) {
			viewHolder.likeIcon.setImageResource(R.drawable.serice_icon_like_click);
		} else {
			viewHolder.likeIcon.setImageResource(R.drawable.serice_icon_like_normal);
		}

		recycleView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				view.getParent().requestDisallowInterceptTouchEvent(true);
				// Taps within a second of the last accepted one are ignored, so repeated taps open
				// only one detail screen; the row still opens it after a reload that failed.
				if (SystemClock.elapsedRealtime() - lastOpenTime < 1000) {
					return;
				}
				lastOpenTime = SystemClock.elapsedRealtime();
				Intent intent = new Intent();
				intent.putExtra("KEY_4_POST", post);
				intent.setClass(contextRef.get(), PostDetailsActivity.class);
				contextRef.get().startActivity(intent);
			}
		});
		viewHolder.commentCount.setText(String.valueOf(post.replies_count));
		viewHolder.commentCount.setVisibility(View.VISIBLE);

		// Copied to a final local so the listener below can update this row's views.
		final PostViewHolder holder = viewHolder;
		viewHolder.likeAnchor.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				view.getParent().requestDisallowInterceptTouchEvent(true);
				// ignore taps within two seconds of the last accepted one
				if (SystemClock.elapsedRealtime() - lastClickTime < 2000) {
					return;
				}
				lastClickTime = SystemClock.elapsedRealtime();
				// The count changes at once, both on the shared post object and in the view. The
				// session is updated only when the server call succeeds; otherwise
				// restoreLikeCount reverses the step.
				if (Application.getInstance().getSession().isILikeThisPost(post.id)) {
					holder.likeCount.setText(String.valueOf(--post.likes_count));
					holder.likeIcon.setImageResource(R.drawable.serice_icon_like_normal);
					cancelLike(post.id);
				} else {
					holder.likeIcon.setImageResource(R.drawable.serice_icon_like_click);
					holder.likeCount.setText(String.valueOf(++post.likes_count));
					addLike(post.id);
				}
			}
		});
		break;
		case 1: final ToyViewHolder toyViewHolder;
		// Mirrors the post case: a null view, or one holding a PostViewHolder, gets a fresh toy
		// layout.
		if (recycleView == null || (recycleView.getTag() instanceof PostViewHolder)) {
			toyViewHolder = new ToyViewHolder();
			recycleView = (LinearLayout) inflater.inflate(R.layout.fragment_feedflow_below_node_tiezi_toy, null);
			toyViewHolder.content = (TextView) recycleView.findViewById(R.id.fragment_feedflow_below_node_tiezi_toy_content);
			toyViewHolder.toyCell = recycleView.findViewById(R.id.fragment_feedflow_below_node_tiezi_toy_wanjucell);
			toyViewHolder.accessoryGrid = (ExpandableHeightGridView) recycleView
					.findViewById(R.id.fragment_feedflow_below_node_tiezi_toy_accessory);
			toyViewHolder.participantCount = (HtmlTextView) recycleView
					.findViewById(R.id.fragment_feedflow_below_node_node_tiezi_toy_canyushu);

			recycleView.setTag(toyViewHolder);
		} else {
			toyViewHolder = (ToyViewHolder) recycleView.getTag();
		}
		toyViewHolder.content.setVisibility(View.GONE);
		toyViewHolder.toyCell.setVisibility(View.GONE);
		toyViewHolder.participantCount.setVisibility(View.GONE);

		toyViewHolder.toyCell.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				view.getParent().requestDisallowInterceptTouchEvent(true);
				// Uses the same lastOpenTime as post rows, so the one-second guard covers both
				// kinds of row.
				if (SystemClock.elapsedRealtime() - lastOpenTime < 1000) {
					return;
				}
				lastOpenTime = SystemClock.elapsedRealtime();
				Intent intent = new Intent();
				intent.putExtra("KEY_4_POST", post);
				intent.setClass(contextRef.get(), PostDetailsActivity.class);
				contextRef.get().startActivity(intent);
			}
		});

		// Plain text here, unlike the HTML body of post rows; a null body clears any text left
		// over from a recycled row.
		if (post.body != null) {
			toyViewHolder.content.setText(post.body);
		} else {
			toyViewHolder.content.setText("");
		}

		final List<String> pics_ = post.getPics();
		if (pics_.isEmpty()) {
			toyViewHolder.accessoryGrid.setVisibility(View.GONE);
		} else {
			toyViewHolder.accessoryGrid.setAdapter(new AccessoryAdapter(contextRef.get(), pics_));
		
			toyViewHolder.accessoryGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Intent intent = new Intent();
					String[] urls = new String[pics_.size()];
					pics_.toArray(urls);
					intent.putExtra("urls", urls);
					intent.putExtra("clickedImageIndex", position);
					intent.setClass(contextRef.get(), FullscreenGalleryActivity.class);
					contextRef.get().startActivity(intent);
				}
			});
			toyViewHolder.accessoryGrid.setVisibility(View.VISIBLE);
		}

		// The reply count is shown in one color, followed by a fixed label in grey, rendered as
		// HTML.
		toyViewHolder.participantCount.setHtmlFromString("<font color=#e8685d>" + String.valueOf(post.replies_count)
				+ "</font><font color=#666666>人参与</font>", true);
		toyViewHolder.participantCount.setVisibility(View.VISIBLE);

		toyViewHolder.content.setVisibility(View.VISIBLE);
		toyViewHolder.toyCell.setVisibility(View.VISIBLE);
		break;

		}
		return recycleView;
	}

	/**
	 * A null or empty list is ignored, so the current posts stay on screen; this method cannot
	 * empty the adapter.
	 */
	public void replacePosts(List<JsonPost> posts) {
		if (posts != null && posts.size() > 0) {
			this.posts.clear();
			this.posts.addAll(posts);
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return posts.size();
	}

	public JsonPost getPost(int position) {
		// Out-of-range positions give null instead of throwing.
		return position < posts.size() && position >= 0 ? posts.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so they do not follow a post across replacePosts.
		return position;
	}

	@SuppressWarnings("deprecation")
	private void cancelLike(@NonNull final int diaryId) {
		// Sends a DELETE to the same likes URL that addLike posts to, with the session's access
		// token.
		Application.getInstance().delete(
				ApiUrls.likesCreateUrl("Post", String.valueOf(diaryId), Application.getInstance().getSession().access_token),
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

						// A response body of two bytes or fewer counts as failure. Only a longer
						// body marks the post unliked in the session and saves it; otherwise the
						// earlier decrement is undone with +1.
						if (responseBody.length > 2) {
							Application.getInstance().getSession().dislikeThisPost(diaryId);
							Application.getInstance().getSession().update();
							showToast("操作成功");
						} else {
							restoreLikeCount(diaryId, 1);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						// A failed request undoes the decrement and shows a toast.
						restoreLikeCount(diaryId, 1);
						showToast("操作失败");

					}
				});
	}

	@SuppressWarnings("deprecation")
	private void addLike(@NonNull final int diaryId) {
		// A POST with no parameters. The body check and rollback mirror cancelLike, using delta -1
		// to undo the increment.
		Application.getInstance().post(
				ApiUrls.likesCreateUrl("Post", String.valueOf(diaryId), Application.getInstance().getSession().access_token), null,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

						if (responseBody.length > 2) {
							Application.getInstance().getSession().likeThisPost(diaryId);
							Application.getInstance().getSession().update();
							showToast("操作成功");
						} else {
							restoreLikeCount(diaryId, -1);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						restoreLikeCount(diaryId, -1);
						showToast("操作失败");

					}
				});
	}
}
