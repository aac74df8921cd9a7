/*
 * Shows a paged list of message-list entries requested with type "1", appending each new page as
 * the user scrolls to the bottom. onCreate finds the views, then initData binds an adapter to the
 * shared quoteItems list and requests page 0, and only then attaches listeners. Each successful
 * response appends to quoteItems, and a short or empty page turns off further loading and adds a
 * "no more messages" footer. The loadFailed flag is set by the failure override and cleared on
 * success. It decides whether onLoadMore moves to the next page and whether tapping the
 * placeholder retries.
 */
package com.lorvotor.elementary.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvotor.elementary.R;
import com.lorvotor.elementary.adapter.QuoteAdapter;
import com.lorvotor.elementary.api.ApiUrls;
import com.lorvotor.elementary.entity.QuoteMeInfo;
import com.lorvotor.elementary.utils.HttpUtils;
import com.lorvotor.elementary.view.XListView;
import com.squareup.okhttp.Request;
import com.umeng.analytics.MobclickAgent;
import com.zhy.http.okhttp.a.a;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 引用我的
 *
 */
public class QuoteMeActivity extends AppCompatActivity {

    private ImageView backButton;
    private RelativeLayout headerContainer;
    private ImageView placeholderView;
    private XListView quoteList;

    /**
     * Backing list owned by the adapter; responses append to it in place, so notifyDataSetChanged
     * is enough to show them.
     */
    private List<QuoteMeInfo.QuoteMeEntity> quoteItems;
    private QuoteAdapter quoteAdapter;
    /**
     * One map reused for every request; after initData only page_no changes.
     */
    private HashMap<String, String> requestParams;
    /**
     * Starts at 0 by default, so the first request sends page_no "0".
     */
    private int pageNo;
    private View footerView;

    private boolean loadFailed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quote_me);
        // initViews must come first because initData sets the adapter on quoteList and
        // setListeners uses the views it finds.
        initViews();
        initData();
        setListeners();
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.iv_quote_me_back);
        headerContainer = (RelativeLayout) findViewById(R.id.rl_header_container);
        quoteList = (XListView) findViewById(R.id.lv_quote_list);
        // The list only grows from the bottom; onRefresh below is empty.
        quoteList.setPullRefreshEnable(false);
        quoteList.setPullLoadEnable(true);
        quoteList.setAutoLoadEnable(true);
        placeholderView = (ImageView) findViewById(R.id.iv_quote_me_placeholder);

        // Inflated once and reused as the end-of-list footer when paging stops.
        footerView = View.inflate(this, R.layout.item_serie_no_article, null);
        ((TextView) footerView.findViewById(R.id.tv_serie_no_article)).setText("没有更多消息了");
    }

    private void initData() {
        quoteItems = new ArrayList<>();
        quoteAdapter = new QuoteAdapter(this, quoteItems);
        quoteList.setAdapter(quoteAdapter);

        requestParams = new HashMap<>();
        requestParams.put("type", "1");
        requestParams.put("page_no", pageNo + "");
        loadQuotes();
    }

    private void loadQuotes() {
        //type:1 引用我的，2:回复我的
        HttpUtils.get(ApiUrls.getMessageListUrl(), requestParams, new a<QuoteMeInfo>() {

            @Override
            public void a(Request request, Exception e) {
                // Keeps whatever items are already loaded and just shows the network-error image
                // over them.
                placeholderView.setVisibility(View.VISIBLE);
                placeholderView.setImageResource(R.drawable.neterror_placeholder);
                loadFailed = true;
                finishLoading();
            }

            @Override
            public void a(QuoteMeInfo response) {
                // Switches the image to the empty-state icon; whether it is visible is decided
                // after the items are merged.
                placeholderView.setImageResource(R.drawable.no_quote_me_icon);
                loadFailed = false;
                if(response.getData() != null && response.getData().size() > 0){
                    quoteItems.addAll(response.getData());
                    // Fewer than 10 items is treated as the last page: 7 items stops paging and
                    // adds the footer, while exactly 10 keeps it open.
                    if(response.getData().size() < 10){
                        quoteList.setPullLoadEnable(false);
                        quoteList.addFooterView(footerView);
                    }
                }else{
                    quoteList.setPullLoadEnable(false);
                    quoteList.addFooterView(footerView);
                }
                quoteAdapter.notifyDataSetChanged();
                // Visibility depends on the accumulated list, not this page, so an empty page 1
                // after 10 items on page 0 still shows the list.
                if(quoteItems.size() > 0){
                    quoteList.setVisibility(View.VISIBLE);
                    placeholderView.setVisibility(View.GONE);
                } else {
                    quoteList.setVisibility(View.GONE);
                    placeholderView.setVisibility(View.VISIBLE);
                }
                finishLoading();
            }

        });
    }

    /**
     * Runs after both outcomes so the load-more indicator stops; the null check covers a call
     * before initViews.
     */
    private void finishLoading() {
        if (quoteList != null) {
            quoteList.stopLoadMore();
        }
    }

    private void setListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        headerContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the header scrolls back to the first row.
                quoteList.setSelection(0);
            }
        });
        quoteList.setIXListViewListener(new XListView.RefreshListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                // Increments before storing, so after page 0 the next call asks for page 1; type
                // stays in the reused map.
                // After a failed load the same page is asked for again.
                if (!loadFailed) {
                    pageNo++;
                    requestParams.put("page_no", pageNo + "");
                }
                loadQuotes();
            }
        });
        placeholderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retries only after a failure and reuses the current page_no; while the
                // empty-state icon is shown the tap does nothing.
                if (loadFailed) {
                    loadQuotes();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // The label matches onPageEnd in onPause so each visit is counted as one page view.
        MobclickAgent.onPageStart("引用我的页");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd("引用我的页");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
