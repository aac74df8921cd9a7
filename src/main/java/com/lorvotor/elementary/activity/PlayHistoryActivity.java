/*
 * Shows the user's play history as a paged, endlessly scrolling list split under two header rows.
 * Each server page is appended to loadedList. After every response, buildHistoryList rebuilds
 * historyList from all loaded rows, inserting the headers by comparing visit weeks with
 * isSameWeek, and HistoryAdapter renders historyList. Loading more bumps pageNo and reuses the
 * shared requestParams map, so page_no must be updated before loadHistory runs. Header rows are
 * ordinary PlayHistory objects with negative series and video ids; that is how the adapter tells
 * them apart and keeps them from being clickable.
 */
package com.lorvotor.elementary.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvotor.elementary.R;
import com.lorvotor.elementary.api.ApiUrls;
import com.lorvotor.elementary.entity.PlayHistory;
import com.lorvotor.elementary.entity.PlayHistoryWrapper;
import com.lorvotor.elementary.utils.DateUtils;
import com.lorvotor.elementary.utils.HttpUtils;
import com.lorvotor.elementary.utils.LogUtils;
import com.lorvotor.elementary.view.XListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.squareup.okhttp.Request;
import com.umeng.analytics.MobclickAgent;
import com.zhy.http.okhttp.a.a;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class PlayHistoryActivity extends AppCompatActivity {
    private Context context;
    private XListView listView;
    private HistoryAdapter adapter;
    /**
     * Holds what the adapter shows: every loaded entry plus the inserted header rows. It is
     * cleared and rebuilt on each successful response.
     */
    private List<PlayHistory> historyList;
    /**
     * Holds all entries received so far, across pages, in server order. It is never cleared, so
     * each later page appends to it.
     */
    private List<PlayHistory> loadedList;

    private View footerView;
    /**
     * Starts at 0, so the first request asks for page_no 0 and the first load-more asks for 1.
     */
    private int pageNo;
    private HashMap<String,String> requestParams;

    private ImageView emptyImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_history);
        context = this;
        historyList = new ArrayList<>();
        loadedList = new ArrayList<>();
        adapter = new HistoryAdapter();
        requestParams = new HashMap<>();
        requestParams.put("page_no",""+pageNo);
        listView = (XListView) findViewById(R.id.lv_play_history_list);
        listView.setPullLoadEnable(true);
        listView.setAutoLoadEnable(true);
        listView.setPullRefreshEnable(true);
        listView.setAdapter(adapter);
        emptyImage = (ImageView) findViewById(R.id.iv_no_data_placeholder);
        // Inflated once here and attached only when the last page is detected.
        footerView = View.inflate(this,R.layout.item_serie_no_article,null);
        ((TextView)footerView.findViewById(R.id.tv_serie_no_article)).setText("没有更多记录了");
        loadHistory();
        setListViewListener();
    }

    private void setListViewListener() {
        listView.setIXListViewListener(new XListView.RefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh only ends the animation; no request is made and the list stays
                // as it is.
                listView.stopRefresh();
            }

            @Override
            public void onLoadMore() {
                // requestParams is shared, so page_no must be rewritten before loadHistory reads
                // it.
                pageNo++;
                requestParams.put("page_no",""+pageNo);
                loadHistory();
            }
        });
    }
    /**
     * 停止加载更多动画
     */
    private void stopListViewRefresh() {
        if (listView != null){
            listView.stopLoadMore();
        }
    }
    public void backup(View view) {
        finish();
    }
    private void loadHistory() {
        HttpUtils.get(ApiUrls.playHistoryUrl(), requestParams, new a<PlayHistoryWrapper>() {
            @Override
            public void a(Request request, Exception e) {
                LogUtils.log("Q_M:","error:--"+e.toString());
                // This override turns the placeholder into a broken-network image that acts as a
                // retry button. It also disables load-more until a later non-empty page turns it
                // back on.
                emptyImage.setImageResource(R.drawable.icon_net_broken);
                emptyImage.setVisibility(View.VISIBLE);
                listView.setPullLoadEnable(false);
                emptyImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        emptyImage.setVisibility(View.GONE);
                        // Retries with the current page_no, so a failed load-more repeats the same
                        // page instead of skipping it.
                        loadHistory();
                    }
                });
            }

            @Override
            public void a(PlayHistoryWrapper response) {
                // The no-history image is set first, so a visible placeholder shows it rather than
                // the network image.
                emptyImage.setImageResource(R.drawable.no_play_history);
                if (response.getData() != null && response.getData().size() > 0){
                    emptyImage.setVisibility(View.GONE);
                    listView.setPullLoadEnable(true);
                } else if (loadedList.isEmpty()) {
                    emptyImage.setVisibility(View.VISIBLE);
                }
                // historyList is rebuilt from all of loadedList, not just the new page, because a
                // newly added page can contain the week boundary and move the earlier header.
                historyList.clear();
                if (response.getData() != null) {
                    loadedList.addAll(response.getData());
                }
                buildHistoryList(loadedList);
                adapter.notifyDataSetChanged();
                if (response.getData() != null && response.getData().size() > 0){
                    // A page with fewer than 10 rows, or an empty page, counts as the last one:
                    // load-more is turned off and the end-of-list footer is added.
                    if (response.getData().size() < 10){
                        listView.setPullLoadEnable(false);
                        listView.addFooterView(footerView);
                    }
                } else {
                    listView.setPullLoadEnable(false);
                    listView.addFooterView(footerView);
                }
                stopListViewRefresh();
            }
        });
    }

    /**
     * Uses the first entry's visit time as the reference week. If that entry is in the current
     * week, the current-week header (cate2, ids -1) comes first. The earlier header (cate3, ids
     * -2) is then inserted before the first entry outside the reference week. Otherwise everything
     * goes under cate3. For example, entries A and B in this week and C from a week earlier give
     * cate2, A, B, cate3, C.
     */
    private void buildHistoryList(List<PlayHistory> list) {
        boolean flag = false;
        // 目前时间
        String rightTIme = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        if (list != null && list.size()>0) {
            String leftTime = list.get(0).getVisit_time();
            PlayHistory cate2 = new PlayHistory();
            cate2.setSerie_name("本周");
            cate2.setSerie_id(-1);
            cate2.setVideo_id(-1);
            cate2.setVisit_time(rightTIme);

            PlayHistory cate3 = new PlayHistory();
            cate3.setSerie_name("更早");
            cate3.setSerie_id(-2);
            cate3.setVideo_id(-2);
            cate3.setVisit_time(rightTIme);
            if (isSameWeek(leftTime,rightTIme)){
                historyList.add(cate2);

                for (int i=0;i< list.size();i++){
                    if (!isSameWeek(leftTime,list.get(i).getVisit_time())){
                        // i indexes the first entry outside the reference week. Entries before i
                        // stay under the current-week header, and entries from i onward follow the
                        // earlier header.
                        historyList.addAll(list.subList(0,i));
                        historyList.add(cate3);
                        historyList.addAll(list.subList(i,list.size()));
                        flag = true;
                        break;
                    }
                }
                // No entry left the reference week, so every entry stays under the current-week
                // header and the earlier header is not added.
                if (!flag){
                    historyList.addAll(list);
                }
            } else {
                historyList.add(cate3);
                historyList.addAll(list);
            }
        }
    }

    /**
     * Both strings must match yyyy-MM-dd HH:mm:ss. WEEK_OF_YEAR follows the default locale's
     * calendar rules. A one-year difference can still count as the same week only when the earlier
     * date is in December and the later one in January. That covers a late-December day and an
     * early-January day that share week 1 of the new year.
     */
    public static boolean isSameWeek(String beginTime, String endTime) {
        //  时间转化
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date beginD = null,endD = null;
        try {
            beginD = df.parse(beginTime);
            endD = df.parse(endTime);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Calendar beginCal = Calendar.getInstance();
        Calendar endCal = Calendar.getInstance();
        beginCal.setTime(beginD);
        endCal.setTime(endD);
        // tag is the begin year minus the end year; any gap larger than one year falls through to
        // false.
        int tag = beginCal.get(Calendar.YEAR) - endCal.get(Calendar.YEAR);
        if (tag == 0) {
            return beginCal.get(Calendar.WEEK_OF_YEAR) == endCal.get(Calendar.WEEK_OF_YEAR);
        }
        else if (tag == 1) {
            if (endCal.get(Calendar.MONTH) == 11 && beginCal.get(Calendar.MONTH) == 0) {
                return beginCal.get(Calendar.WEEK_OF_YEAR) == endCal.get(Calendar.WEEK_OF_YEAR);
            }
        }
        else if (tag == -1) {
            if (beginCal.get(Calendar.MONTH) == 11 && endCal.get(Calendar.MONTH) == 0) {
                return beginCal.get(Calendar.WEEK_OF_YEAR) == endCal.get(Calendar.WEEK_OF_YEAR);
            }
        }
        return false;
    }
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart("播放记录页");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd("播放记录页");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    class HistoryAdapter extends BaseAdapter{
        /**
         * There are two row kinds: 0 for headers and 1 for history entries. ListView recycles
         * views per kind, so a convertView passed for kind 1 was built by the kind-1 branch and
         * carries a HistoryItemHolder.
         */
        private final int viewTypeCount = 2;
        @Override
        public int getCount() {
            return historyList.size();
        }

        @Override
        public Object getItem(int position) {
            return historyList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final PlayHistory item = historyList.get(position);
            int type = getItemViewType(position);
            HistoryItemHolder holder = null;
            switch (type){
                case 0:
                    // Header rows ignore convertView and inflate a fresh view every time.
                    convertView = View.inflate(context, R.layout.item_history_cate,null);
                    ((TextView)convertView.findViewById(R.id.tv_cate_name)).setText(item.getSerie_name());
                    break;
                case 1:
                    if (convertView == null){
                        holder = new HistoryItemHolder();
                        convertView = View.inflate(context,R.layout.item_history,null);
                        holder.cover = (ImageView) convertView.findViewById(R.id.iv_serie_cover);
                        holder.titleView = (TextView) convertView.findViewById(R.id.tv_video_title);
                        holder.lastTimeView = (TextView) convertView.findViewById(R.id.tv_last_time_point);
                        holder.serieTitleView = (TextView) convertView.findViewById(R.id.tv_serie_title);
                        convertView.setTag(holder);
                    } else {
                        holder = (HistoryItemHolder) convertView.getTag();
                    }
                    holder.titleView.setText(item.getVideo_title());
                    // The stored point is divided by 1000 before formatting, so 95000 becomes 95.
                    holder.lastTimeView.setText("上次播放到 "+ DateUtils.formatMinutesSeconds(item.getLast_time_point() / 1000));
                    // The cover view is tagged with this row's URL. When a load finishes, the
                    // bitmap is applied only if the tag still matches, so a recycled row never
                    // shows an image requested for an earlier entry.
                    holder.cover.setTag(item.getCover());
                    holder.serieTitleView.setText(item.getSerie_name() + " 第" + item.getEpisode() + "集");
                    final HistoryItemHolder finalHolder = holder;
                    ImageLoader.getInstance().loadImage(item.getCover(), new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            if (imageUri.equals(finalHolder.cover.getTag())) {
                                finalHolder.cover.setImageBitmap(loadedImage);
                            }
                        }
                    });
                    break;
            }
            // Header rows open nothing.
            if (type == 1) convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context,MediaPlayerActivity.class);
                    intent.putExtra("serie_id",item.getSerie_id());
                    intent.putExtra("video_id",item.getVideo_id());
                    // Passes the stored point undivided, unlike the value shown in the row.
                    intent.putExtra("video_point",item.getLast_time_point());
                    intent.putExtra("play_type",true);
                    context.startActivity(intent);
                }
            });
            return convertView;
        }

        @Override
        public int getViewTypeCount() {
            return viewTypeCount;
        }

        @Override
        public int getItemViewType(int position) {
            // A row counts as a header only when both ids are negative, matching the -1 and -2
            // that buildHistoryList sets.
            if (historyList.get(position).getVideo_id() < 0 && historyList.get(position).getSerie_id()<0){
                return 0;
            } else {
                return 1;
            }
        }
    }
    /**
     * Keeps a row's child views in the row's tag, so recycled rows skip findViewById.
     */
    static class HistoryItemHolder {
        ImageView cover;
        TextView titleView;
        TextView lastTimeView;
        TextView serieTitleView;
    }
}
