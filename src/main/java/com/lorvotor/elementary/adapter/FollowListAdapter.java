/*
 * Lists followed series. Each row shows the serie title and its update_to text, plus a nested
 * AdapterableLinearLayout of up to two preview videos. Those videos are fetched from the database
 * on the application thread pool by ModelQueryTask. Rows are recycled through a tagged
 * FollowItemHolder whose boundSerie lets late query results detect that the row has since been
 * rebound. The header and footer areas both open NewFeedFlowActivity for the row's serie. The
 * context is held weakly, and the series list is mutated in place by clear and replaceSeries.
 */
package com.lorvotor.elementary.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.activeandroid.query.Select;
import com.lorvotor.elementary.R;
import com.lorvotor.elementary.activity.Application;
import com.lorvotor.elementary.activity.NewFeedFlowActivity;
import com.lorvotor.elementary.db.ModelQueryTask;
import com.lorvotor.elementary.model.Serie;
import com.lorvotor.elementary.model.Video;
import com.lorvotor.elementary.utils.task.ResultCallback;
import com.lorvotor.elementary.viewitems.AdapterableLinearLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class FollowListAdapter extends BaseAdapter {
    /**
     * Held weakly so the adapter does not keep the context alive; getContext then yields null once
     * it has been collected.
     */
    private WeakReference<Context> contextRef;
    private List<Serie> series;


    @Override
    public Object getItem(int position) {
        return getSerie(position);
    }

    public FollowListAdapter(Context context, List<Serie> series) {
        this.contextRef = new WeakReference<Context>(context);
        // A null list becomes an empty ArrayList, so clear and replaceSeries can always mutate it.
        // A caller's list is kept by reference, so the caller and the adapter share it.
        this.series = series == null ? new ArrayList<Serie>() : series;
    }

    private Context getContext() {
        // Null when the reference was never set or the context has been collected.
        return contextRef == null ? null : contextRef.get() == null ? null : contextRef.get();
    }

    @Override
    public int getCount() {
        return series == null ? 0 : series.size();
    }

    public Serie getSerie(int position) {
        // A null entry comes back as a new empty Serie, so an in-range position never yields null;
        // an out-of-range position still throws from the list.
        return series.get(position) == null ? new Serie() : series.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        FollowItemHolder holder = null;
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.adapter_followlist, null);
            holder = new FollowItemHolder();
            holder.headAnchor = convertView.findViewById(R.id.adapter_followlist_head_anchor);
            // serieTitle is searched within headAnchor and updateTo within footAnchor, so the
            // layout must nest those ids under their anchors.
            holder.serieTitle = (TextView) holder.headAnchor.findViewById(R.id.adapter_followlist_serie_title);
            holder.videoList = (AdapterableLinearLayout) convertView.findViewById(R.id.adapter_followlist_list_area);
            holder.footAnchor = convertView.findViewById(R.id.adapter_followlist_foot_anchor);
            holder.updateTo = (TextView) holder.footAnchor.findViewById(R.id.adapter_followlist_update_to);
            convertView.setTag(holder);
        } else {
            holder = (FollowItemHolder) convertView.getTag();
        }

        if (getSerie(position) != null) {
            holder.serieTitle.setText(getSerie(position).title);
            holder.updateTo.setText(getSerie(position).update_to);

            // Records which serie this row, possibly recycled, now shows. The callbacks compare it
            // by identity: if a row started a query for serie A and was rebound to B before the
            // result arrived, boundSerie is B and A's videos are dropped.
            holder.boundSerie = getSerie(position);
            final Serie boundSerie = holder.boundSerie;

            // Load whichever of the two preview videos the serie references
            if (getSerie(position).video_one != null && getSerie(position).video_two != null) {
                final FollowItemHolder holderRef = holder;
                new ModelQueryTask<>(getContext(), new ResultCallback<List<Video>>() {
                    @Override
                    public void onResult(List<Video> models) {
                        if (models != null && holderRef.boundSerie == boundSerie) {
                            holderRef.videoList.setVerticalDividerViewRes(R.layout.component_vertical_divider_20);
                            // The nested adapter takes contextRef.get() at callback time, not the
                            // context captured when the query began.
                            holderRef.videoList.setAdapter(new VideoFollowAdapter(contextRef.get(), models));
                        }
                    }
                }).executeOnExecutor(Application.getInstance().getThreadPool(),
                        new Select().from(Video.class).where("_id in(" + getSerie(position).video_one.id + "," + getSerie(position).video_two.id + ")"));

            } else if (getSerie(position).video_one != null && getSerie(position).video_two == null) {
                final FollowItemHolder holderRef = holder;
                new ModelQueryTask<>(getContext(), new ResultCallback<List<Video>>() {
                    @Override
                    public void onResult(List<Video> models) {
                        if (models != null && holderRef.boundSerie == boundSerie) {
                            holderRef.videoList.setVerticalDividerViewRes(R.layout.component_vertical_divider_20);
                            holderRef.videoList.setAdapter(new VideoFollowAdapter(contextRef.get(), models));
                        }
                    }
                }).executeOnExecutor(Application.getInstance().getThreadPool(),
                        new Select().from(Video.class).where("_id in(" + getSerie(position).video_one.id + ")"));
            } else if (getSerie(position).video_one == null && getSerie(position).video_two != null) {
                final FollowItemHolder holderRef = holder;
                new ModelQueryTask<>(getContext(), new ResultCallback<List<Video>>() {
                    @Override
                    public void onResult(List<Video> models) {
                        if (models != null && holderRef.boundSerie == boundSerie) {
                            holderRef.videoList.setVerticalDividerViewRes(R.layout.component_vertical_divider_20);
                            holderRef.videoList.setAdapter(new VideoFollowAdapter(contextRef.get(), models));
                        }
                    }
                }).executeOnExecutor(Application.getInstance().getThreadPool(),
                        new Select().from(Video.class).where("_id in(" + getSerie(position).video_two.id + ")"));
            } else {
                // With neither video, an empty adapter clears any videos left from the serie this
                // recycled row showed before.
                holder.videoList.setAdapter(new VideoFollowAdapter(getContext(), new ArrayList<Video>()));
            }

            // The header and footer start the same intent, with the serie as a Parcelable under
            // KEY_4_SERIE inside BUNDLE_WITH_SERIE_ONLY. getSerie(position) is read at click time,
            // so it reflects the list as it is then.
            holder.headAnchor.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(contextRef.get(), NewFeedFlowActivity.class);
                    Bundle args = new Bundle();
                    args.putParcelable("KEY_4_SERIE", getSerie(position));
                    intent.putExtra("BUNDLE_WITH_SERIE_ONLY", args);
                    contextRef.get().startActivity(intent);
                }
            });

            holder.footAnchor.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(contextRef.get(), NewFeedFlowActivity.class);
                    Bundle args = new Bundle();
                    args.putParcelable("KEY_4_SERIE", getSerie(position));
                    intent.putExtra("BUNDLE_WITH_SERIE_ONLY", args);
                    contextRef.get().startActivity(intent);
                }
            });
        }
        return convertView;
    }

    public void clear() {
        // Empties the shared list in place and notifies observers, so the attached list view
        // redraws with no rows.
        series.clear();
        notifyDataSetChanged();
    }

    public void replaceSeries(List<Serie> replacement) {
        // Swaps the contents but keeps the same list object, which stays shared with the
        // constructor's caller. A null replacement makes addAll throw after the list has already
        // been cleared.
        series.clear();
        series.addAll(replacement);
        notifyDataSetChanged();
    }

    /**
     * Row views cached in the row's tag, plus boundSerie for the stale-result check.
     */
    public class FollowItemHolder {
        public AdapterableLinearLayout videoList;
        public Serie boundSerie;

        public TextView serieTitle;
        public View headAnchor;
        public View footAnchor;
        public TextView updateTo;
    }

}
