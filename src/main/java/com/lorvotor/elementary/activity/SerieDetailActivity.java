/*
 * Shows one series by reading its id from the launching intent and sending two independent GET
 * requests: one for the series details, which fill the collapsing header, and one for the episode
 * list, which fills the RecyclerView. The subscribed field mirrors the subscribe icon and decides
 * whether a tap on that icon posts an unfollow or a follow request. It is set from the detail
 * response, from follow-state changes passed in through followReceiver, and from the results of
 * those POSTs. followReceiver is registered in onCreate and unregistered in onDestroy, so the two
 * calls must stay paired.
 */
package com.lorvotor.elementary.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvotor.elementary.R;
import com.lorvotor.elementary.api.ApiEndpoints;
import com.lorvotor.elementary.api.ApiUrls;
import com.lorvotor.elementary.adapter.SerieVideoAdapter;
import com.lorvotor.elementary.listener.FollowListener;
import com.lorvotor.elementary.entity.SerieDetailInfo;
import com.lorvotor.elementary.entity.VideoEpisodes;
import com.lorvotor.elementary.receiver.FollowReceiver;
import com.lorvotor.elementary.utils.HttpUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.okhttp.Request;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class SerieDetailActivity extends AppCompatActivity {
	private Toolbar toolbar;
	private ImageView backButton, subscribeButton, bgImage;
	private TextView updateText, descriptionText, articleCountText, titleText;
	private LinearLayout articleButton;
	private RecyclerView episodeList;
	private CollapsingToolbarLayout collapsingToolbar;
	private SerieVideoAdapter episodeAdapter;
	private int serieId;
	/**
	 * Parameter map that loadData replaces once per request, so after loadData it holds the
	 * episode-list parameters.
	 */
	HashMap<String, String> params;
	private boolean subscribed;
	private FollowReceiver followReceiver;

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_serie_detail);
		// initViews must run first, because loadData's callbacks and bindListeners both use the
		// views it looks up.
		initViews();
		loadData();
		bindListeners();

		followReceiver = new FollowReceiver();
		IntentFilter followIntentFilter = new IntentFilter();
		followIntentFilter.addAction(FollowReceiver.ACTION_UPDATE_FOLLOW_UI);
		registerReceiver(followReceiver, followIntentFilter);
		// The listener passes isFollow to updateSubscribeIcon, so the icon and the subscribed flag
		// change together.
		followReceiver.setFollowListener(new FollowListener() {
			@Override public void onFollowStateChanged(boolean isFollow) {
				updateSubscribeIcon(isFollow);
			}
		});
	}

	private void initViews() {
		toolbar = (Toolbar) findViewById(R.id.toolbar_serie_detail);
		setSupportActionBar(toolbar);
		// setDisplayOptions replaces every display flag with DISPLAY_SHOW_CUSTOM alone, so the
		// default title and home button are not drawn; back and subscribe are image views inside
		// the toolbar layout.
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		backButton = (ImageView) toolbar.findViewById(R.id.iv_serie_detail_back);
		subscribeButton = (ImageView) toolbar.findViewById(R.id.iv_serie_subscribe);
		bgImage = (ImageView) findViewById(R.id.iv_detail_serie_bg);
		updateText = (TextView) findViewById(R.id.tv_serie_detail_update);
		descriptionText = (TextView) findViewById(R.id.tv_serie_detail_description);
		articleButton = (LinearLayout) findViewById(R.id.ll_serie_detail_articleBtn);
		articleCountText = (TextView) findViewById(R.id.tv_serie_detail_article_count);
		titleText = (TextView) findViewById(R.id.tv_serie_detail_title);
		episodeList = (RecyclerView) findViewById(R.id.rv_serie_video_list);
		collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.ctl_serie_detail);

		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		episodeList.setLayoutManager(layoutManager);
	}

	private void loadData() {
		// Defaults to -1 when no "serie_id" extra is present, and that value is still sent as the
		// id.
		serieId = getIntent().getIntExtra("serie_id", -1);

		params = new HashMap<>();
		params.put("id", serieId + "");

		// The handler that takes SerieDetailInfo calls showDetail only when getData() is non-null,
		// so an empty payload leaves the header views as laid out.
		HttpUtils.get(ApiUrls.getSerieDetailUrl(), params, new com.zhy.http.okhttp.a.a<SerieDetailInfo>() {
			@Override public void a(Request request, Exception e) {
				Toast.makeText(SerieDetailActivity.this, "网络加载错误，请检查网络!", Toast.LENGTH_SHORT).show();
			}

			@Override public void a(SerieDetailInfo serieDetailInfo) {
				if (serieDetailInfo.getData() != null) {
					showDetail(serieDetailInfo);
				}
			}
		});

		// A new map is built for the episode request, keyed "serie_id" instead of "id".
		params = new HashMap<>();
		params.put("serie_id", serieId + "");
		HttpUtils.get(ApiUrls.getSerieEpisodesUrl(), params, new com.zhy.http.okhttp.a.a<VideoEpisodes>() {
			@Override public void a(Request request, Exception e) {
				Toast.makeText(SerieDetailActivity.this, "网络加载错误，请检查网络!", Toast.LENGTH_SHORT).show();
			}

			@Override public void a(VideoEpisodes videoEpisodes) {
				// Each successful episode response builds a new adapter over the returned list and
				// attaches it.
				episodeAdapter = new SerieVideoAdapter(SerieDetailActivity.this, videoEpisodes.getData());
				episodeList.setAdapter(episodeAdapter);
			}
		});
	}

	/**
	 * Callers pass a response whose getData() is non-null; getSerie_info() and its description are
	 * assumed present as well.
	 */
	private void showDetail(SerieDetailInfo serieDetailInfo) {
		updateSubscribeIcon(serieDetailInfo.getData().isFollowed());

		// finished 0 picks the first wording, so with max_episode 12 the text reads "更新到第12集"; any
		// other value gives "共12集".
		if (serieDetailInfo.getData().getSerie_info().getFinished() == 0) {
			updateText.setText("更新到第" + serieDetailInfo.getData().getSerie_info().getMax_episode() + "集");
		} else {
			updateText.setText("共" + serieDetailInfo.getData().getSerie_info().getMax_episode() + "集");
		}
		// Descriptions longer than 80 characters are cut to their first 80 plus "...", so a
		// 100-character text shows as 83 characters; one of exactly 80 is shown in full.
		if (serieDetailInfo.getData().getSerie_info().getDescription().length() > 80) {
			String tempStr = serieDetailInfo.getData().getSerie_info().getDescription().substring(0, 80) + "...";
			descriptionText.setText(tempStr);
		} else {
			descriptionText.setText(serieDetailInfo.getData().getSerie_info().getDescription());
		}
		// With no articles the entry is GONE, so it takes no space and cannot be tapped.
		if (serieDetailInfo.getData().getArticle_count() == 0) {
			articleButton.setVisibility(View.GONE);
		} else {
			articleButton.setVisibility(View.VISIBLE);
			articleCountText.setText(serieDetailInfo.getData().getArticle_count() + "");
		}
		ImageLoader.getInstance().displayImage(serieDetailInfo.getData().getSerie_info().getCover(), bgImage);
		titleText.setText("「" + serieDetailInfo.getData().getSerie_info().getTitle() + "」");
	}

	/**
	 * Sets both the icon drawable and the subscribed field; the parameter shadows the field, hence
	 * this.subscribed.
	 */
	private void updateSubscribeIcon(boolean subscribed) {
		if (subscribed) {
			subscribeButton.setImageResource(R.drawable.serie_detail_subscribe);
			this.subscribed = true;
		} else {
			subscribeButton.setImageResource(R.drawable.serie_detail_unsubscribe);
			this.subscribed = false;
		}
	}

	private void bindListeners() {
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View view) {
				onBackPressed();
			}
		});

		subscribeButton.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View view) {
				// With no account info the tap opens LoginActivity instead of sending any request.
				if (Application.getInstance().getAccountInfo() != null) {
					HashMap<String, String> params1 = new HashMap<String, String>();
					// Follow and unfollow both post the series id with followable_type "Serie".
					params1.put("followable_id", serieId + "");
					params1.put("followable_type", "Serie");
					if (subscribed) {
						HttpUtils.post(ApiEndpoints.getUnfollowUrl(), params1, new com.zhy.http.okhttp.a.a<String>() {
							@Override public void a(Request request, Exception e) {
								Toast.makeText(SerieDetailActivity.this, "网络加载错误，请检查网络!", Toast.LENGTH_SHORT).show();
							}

							// On success the flag and icon are set directly to the unfollowed
							// state, the same result as updateSubscribeIcon(false).
							@Override public void a(String s) {
								subscribed = false;
								subscribeButton.setImageResource(R.drawable.serie_detail_unsubscribe);
							}
						});
					} else {
						HttpUtils.post(ApiEndpoints.getFollowUrl(), params1, new com.zhy.http.okhttp.a.a<String>() {
							@Override public void a(Request request, Exception e) {
								Toast.makeText(SerieDetailActivity.this, "网络加载错误，请检查网络!", Toast.LENGTH_SHORT).show();
							}

							// Mirrors the unfollow handler, setting the followed state.
							@Override public void a(String s) {
								subscribed = true;
								subscribeButton.setImageResource(R.drawable.serie_detail_subscribe);
							}
						});
					}
				} else {
					startActivity(new Intent(SerieDetailActivity.this, LoginActivity.class));
				}
			}
		});

		articleButton.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View view) {
				Intent articleListIntent = new Intent(SerieDetailActivity.this,
						SreieArticleActivity.class);
				// SreieArticleActivity reads this extra under the same key, with a default of 0.
				articleListIntent.putExtra("serie_id", serieId);
				startActivity(articleListIntent);
			}
		});
	}

	@Override protected void onResume() {
		super.onResume();
		// onPageStart here and onPageEnd in onPause use the same page name, so Umeng counts each
		// visit as one page session.
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart("系列详情页");
	}

	@Override protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd("系列详情页");
	}

	@Override protected void onDestroy() {
		super.onDestroy();
		// Matches registerReceiver in onCreate; without it the receiver would stay registered
		// after the activity is gone.
		unregisterReceiver(followReceiver);
	}
}
