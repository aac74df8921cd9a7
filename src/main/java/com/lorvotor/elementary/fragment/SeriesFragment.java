/*
 * Shows a paged list of series that supports pull-to-refresh. initData requests page 0, load-more
 * asks for the next page, and a refresh clears the list and starts again at page 0. The shared
 * params map carries the current pageNo as page_no and is what each request sends. Each handled
 * response posts a handler message one second later. That message stops the refresh and load-more
 * states, stamps the refresh time, stops the loading animation and fetches a random hint text; a
 * failure also shows a toast. An empty page adds a "no more series" footer and turns off load-more
 * until the next refresh.
 */
package com.lorvotor.elementary.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvotor.elementary.R;
import com.lorvotor.elementary.adapter.SeriesAdapter;
import com.lorvotor.elementary.api.ApiUrls;
import com.lorvotor.elementary.api.SocialApiUrls;
import com.lorvotor.elementary.callback.RefreshCallback;
import com.lorvotor.elementary.entity.HintHeaderText;
import com.lorvotor.elementary.entity.SeriesInfos;
import com.lorvotor.elementary.utils.DateUtils;
import com.lorvotor.elementary.utils.HttpUtils;
import com.lorvotor.elementary.view.XListView;
import com.lorvotor.elementary.view.loadingball.NewtonCradleLoading;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Request;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

/**
 * 更多系列的页面
 */
public class SeriesFragment extends Fragment {

    private XListView listView;
    // 加载动画
    private NewtonCradleLoading loadingView;
    // 提示文字（下拉刷新的时候提示要展示的）
    private TextView refreshMsg;
    /**
     * Query parameters sent by every series request. page_no is rewritten each time pageNo
     * changes, so the two stay in step.
     */
    private HashMap<String, String> params;

    private SeriesInfos seriesInfos;

    private List<SeriesInfos.SerieEntity> seriesList;

    private SeriesAdapter adapter;
    /**
     * Zero-based page index. Load-more increments it, refresh resets it, and a failed request
     * steps it back.
     */
    private int pageNo = 0;

    private View rootView;
    private RefreshCallback refreshListener;
    // 空的view，列表滑动到底部（已经加载完了全部的数据）时，显示“没有更多的系列”
    private View emptyView;

    /**
     * Message 1 follows a successful response and message 2 a failed one, both posted with a
     * one-second delay. Both end the refresh state; message 2 shows its toast only while the
     * fragment still has a context.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    finishRefresh();
                    break;

                case 2:
                    finishRefresh();
                    if (getContext() != null) {
                        Toast.makeText(getContext(), "网络数据加载失败！", Toast.LENGTH_SHORT).show();
                    }
                    break;

                default:
                    break;
            }
        }
    };


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_series, container, false);
        // initViews must run first, since initData binds the adapter to listView and starts the
        // first request; setListeners then hooks up the pull actions.
        initViews();
        initData();
        setListeners();
        return rootView;
    }

    private void initViews() {
        listView = (XListView) rootView.findViewById(R.id.xlv_serie_fragment);
        listView.setAutoLoadEnable(true);
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);

        // Inflated once and added as a footer only when a page comes back empty.
        emptyView = View.inflate(getContext(), R.layout.item_serie_no_article, null);
        TextView noArticle = (TextView) emptyView.findViewById(R.id.tv_serie_no_article);
        noArticle.setText("没有更多的系列啦");

        loadingView = (NewtonCradleLoading) rootView.findViewById(R.id.newton_loading);
        refreshMsg = (TextView) rootView.findViewById(R.id.tv_refresh_msg);
    }

    private void initData() {
        seriesList = new ArrayList<>();
        adapter = new SeriesAdapter(getContext(), seriesList);
        listView.setAdapter(adapter);
        params = new HashMap<>();
        params.put("page_no", pageNo + "");
        requestSeries();
    }

    /**
     * 发网络请求，加载当前页的系列数据
     */
    private void requestSeries() {
        HttpUtils.get(SocialApiUrls.seriesUrl, params, new com.zhy.http.okhttp.a.a<String>() {
            @Override
            public void a(Request request, Exception e) {
                // Stepping back lets the next load-more ask for the same page again. A failed load
                // of page 3 returns pageNo to 2, so the next increment requests 3. Page 0 is never
                // decremented.
                if (pageNo > 0) {
                    pageNo--;
                    params.put("page_no", pageNo + "");
                }
                handler.sendEmptyMessageDelayed(2, 1000);
            }

            @Override
            public void a(String s) {
                if (s != null) {
                    parseSeries(s);
                    handler.sendEmptyMessageDelayed(1, 1000);
                }
            }
        });
    }

    private void parseSeries(String s) {
        seriesInfos = new Gson().fromJson(s, new TypeToken<SeriesInfos>() {
        }.getType());
        // An empty or missing data list marks the end of the series. The footer is shown and
        // load-more is disabled, and onRefresh undoes both.
        if (seriesInfos.getData() != null && seriesInfos.getData().size() > 0) {
            seriesList.addAll(seriesInfos.getData());
            adapter.notifyDataSetChanged();
        } else {
            listView.addFooterView(emptyView);
            listView.setPullLoadEnable(false);
        }
    }

    // 加载完成后结束加载动作并：1.设置加载成功的时间 2.隐藏掉加载动画 3.随机显示刷新文案
    private void finishRefresh() {
        if (listView != null) {
            listView.stopRefresh();
            listView.stopLoadMore();

            // Stamps the refresh time as month-day hour:minute.
            listView.setRefreshTime(DateUtils.format(new Date(), "MM-dd HH:mm"));

            loadingView.stopLoading();
            // 加载完成后随机修改显示的文案
            HttpUtils.get(ApiUrls.getHintTextUrl(), null, new com.zhy.http.okhttp.a.a<HintHeaderText>() {
                @Override
                public void a(Request request, Exception e) {

                }

                @Override
                public void a(HintHeaderText hintHeaderText) {
                    // nextInt(size) picks an index from 0 to size - 1, so any hint in the list can
                    // be chosen.
                    if (hintHeaderText.getData() != null && hintHeaderText.getData().size() > 0) {
                        Random random = new Random();
                        refreshMsg.setText(hintHeaderText.getData().get(random.nextInt(hintHeaderText.getData().size())).getMsg());
                    }
                }
            });
        }
    }

    private void setListeners() {
        // 列表的下拉刷新和加载更多的监听
        listView.setIXListViewListener(new XListView.RefreshListener() {
            @Override
            public void onRefresh() {
                // The page is reset before the request so page_no is 0. The list is cleared so the
                // new page replaces the old rows, and load-more is re-enabled and the footer
                // removed because a previous empty page may have set them.
                pageNo = 0;
                params.put("page_no", pageNo + "");
                seriesList.clear();
                adapter.notifyDataSetChanged();
                listView.setPullLoadEnable(true);
                loadingView.startLoading();
                requestSeries();
                // Called without a null check, so setRefreshListener must be called before the
                // user can pull to refresh.
                refreshListener.onRefresh();
                listView.removeFooterView(emptyView);
            }

            @Override
            public void onLoadMore() {
                // Advances to the next page. The new rows are appended after the existing ones in
                // parseSeries.
                pageNo++;
                params.put("page_no", pageNo + "");
                requestSeries();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("更多系列页");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("更多系列页");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void setRefreshListener(RefreshCallback refreshListener) {
        this.refreshListener = refreshListener;
    }
}
