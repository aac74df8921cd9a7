/*
 * Shows system messages page by page in an XListView. A single params map holds the fixed type and
 * the current page_no and is reused by every request. setupAdapter requests the first page, and
 * the load-more callback requests later ones, advancing pageNo only when the previous request did
 * not fail. Each page is appended to messages; a page with no data or fewer than 10 items ends
 * paging and adds an end-of-list footer. placeholderView shows a network-error image after a
 * failure, which can be tapped to retry, or an empty-state image when no messages arrived.
 */
package com.lorvotor.elementary.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvotor.elementary.R;
import com.lorvotor.elementary.api.ApiUrls;
import com.lorvotor.elementary.adapter.SystemMessageAdapter;
import com.lorvotor.elementary.entity.SystemMessageInfo;
import com.lorvotor.elementary.utils.HttpUtils;
import com.lorvotor.elementary.view.XListView;
import com.squareup.okhttp.Request;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SystemMessageActivity extends AppCompatActivity {
	private ImageView backButton, placeholderView;
	private XListView messageList;
	private List<SystemMessageInfo.SystemMsg> messages;
	private SystemMessageAdapter adapter;
	private HashMap<String, String> params;
	/**
	 * Starts at 0, so the first request asks for page_no "0".
	 */
	private int pageNo;
	private View emptyFooter;
	private RelativeLayout headerContainer;
	// Set when the last request failed, so tapping the placeholder retries it
	private boolean loading = false;

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_system_message);
		initViews();
		setupAdapter();
		bindListeners();
	}

	private void initViews() {
		backButton = (ImageView) findViewById(R.id.iv_system_message_back);
		headerContainer = (RelativeLayout) findViewById(R.id.rl_header_container);
		messageList = (XListView) findViewById(R.id.xlv_system_message);
		messageList.setPullRefreshEnable(false);
		messageList.setAutoLoadEnable(true);
		messageList.setPullLoadEnable(true);
		placeholderView = (ImageView) findViewById(R.id.iv_system_message_placeholder);
		emptyFooter = View.inflate(this, R.layout.item_serie_no_article, null);
		TextView infoText = (TextView) emptyFooter.findViewById(R.id.tv_serie_no_article);
		infoText.setText("没有更多消息了");
	}

	private void setupAdapter() {
		messages = new ArrayList<>();
		adapter = new SystemMessageAdapter(SystemMessageActivity.this, messages);
		messageList.setAdapter(adapter);

		params = new HashMap<>();
		// type stays the same for every page; only page_no is rewritten later.
		params.put("type", "4");
		params.put("page_no", pageNo + "");
		loadMessages();
	}

	private void loadMessages() {
		HttpUtils.get(ApiUrls.getMessageListUrl(), params, new com.zhy.http.okhttp.a.a<SystemMessageInfo>() {
			@Override public void a(Request request, Exception e) {
				placeholderView.setVisibility(View.VISIBLE);
				// This is the only place the error image is set; a success replaces it with the
				// empty-state icon.
				placeholderView.setImageResource(R.drawable.neterror_placeholder);
				loading = true;
				// The load-more indicator is stopped after failures as well as successes.
				stopRefresh();
			}

			@Override public void a(SystemMessageInfo systemMessageInfo) {
				placeholderView.setImageResource(R.drawable.no_system_message_icon);
				loading = false;
				// A page with fewer than 10 messages is the last one
				if (systemMessageInfo.getData() != null && systemMessageInfo.getData().size() > 0) {
					messages.addAll(systemMessageInfo.getData());
					// A page of 7 messages is added, then load-more is turned off and the footer
					// added; a full page of 10 leaves load-more on, and if the next page comes
					// back empty the else branch ends paging instead.
					if (systemMessageInfo.getData().size() < 10) {
						messageList.setPullLoadEnable(false);
						messageList.addFooterView(emptyFooter);
					}
				} else {
					messageList.setPullLoadEnable(false);
					messageList.addFooterView(emptyFooter);
				}
				adapter.notifyDataSetChanged();
				// Visibility follows the total count, not this page's size, so an empty last page
				// after earlier ones still shows the list.
				if (messages.size() > 0) {
					messageList.setVisibility(View.VISIBLE);
					placeholderView.setVisibility(View.GONE);
				} else {
					messageList.setVisibility(View.GONE);
					placeholderView.setVisibility(View.VISIBLE);
				}
				// Ends the load-more indicator after this response.
				stopRefresh();
			}
		});
	}

	private void stopRefresh() {
		messageList.stopLoadMore();
	}

	private void bindListeners() {
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View view) {
				onBackPressed();
			}
		});
		headerContainer.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View view) {
				// Tapping the header scrolls the list back to the first row.
				messageList.setSelection(0);
			}
		});
		messageList.setIXListViewListener(new XListView.RefreshListener() {
			@Override public void onRefresh() {
			}

			@Override public void onLoadMore() {
				// The shared params map keeps this page number, so a retry from the placeholder
				// asks for the same page: after pages 0 and 1, it stays "2".
				// After a failed load the same page is asked for again.
				if (!loading) {
					pageNo++;
					params.put("page_no", pageNo + "");
				}
				loadMessages();
			}
		});
		placeholderView.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View view) {
				// The tap is ignored unless the last request failed, so the empty-state icon does
				// not trigger a reload.
				if (loading) {
					loadMessages();
				}
			}
		});
	}

	@Override protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart("系统消息页");
	}

	@Override protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd("系统消息页");
	}

	@Override protected void onDestroy() {
		super.onDestroy();
	}
}
