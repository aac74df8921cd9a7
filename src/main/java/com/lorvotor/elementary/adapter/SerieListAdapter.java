/*
 * Shows a list of series as cover rows. Tapping a cover opens FeedFlowActivity, and a long press
 * reveals a curtain with cancel and follow buttons. Cancel hides the curtain and, when the network
 * is up, sends a delete for the matching local Follow record through the Application's HTTP
 * client; that record is removed locally once the response body reports success. All taps share
 * one lastClickTime, so a tap on any row or button within a second of the previous accepted tap is
 * dropped. The adapter keeps its own copy of the series list, and clearSeries and setSeries change
 * that copy.
 */
package com.lorvotor.elementary.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.lorvotor.elementary.R;
import com.lorvotor.elementary.activity.Application;
import com.lorvotor.elementary.activity.FeedFlowActivity;
import com.lorvotor.elementary.api.ApiUrls;
import com.lorvotor.elementary.model.Follow;
import com.lorvotor.elementary.model.Serie;
import com.lorvotor.elementary.utils.LogUtils;
import com.lorvotor.elementary.utils.net.NetworkUtils;
import com.lorvotor.elementary.viewitems.TopAlignedTextView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class SerieListAdapter extends BaseAdapter {

    private Context context;
    private List<Serie> series;
    // Used to ignore clicks that follow the previous one within a second.
    private long lastClickTime;

    public SerieListAdapter(Context context, List<Serie> series) {
        this.context = context;
        // The incoming list is copied, so later changes by the caller don't reach the adapter
        // until setSeries is called.
        this.series = series == null ? new ArrayList<Serie>() : new ArrayList<Serie>(series);
    }

    @Override
    public int getCount() {
        return series.size();
    }

    @Override
    public Object getItem(int position) {
        // A position past the end gives null, which getView turns into a null row.
        if (position >= series.size()) return null;
        return series.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // A new row and holder are made on each call and convertView is never reused, so each
        // row's listeners capture only that row's views and item.
        View rowView;
        final Serie item = (Serie) getItem(position);
        if (item != null) {

            final SerieListViewHolder holder = new SerieListViewHolder();
            rowView = View.inflate(context, R.layout.adapter_mainlist, null);
            holder.cover = (RoundedImageView) rowView.findViewById(R.id.adapter_mainlist_cover);
            holder.coverAnchor = rowView.findViewById(R.id.adapter_mainlist_cover_anchor);
            // The cover is shown at 600 only when cover_16x6 is present; otherwise only a debug
            // line is logged.
            if (item.cover_16x6 != null)
                item.cover_16x6.show(600,holder.cover);
            else
                LogUtils.debug("MainListAdapter","item.cover_16x6 == null   item_id = " + item.id);
            holder.unwatchCount = (TextView) rowView.findViewById(R.id.adapter_mainlist_unwatch_count);
            holder.updateTo = (TopAlignedTextView) rowView.findViewById(R.id.adapter_mainlist_update_to);
            holder.curtain = rowView.findViewById(R.id.adapter_mainlist_curtain);
            holder.cancelButton = (TextView) rowView.findViewById(R.id.adapter_mainlist_cancel);
            holder.followButton = (TextView) rowView.findViewById(R.id.adapter_mainlist_follow);
            // The unwatched count is a fixed text, not read from the item.
            holder.unwatchCount.setText("4集未看");
            holder.updateTo.setText(item.update_to);
            holder.coverAnchor.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // lastClickTime is shared by all rows and buttons. After an accepted tap at
                    // 5000 ms elapsed, a tap at 5600 is ignored (600 < 1000) and one at 6200 goes
                    // through.
                    if (SystemClock.elapsedRealtime() - lastClickTime < 1000) return;
                    lastClickTime = SystemClock.elapsedRealtime();
                    Intent intent = new Intent("com.lorvotor.elementary.activity.FeedFlowActivity");
                    intent.setClass(context, FeedFlowActivity.class);
                    Bundle b = new Bundle();

                    // The Serie goes into a Bundle under KEY_4_SERIE, and that Bundle is itself
                    // the intent extra BUNDLE_WITH_SERIE_ONLY, so a reader must unwrap both keys.
                    b.putParcelable("KEY_4_SERIE", item);

                    intent.putExtra("BUNDLE_WITH_SERIE_ONLY", b);
                    context.startActivity(intent);
                }
            });
            holder.coverAnchor.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {

                    // A long press shows the curtain over the cover and disables the anchor, so
                    // taps can't open the feed until cancel or follow closes the curtain.
                    // Returning true consumes the press.
                    holder.curtain.setVisibility(View.VISIBLE);
                    holder.curtain.bringToFront();
                    holder.coverAnchor.setEnabled(false);

                    return true;
                }
            });

            holder.cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This is requested before the debounce check, so the parent is kept from
                    // intercepting the touch even when the tap is then ignored.
                    holder.followButton.getParent().requestDisallowInterceptTouchEvent(true);
                    if (SystemClock.elapsedRealtime() - lastClickTime < 1000) return;
                    lastClickTime = SystemClock.elapsedRealtime();
                    // The curtain closes at once. cancelFollow's outcome arrives later and only
                    // shows a toast, so the row stays in this list either way.
                    holder.curtain.setVisibility(View.GONE);
                    cancelFollow(item.id);
                    holder.coverAnchor.setEnabled(true);
                }
            });

            // Follow only closes the curtain and re-enables the cover; it sends no request.
            holder.followButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    holder.followButton.getParent().requestDisallowInterceptTouchEvent(true);
                    if (SystemClock.elapsedRealtime() - lastClickTime < 1000) return;
                    lastClickTime = SystemClock.elapsedRealtime();
                    holder.curtain.setVisibility(View.GONE);
                    holder.coverAnchor.setEnabled(true);
                }
            });
        } else {
            // Logs a method name taken from the current stack trace, then returns a null row.
            LogUtils.debug("MainListAdapter", Thread.currentThread().getStackTrace()[2].getMethodName() + "return null");
            rowView = null;
        }
        return rowView;
    }

    /**
     * Without a network, only a toast is shown. The local Follow row for this serie supplies the
     * server id, and if no such row exists nothing is sent.
     */
    private void cancelFollow(int serieId) {
        if (NetworkUtils.isNetworkAvailable(context)) {
            final Follow follow = new Select().from(Follow.class).where("followable_type = ?", "Serie").where("followable_id = ?", serieId).executeSingle();
            if (follow != null) {
                Application.getInstance().delete(ApiUrls.followsUrl(String.valueOf(follow.id), Application.getInstance().getSession().access_token), new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        String s = new String(responseBody);
                        LogUtils.debug("MainListAdapter", s);
                        // Success is judged by the text "success" appearing in the body, not by
                        // statusCode. Only then is the local Follow row deleted and the toast
                        // shown.
                        if (s.contains("success")) {
                            new Delete().from(Follow.class).where("_id = ?", follow.id).execute();
                            Toast.makeText(context, "已滚粗列表", Toast.LENGTH_SHORT).show();
                        } else {
                            LogUtils.debug("MainListAdapter", "del_follow failure");
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        LogUtils.debug("MainListAdapter", "del_follow failure");
                        Toast.makeText(context, "取消关注失败", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        } else {
            Toast.makeText(context, R.string.no_available_network, Toast.LENGTH_SHORT).show();
        }
    }

    public void clearSeries() {
        series.clear();
        this.notifyDataSetChanged();
    }

    /**
     * Replaces the contents of the adapter's own copy while keeping the same list instance.
     */
    public void setSeries(List<Serie> series) {
        this.series.clear();
        this.series.addAll(series);
        this.notifyDataSetChanged();
    }

    public class SerieListViewHolder {
        public RoundedImageView cover;
        public TextView unwatchCount;
        public TopAlignedTextView updateTo;
        public View coverAnchor;
        public View curtain;
        public TextView cancelButton;
        public TextView followButton;
    }
}
