/*
 * Loads personal-inference entries from their endpoint when the view is created and shows them in
 * a ListView through an inner adapter over the shared inferences list. A placeholder image doubles
 * as a network-error retry button and an empty-list marker. Each row shows reply time, reply and
 * like counts, an optional title, a series, episode and video line, and content built from the
 * entry's fat body by ContentFormatUtils. Tapping a row's more button copies the entry into a
 * VideoComments.VideoComment and fetches the video's details; only after that response does it
 * start DetailCommentActivity with the comment and the video data.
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
import android.widget.ListView;
import android.widget.TextView;

import com.lorvotor.elementary.R;
import com.lorvotor.elementary.api.ApiUrls;
import com.lorvotor.elementary.activity.DetailCommentActivity;
import com.lorvotor.elementary.entity.PersonalInferenceModel;
import com.lorvotor.elementary.entity.VideoComments;
import com.lorvotor.elementary.entity.VideoDetail;
import com.lorvotor.elementary.utils.ContentFormatUtils;
import com.lorvotor.elementary.utils.DateUtils;
import com.lorvotor.elementary.utils.HttpUtils;
import com.squareup.okhttp.Request;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PersonalInferenceFragment extends Fragment {
    private Context context;
    private ListView listView;
    private ImageView noDataImage;
    /**
     * Shared between the request callback, which appends fetched entries, and InferenceAdapter,
     * which reads them.
     */
    private List<PersonalInferenceModel.PersonalInferenceEntity> inferences;
    private InferenceAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        View view = inflater.inflate(R.layout.fragment_personal_inference, container, false);
        listView = (ListView) view.findViewById(R.id.lv_personal_inference_list);
        noDataImage = (ImageView) view.findViewById(R.id.iv_no_data_placeholder);
        // Created before loadInferences runs, because the response callback appends to this list
        // and notifies the adapter.
        inferences = new ArrayList<>();
        adapter = new InferenceAdapter();
        listView.setAdapter(adapter);
        loadInferences();
        return view;
    }

    /**
     * Sends a GET with no parameters; after a failure, tapping the placeholder calls this method
     * again.
     */
    private void loadInferences() {
        HttpUtils.get(ApiUrls.getPersonalInferenceUrl(), null, new com.zhy.http.okhttp.a.a<PersonalInferenceModel>() {
            // Exception overload: it shows the broken-network icon, and tapping it hides the icon
            // and repeats the request.
            @Override
            public void a(Request request, Exception e) {
                noDataImage.setImageResource(R.drawable.icon_net_broken);
                noDataImage.setVisibility(View.VISIBLE);
                noDataImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        noDataImage.setVisibility(View.GONE);
                        loadInferences();
                    }
                });
            }

            // Response overload: it hides the placeholder and switches its image to the
            // no-inference picture, so that a later visible placeholder means an empty list.
            @Override
            public void a(PersonalInferenceModel personalInferenceModel) {
                noDataImage.setVisibility(View.GONE);
                noDataImage.setImageResource(R.drawable.no_inference);
                // Fetched entries are appended to the existing list, and the adapter is notified
                // so the ListView redraws.
                inferences.addAll(personalInferenceModel.getData());
                adapter.notifyDataSetChanged();
                // The placeholder stays visible only when no entry is in the list.
                if (inferences.size() > 0) {
                    noDataImage.setVisibility(View.GONE);
                } else {
                    noDataImage.setVisibility(View.VISIBLE);
                }
            }
        });

    }

    /**
     * Copies the entry's author, date, post, body, title and like fields into a comment object,
     * then requests the detail of the entry's video. DetailCommentActivity is started only from
     * the response overload, so if that request fails nothing opens.
     */
    private void openComments(final PersonalInferenceModel.PersonalInferenceEntity clue) {
        final VideoComments.VideoComment comment = new VideoComments.VideoComment();
        comment.setAccount_avater(clue.getAccount_avater());
        comment.setAccount_name(clue.getAccount_name());
        comment.setDate(clue.getCreated_at());
        comment.setPost_id(clue.getPost_id());
        comment.setDate(clue.getDate());
        comment.setFat_content(clue.getFat_body());
        comment.setContent(clue.getBody());
        comment.setHot(clue.isHot());
        comment.setTitle(clue.getTitle());
        comment.setLike_count(clue.getLikes_count());
        comment.setLiked(clue.isLiked());
        // The video id is sent as the id parameter, turned into a String by appending an empty
        // string.
        Map<String, String> p = new HashMap<>();
        p.put("id", clue.getVideo_id() + "");
        HttpUtils.get(ApiUrls.getVideoDetailUrl(), p, new com.zhy.http.okhttp.a.a<VideoDetail>() {
            @Override
            public void a(Request request, Exception e) {

            }

            // Passes the value from getF540p as video_uri, together with the series and video ids
            // taken from the fetched detail rather than from the entry, plus the prepared comment
            // as detail.
            @Override
            public void a(VideoDetail videoDetail) {
                String videoUri = videoDetail.getData().getF540p();
                Intent it = new Intent(context, DetailCommentActivity.class);
                it.putExtra("detail", comment);
                it.putExtra("video_uri", videoUri);
                it.putExtra("serie_id", videoDetail.getData().getSeries_id());
                it.putExtra("video_id", videoDetail.getData().getVideo_id());
                PersonalInferenceFragment.this.startActivity(it);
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
     * Adapter over the inferences list, in which item ids are simply positions.
     */
    private class InferenceAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return inferences.size();
        }

        @Override
        public Object getItem(int position) {
            return inferences.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Inflates a row only when no recycled view is given, keeping its child views in an
         * InferenceViewHolder stored as the view's tag.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final PersonalInferenceModel.PersonalInferenceEntity clue = inferences.get(position);
            InferenceViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new InferenceViewHolder();
                convertView = View.inflate(context, R.layout.item_personal_inference, null);
                viewHolder.replyTime = (TextView) convertView.findViewById(R.id.tv_reply_datetime);
                viewHolder.replyNum = (TextView) convertView.findViewById(R.id.tv_reply_num);
                viewHolder.praiseNum = (TextView) convertView.findViewById(R.id.tv_praise_num);
                viewHolder.inferenceTitle = (TextView) convertView.findViewById(R.id.tv_personal_inference_title);
                viewHolder.videoTitle = (TextView) convertView.findViewById(R.id.tv_personal_video_title);
                viewHolder.inferenceContent = (TextView) convertView.findViewById(R.id.tv_personal_inference_content);
                viewHolder.inferenceLabel = (TextView) convertView.findViewById(R.id.tv_inference);
                viewHolder.moreButton = (ImageView) convertView.findViewById(R.id.iv_more_btn);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (InferenceViewHolder) convertView.getTag();
            }
            //回复时间
            viewHolder.replyTime.setText(DateUtils.format(DateUtils.parseDate(DateUtils.createIsoDateTimeFormat(), clue.getCreated_at()), "MM-dd HH:mm"));
            //回复数
            viewHolder.replyNum.setText(clue.getReplies_count() + "条回复");
            //点赞数
            viewHolder.praiseNum.setText(clue.getLikes_count() + "个赞");
            // The title view is hidden when the title is null or empty; visibility is set in both
            // branches so that a recycled row never keeps a previous entry's title.
            if (clue.getTitle() != null && clue.getTitle().length() > 0) {
                viewHolder.inferenceTitle.setVisibility(View.VISIBLE);
                viewHolder.inferenceTitle.setText(clue.getTitle());
            } else {
                viewHolder.inferenceTitle.setVisibility(View.GONE);
            }
            // Builds the line from series, episode and video title, so series S, episode 3 and
            // video T give 「S」 第3集 T.
            viewHolder.videoTitle.setText("「" + clue.getSerie_title() + "」 第" + clue.getEpisode() + "集 " + clue.getVideo_title());
            // parseFatBody returns a FormattedText whose content and label fields fill two
            // separate views.
            ContentFormatUtils.FormattedText ft = ContentFormatUtils.parseFatBody(context, clue.getFat_body());
            viewHolder.inferenceContent.setText(ft.content);
            viewHolder.inferenceLabel.setText(ft.label);
            // The listener is attached again on every bind and captures this position's final
            // entry, so a recycled row opens the entry it currently shows.
            viewHolder.moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    openComments(clue);
                }
            });
            return convertView;
        }

    }

    /**
     * Caches a row's child views, so getView can rebind a recycled row without looking them up
     * again.
     */
    public static class InferenceViewHolder {
        TextView replyTime, replyNum, praiseNum;
        TextView inferenceTitle, videoTitle, inferenceContent, inferenceLabel;
        ImageView moreButton;
    }
}
