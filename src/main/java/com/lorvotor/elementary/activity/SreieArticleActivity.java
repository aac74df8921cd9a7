/*
 * Lists the articles of one series by sending the series id from the intent as "id" in a GET
 * request; the response data becomes the ListView's adapter. A network-error image is shown on
 * failure and hidden on success, and tapping it runs loadData again.
 */
package com.lorvotor.elementary.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.lorvotor.elementary.R;
import com.lorvotor.elementary.api.ApiUrls;
import com.lorvotor.elementary.adapter.SerieArticleAdapter;
import com.lorvotor.elementary.entity.SerieArticleInfo;
import com.lorvotor.elementary.utils.HttpUtils;
import com.squareup.okhttp.Request;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class SreieArticleActivity extends AppCompatActivity {
	private ImageView backButton, netErrorView;
	private ListView articleList;
	private int serieId;
	private SerieArticleAdapter adapter;

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sreie_article);
		initViews();
		loadData();
		bindListeners();
	}

	private void initViews() {
		articleList = (ListView) findViewById(R.id.lv_serie_article_list);
		backButton = (ImageView) findViewById(R.id.iv_serie_detail_back);
		netErrorView = (ImageView) findViewById(R.id.iv_serie_article_net_error);
	}

	private void loadData() {
		// Defaults to 0 when the extra is missing; SerieDetailActivity passes the id under this
		// key.
		serieId = getIntent().getIntExtra("serie_id", 0);

		HashMap<String, String> params = new HashMap<>();
		params.put("id", serieId + "");
		// Each call, retries included, builds a fresh params map and, on success, a fresh adapter.
		HttpUtils.get(ApiUrls.getSerieArticlesUrl(), params, new com.zhy.http.okhttp.a.a<SerieArticleInfo>() {

			@Override public void a(Request request, Exception e) {
				// Only the error image changes here; any adapter set by an earlier success stays
				// attached.
				netErrorView.setVisibility(View.VISIBLE);
			}

			@Override public void a(SerieArticleInfo serieArticleInfo) {
				// Hiding the image again lets a successful retry clear the error state.
				netErrorView.setVisibility(View.GONE);
				adapter = new SerieArticleAdapter(SreieArticleActivity.this, serieArticleInfo.getData());
				articleList.setAdapter(adapter);
			}
		});
	}

	private void bindListeners() {
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View view) {
				onBackPressed();
			}
		});

		// Tapping the error image retries the request
		netErrorView.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View view) {
				loadData();
			}
		});
	}

	@Override protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart("系列文章页");
	}

	@Override protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd("系列文章页");
	}

	@Override protected void onDestroy() {
		super.onDestroy();
	}
}
