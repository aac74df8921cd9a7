/*
 * Fetches clue entries from the personal-clue endpoint once the view is created and shows them in
 * a ListView through an inner adapter that reads the fragment's shared clues list. The request
 * callback fills that list and toggles a placeholder image, which serves either as a network-error
 * retry button or as an empty-list marker. Each row shows series, video and clue titles, plus
 * either a quote count or an audit-status label. Tapping a row opens MediaPlayerActivity at the
 * clue's start point, and page start and end are reported to MobclickAgent in onResume and
 * onPause.
 */
package com.lorvotor.elementary.fragment;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvotor.elementary.R;
import com.lorvotor.elementary.api.ApiUrls;
import com.lorvotor.elementary.activity.MediaPlayerActivity;
import com.lorvotor.elementary.entity.PersonalClueModel;
import com.lorvotor.elementary.utils.HttpUtils;
import com.squareup.okhttp.Request;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class PersonalClueFragment extends Fragment {
    private ListView listView;
    private ImageView noDataImage;
    /**
     * Backing list shared by the request callback, which appends to it, and by ClueAdapter, which
     * reads it.
     */
    private List<PersonalClueModel.PersonalClueEntity> clues;
    private ClueAdapter adapter;
    /**
     * Set from getActivity() in onCreateView and used later to inflate row layouts.
     */
    private Context context;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        context = getActivity();
        View view = inflater.inflate(R.layout.fragment_personal_clue, container, false);

        listView = (ListView) view.findViewById(R.id.lv_personal_clue_list);
        noDataImage = (ImageView) view.findViewById(R.id.iv_no_data_placeholder);
        // The list and adapter must exist before loadClues runs, because the response callback
        // appends to clues and then notifies adapter.
        clues = new ArrayList<>();
        adapter = new ClueAdapter();
        listView.setAdapter(adapter);
        loadClues();
        return view;
    }

    /**
     * Issues a GET with no parameters, and the result arrives through one of the two overrides
     * below; after a failure, the placeholder's click listener calls this method again.
     */
    private void loadClues() {
        HttpUtils.get(ApiUrls.getPersonalClueUrl(), null, new com.zhy.http.okhttp.a.a<PersonalClueModel>() {
            // Exception overload: it turns the placeholder into a broken-network icon, and tapping
            // the icon hides it and sends the request again.
            @Override
            public void a(Request request, Exception e) {
                noDataImage.setVisibility(View.VISIBLE);
                noDataImage.setImageResource(R.drawable.icon_net_broken);
                noDataImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        noDataImage.setVisibility(View.GONE);
                        loadClues();
                    }
                });
            }

            // Response overload: it hides the placeholder, then switches its image to the no-clue
            // picture, so that if it is shown later it marks an empty list rather than a network
            // error.
            @Override
            public void a(PersonalClueModel personalClueModel) {
                noDataImage.setVisibility(View.GONE);
                noDataImage.setImageResource(R.drawable.no_clue);
                // Entries are appended, not replaced, and notifying the adapter afterwards makes
                // the ListView query getCount again and redraw.
                clues.addAll(personalClueModel.getData());
                adapter.notifyDataSetChanged();
                // The placeholder is shown only when the list is still empty, so an empty data
                // array leaves size 0 and makes it visible.
                if (clues.size() > 0) {
                    noDataImage.setVisibility(View.GONE);
                } else {
                    noDataImage.setVisibility(View.VISIBLE);
                }
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("个人推理页");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("个人推理页");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Adapter over the fragment's clues list, in which item ids are simply positions.
     */
    private class ClueAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return clues.size();
        }

        @Override
        public Object getItem(int position) {
            return clues.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses a recycled row when one is passed in: child views are looked up only when a row
         * is first inflated and are then kept in a ClueViewHolder stored as the view's tag.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            PersonalClueModel.PersonalClueEntity clue = clues.get(position);
            ClueViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ClueViewHolder();
                convertView = View.inflate(context, R.layout.item_personal_clue, null);
                viewHolder.seriesTitle = (TextView) convertView.findViewById(R.id.tv_series_title);
                viewHolder.videoTitle = (TextView) convertView.findViewById(R.id.tv_video_title);
                viewHolder.clueTitle = (TextView) convertView.findViewById(R.id.tv_clue_title);
                viewHolder.auditStatus = (TextView) convertView.findViewById(R.id.tv_audit_status);
                viewHolder.quotesWrapper = (LinearLayout) convertView.findViewById(R.id.ll_quotes_wrapper);
                viewHolder.quotesNum = (TextView) convertView.findViewById(R.id.tv_quotes_num);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ClueViewHolder) convertView.getTag();
            }
            // Both branches set the visibility of auditStatus and quotesWrapper, because a
            // recycled row may still show the state of the clue it last displayed.
            if (clue.getStatus() == 1) {
                //已通过审核
                viewHolder.auditStatus.setVisibility(View.GONE);
                viewHolder.quotesWrapper.setVisibility(View.VISIBLE);
                // Appending an empty string makes the argument a String, since TextView.setText
                // with an int would look the number up as a string resource id.
                viewHolder.quotesNum.setText(clue.getQuote_count() + "");
            } else {
                viewHolder.auditStatus.setVisibility(View.VISIBLE);
                viewHolder.quotesWrapper.setVisibility(View.GONE);
            }
            // Wraps the series title in corner brackets, so a title Foo becomes 「Foo」.
            viewHolder.seriesTitle.setText("「" + clue.getSerie_title() + "」");
            viewHolder.videoTitle.setText(clue.getVideo_title());
            viewHolder.clueTitle.setText(clue.getTitle());
            // A new listener is attached on every bind, so a reused row opens the clue at its
            // current position; the entry is read from the list again at click time.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent it = new Intent(getActivity(), MediaPlayerActivity.class);
                    it.putExtra("play_type", true);
                    // The start time is multiplied by 1000 before it is passed on, so 75 becomes
                    // 75000.
                    it.putExtra("video_point", clues.get(position).getStart_time() * 1000);
                    it.putExtra("video_id", clues.get(position).getVideo_id());
                    it.putExtra("serie_id", clues.get(position).getSerie_id());
                    getActivity().startActivity(it);
                }
            });
            return convertView;
        }
    }

    /**
     * Holds a row's child views, so that getView skips repeated findViewById calls on recycled
     * rows.
     */
    public static class ClueViewHolder {
        TextView quotesNum;
        TextView seriesTitle, videoTitle, clueTitle, auditStatus;
        LinearLayout quotesWrapper;
    }


}
