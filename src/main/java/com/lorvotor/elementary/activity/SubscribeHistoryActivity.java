/*
 * Shows the series the user follows and lets several be unfollowed at once. One GET loads the
 * whole history into subscribeList, the list the adapter was built with. The manage button toggles
 * edit mode, which shows the choose area, and the adapter's checked map, keyed by list position,
 * records the selected rows. Select-all and delete read that map; delete posts the checked series
 * ids as one comma-separated unfollow request and removes the rows only after it succeeds. bgImage
 * sits behind the list, showing a network-error or empty-state image, and tapping it reloads.
 */
package com.lorvotor.elementary.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvotor.elementary.R;
import com.lorvotor.elementary.api.ApiEndpoints;
import com.lorvotor.elementary.api.ApiUrls;
import com.lorvotor.elementary.adapter.SubscribeHistoryAdapter;
import com.lorvotor.elementary.entity.SubscribeHistoryInfo;
import com.lorvotor.elementary.utils.HttpUtils;
import com.lorvotor.elementary.utils.LogUtils;
import com.lorvotor.elementary.view.XListView;
import com.squareup.okhttp.Request;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SubscribeHistoryActivity extends AppCompatActivity {
	private ImageView closeButton, bgImage;
	private TextView manageButton, deleteButton, selectAllButton;
	private XListView historyList;
	/**
	 * Adding or removing entries here, followed by notifyDataSetChanged, updates the rows because
	 * the adapter holds this same list.
	 */
	private List<SubscribeHistoryInfo.SubscribeData> subscribeList;
	private SubscribeHistoryAdapter historyAdapter;
	/**
	 * Selection state taken from the adapter; it is read again before each select-all and delete.
	 */
	private HashMap<Integer, Boolean> checkedMap;
	/**
	 * Mirrors the adapter's edit mode and the manage button text; it changes only in
	 * toggleEditMode.
	 */
	private boolean editMode = false;
	private LinearLayout chooseArea;
	private View emptyFooter;
	private RelativeLayout listContainer;

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_subscribe_history);
		initViews();
		setupAdapter();
		bindListeners();
	}

	private void initViews() {
		closeButton = (ImageView) findViewById(R.id.iv_subscribe_close);
		manageButton = (TextView) findViewById(R.id.iv_subscribe_success);
		historyList = (XListView) findViewById(R.id.xlv_subscribe_history);
		selectAllButton = (TextView) findViewById(R.id.tv_subscribe_choose_all);
		deleteButton = (TextView) findViewById(R.id.tv_subscribe_delete);
		chooseArea = (LinearLayout) findViewById(R.id.ll_subscribe_choose_area);
		listContainer = (RelativeLayout) findViewById(R.id.rl_list_container);
		bgImage = (ImageView) findViewById(R.id.iv_subscribe_bg);
		// Both pull gestures are off because the whole history comes in one request.
		historyList.setPullRefreshEnable(false);
		historyList.setPullLoadEnable(false);

		// Footer placed below a non-empty list, carrying an end-of-list message.
		emptyFooter = View.inflate(this, R.layout.item_serie_no_article, null);
		TextView infoText = (TextView) emptyFooter.findViewById(R.id.tv_serie_no_article);
		infoText.setText("没有更多的内容啦");
	}

	private void setupAdapter() {
		subscribeList = new ArrayList<>();
		historyAdapter = new SubscribeHistoryAdapter(this, subscribeList);
		historyList.setAdapter(historyAdapter);
		loadSubscribeHistory();
	}

	private void loadSubscribeHistory() {
		// The request is sent with no query parameters.
		HttpUtils.get(ApiUrls.getSubscribeHistoryUrl(), null, new com.zhy.http.okhttp.a.a<SubscribeHistoryInfo>() {
			@Override public void a(Request request, Exception e) {
				// On failure the list is hidden and bgImage shows the network-error image; tapping
				// it calls this method again.
				listContainer.setVisibility(View.GONE);
				bgImage.setVisibility(View.VISIBLE);
				bgImage.setImageResource(R.drawable.neterror_placeholder);
			}

			@Override public void a(SubscribeHistoryInfo subscribeHistoryInfo) {
				listContainer.setVisibility(View.VISIBLE);
				// The empty-state image is set behind the list and is seen only when the container
				// is hidden below.
				bgImage.setVisibility(View.VISIBLE);
				bgImage.setImageResource(R.drawable.no_subscribe_bg);

				// Non-empty data is appended, the checked map is reset after the list grows, and
				// the footer is removed before it is added so repeated loads leave a single copy.
				if (subscribeHistoryInfo.getData().size() > 0) {
					subscribeList.addAll(subscribeHistoryInfo.getData());
					historyAdapter.resetCheckedMap();
					historyAdapter.notifyDataSetChanged();
					historyList.removeFooterView(emptyFooter);
					historyList.addFooterView(emptyFooter);
				} else {
					// Empty data hides the container, exposing the empty-state image.
					listContainer.setVisibility(View.GONE);
				}
			}
		});
	}

	private void bindListeners() {
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View view) {
				onBackPressed();
			}
		});
		manageButton.setOnClickListener(manageClickListener);
		deleteButton.setOnClickListener(deleteClickListener);
		selectAllButton.setOnClickListener(selectAllClickListener);
		bgImage.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View view) {
				loadSubscribeHistory();
			}
		});
	}

	// Checks every item unless all are checked already, in which case it unchecks them all
	private View.OnClickListener selectAllClickListener = new View.OnClickListener() {
		@Override public void onClick(View view) {
			// With three rows mapped {0:true, 1:false, 2:true}, the false entry makes every row
			// true; a second tap sets all three false.
			checkedMap = historyAdapter.getCheckedMap();
			if (checkedMap.containsValue(false)) {
				for (int i = 0; i < subscribeList.size(); i++) {
					checkedMap.put(i, true);
				}
			} else {
				for (int i = 0; i < subscribeList.size(); i++) {
					checkedMap.put(i, false);
				}
			}
			historyAdapter.setCheckedMap(checkedMap);
			historyAdapter.notifyDataSetChanged();
		}
	};

	private View.OnClickListener manageClickListener = new View.OnClickListener() {
		@Override public void onClick(View view) {
			toggleEditMode();
		}
	};

	private View.OnClickListener deleteClickListener = new View.OnClickListener() {
		@Override public void onClick(View view) {
			deleteSelected();
		}
	};

	/**
	 * Unfollows all checked items in one request; only once the server agrees are they removed
	 * locally and edit mode left. Nothing is sent when nothing is checked.
	 */
	private void deleteSelected() {
		if (subscribeList.size() > 0) {
			// This map is also read in the success handler to pick the rows to remove.
			checkedMap = historyAdapter.getCheckedMap();
			List<Integer> serieIdList = new ArrayList<>();
			String deleteIdsString;
			// Walk backwards so removing an item keeps the remaining indices valid
			for (int i = subscribeList.size() - 1; i >= 0; i--) {
				if (checkedMap.get(i)) {
					// Ids are collected from the last row up, so rows with serie ids 5 and 9 at
					// positions 0 and 1, both checked, give [9, 5].
					serieIdList.add(subscribeList.get(i).getSerie_id());

				}
			}
			if (serieIdList.isEmpty()) {
				return;
			}
			HashMap<String, String> params = new HashMap<>();
			LogUtils.debug("dbg", serieIdList.toString());
			// List.toString gives "[9, 5]"; stripping the brackets and spaces yields "9,5", sent
			// as a single followable_id value.
			deleteIdsString = serieIdList.toString().replace("[", "").replace("]", "")
					.replace(" ", "");
			params.put("followable_id", deleteIdsString);
			params.put("followable_type", "Serie");

			HttpUtils.post(ApiEndpoints.getUnfollowUrl(), params, new com.zhy.http.okhttp.a.a<String>() {
				// A failed request leaves the list, the selection and edit mode unchanged.
				@Override public void a(Request request, Exception e) {
				}

				@Override public void a(String s) {
					// Removing from the end means each removal leaves the indices still to be
					// checked unshifted.
					for (int i = subscribeList.size() - 1; i >= 0; i--) {
						if (checkedMap.get(i)) {
							subscribeList.remove(i);
						}
					}
					historyAdapter.notifyDataSetChanged();
					// editMode is true at this point, so this call leaves edit mode; if every row
					// was removed, the empty branch also hides the list container.
					toggleEditMode();
				}
			});

		}
	}

	/**
	 * With rows present, this flips between edit and normal mode: entering keeps the current
	 * selections and leaving clears them. With no rows it forces normal mode and hides the
	 * container so the empty-state image shows.
	 */
	private void toggleEditMode() {
		if (subscribeList.size() > 0) {
			if (editMode) {
				editMode = false;
				historyAdapter.resetCheckedMap();
				historyAdapter.setEditMode(editMode);
				manageButton.setText("管理");
				chooseArea.setVisibility(View.GONE);
			} else {
				editMode = true;
				historyAdapter.setEditMode(editMode);
				manageButton.setText("取消");
				chooseArea.setVisibility(View.VISIBLE);
			}
		} else {
			editMode = false;
			historyAdapter.resetCheckedMap();
			historyAdapter.setEditMode(editMode);
			manageButton.setText("管理");
			chooseArea.setVisibility(View.GONE);
			listContainer.setVisibility(View.GONE);
		}
	}

	@Override public void onBackPressed() {
		// Finishes directly; closeButton reaches this through onBackPressed.
		finish();
	}

	@Override protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// The page name is paired with onPageEnd in onPause for Umeng page tracking.
		MobclickAgent.onPageStart("我的追剧页");
	}

	@Override protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd("我的追剧页");
	}

	@Override protected void onDestroy() {
		super.onDestroy();
	}
}
