/*
 * Fetches the current user's reward records once, when the view is created, and lists them. Each
 * row shows a series cover, the rewarded person, a styled amount, the time and an optional
 * message. loadRewards fills the shared rewards list, which RewardAdapter reads directly, so each
 * change to the list is followed by notifyDataSetChanged. One placeholder image serves both as a
 * broken-network button that retries on tap and as the empty-list marker. Page start and end are
 * reported to Umeng analytics in onResume and onPause.
 */
package com.lorvotor.elementary.fragment;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvotor.elementary.R;
import com.lorvotor.elementary.api.ApiUrls;
import com.lorvotor.elementary.entity.PersonalRewardModel;
import com.lorvotor.elementary.utils.HttpUtils;
import com.lorvotor.elementary.utils.LogUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.squareup.okhttp.Request;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 个人打赏信息的页面
 */
public class PersonalRewardFragment extends Fragment {

    /**
     * The hosting activity, taken in onCreateView. The adapter uses it to inflate rows and to
     * build the amount text styles, so it must be set before the list draws.
     */
    private Context context;
    private ListView listView;
    // 消息图标的占位符，在网络故障、消息为空时会显示图标，否则隐藏掉
    private ImageView placeholderView;

    /**
     * The shared ImageLoader instance that fetches cover bitmaps in getView.
     */
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private RewardAdapter adapter;
    /**
     * Backing list that RewardAdapter reads directly. It only grows, by one addAll for each
     * successful load, and it is recreated each time the view is created.
     */
    private List<PersonalRewardModel.PersonalRewardEntity> rewards;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        View rootView = inflater.inflate(R.layout.fragment_personal_reward, container, false);
        listView = (ListView) rootView.findViewById(R.id.lv_personal_reward_list);
        placeholderView = (ImageView) rootView.findViewById(R.id.iv_no_data_placeholder);
        // The list exists before the adapter is attached, because getCount reads it as soon as the
        // list view asks for rows.
        rewards = new ArrayList();

        adapter = new RewardAdapter();
        listView.setAdapter(adapter);

        loadRewards();

        return rootView;
    }

    private void loadRewards() {
        HttpUtils.get(ApiUrls.getPersonalRewardUrl(), null, new com.zhy.http.okhttp.a.a<PersonalRewardModel>() {
            @Override
            public void a(Request request, Exception e) {
                // When this override receives a request and an exception, the placeholder becomes
                // a broken-network icon. A tap hides it and calls loadRewards again, so a second
                // failure can show it anew.
                placeholderView.setVisibility(View.VISIBLE);
                placeholderView.setImageResource(R.drawable.icon_net_broken);
                placeholderView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        placeholderView.setVisibility(View.GONE);
                        loadRewards();
                    }
                });
            }

            @Override
            public void a(PersonalRewardModel personalRewardModel) {
                // The no-reward icon is set first and then hidden only if the list holds rows. An
                // empty data list leaves the size at 0, so the icon stays visible as the empty
                // marker.
                placeholderView.setVisibility(View.VISIBLE);
                placeholderView.setImageResource(R.drawable.no_reward);

                rewards.addAll(personalRewardModel.getData());
                adapter.notifyDataSetChanged();

                if (rewards.size() > 0) {
                    placeholderView.setVisibility(View.GONE);
                } else {
                    placeholderView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("个人打赏页");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("个人打赏页");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Caches a row's child views. It is stored as the row's tag, so a recycled row skips the
     * findViewById lookups.
     */
    public static class ViewHolder {
        ImageView bgImage;
        ImageView dotLine;

        TextView crewName;
        TextView peopleName;
        TextView amount;
        TextView date;
        TextView comment;
    }

    class RewardAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return rewards.size();
        }

        @Override
        public Object getItem(int i) {
            return rewards.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The row position doubles as its id.
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            final PersonalRewardModel.PersonalRewardEntity reward = rewards.get(i);

            ViewHolder holder;

            // A null convertView means no row can be reused, so a new one is inflated and its
            // holder filled. Otherwise the holder is read back from the tag set below.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(context, R.layout.item_personal_reward, null);

                holder.bgImage = (ImageView) convertView.findViewById(R.id.iv_personal_reward_bg);
                holder.dotLine = (ImageView) convertView.findViewById(R.id.iv_dot_line);
                holder.crewName = (TextView) convertView.findViewById(R.id.tv_rewarded_crew);
                holder.peopleName = (TextView) convertView.findViewById(R.id.tv_rewarded_people);
                holder.amount = (TextView) convertView.findViewById(R.id.tv_reward_amount);
                holder.date = (TextView) convertView.findViewById(R.id.tv_reward_date);
                holder.comment = (TextView) convertView.findViewById(R.id.tv_reward_comment);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final ViewHolder viewHolder = holder;
            // The recycled row drops its old cover and remembers which item it now shows.
            viewHolder.bgImage.setImageBitmap(null);
            viewHolder.bgImage.setTag(reward);

            imageLoader.loadImage(reward.getSerie_cover(), new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {

                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    // The reference check drops a bitmap that arrives late for an item whose row
                    // has since been reused for another item. Without it, a fast scroll could show
                    // the wrong cover.
                    if (viewHolder.bgImage.getTag() == reward) {
                        viewHolder.bgImage.setImageBitmap(bitmap);
                    }
                }

                @Override
                public void onLoadingCancelled(String s, View view) {

                }
            });

            // 展示打赏给谁
            if (reward.getTarget_account_name() != null) {
                holder.dotLine.setVisibility(View.VISIBLE);
                holder.peopleName.setVisibility(View.VISIBLE);

                // When a duty is present it prefixes the name with a middle dot, so duty D and
                // name N show as "D·N". Otherwise only the name is shown.
                if (reward.getDuty() != null) {
                    holder.peopleName.setText(reward.getDuty() + "·" + reward.getTarget_account_name());
                } else {
                    holder.peopleName.setText(reward.getTarget_account_name());
                }
            } else {
                holder.dotLine.setVisibility(View.GONE);
                // INVISIBLE, unlike GONE, keeps the name's layout space, so the rest of the row
                // does not shift when there is no target.
                holder.peopleName.setVisibility(View.INVISIBLE);
            }

            holder.date.setText("打赏时间：" + reward.getCreate_time());

            // Only a message with at least one character is shown. A null or zero-length message
            // hides the comment line so no blank line remains.
            if (reward.getPost_body() != null && reward.getPost_body().length() > 0 && !reward.getPost_body().equals("")) {
                holder.comment.setVisibility(View.VISIBLE);
                holder.comment.setText(reward.getPost_body());
            } else {
                holder.comment.setVisibility(View.GONE);
            }

            // 设置打赏金额
            setAmountText(reward.getAmount(), holder.amount);

            return convertView;
        }

        /**
         * Appends 元 and styles three parts. For "12.50" the dot is at index 2 and the length is 5,
         * so "12" gets AmountBig, ".50" gets AmountSmall and 元 gets AmountSmallYuan. For "8"
         * without a dot, "8" gets AmountSmall and 元 gets AmountSmallYuan. The amount is read with
         * length() at once, so it must not be null.
         */
        private void setAmountText(String amount, TextView amountText) {
            // 获取打赏的numbers的长度
            int num = amount.length();
            // 加上一个元字符串
            String finalText = amount + "元";
            // 不同部分用不同的字体
            SpannableString amountSpan;
            if (finalText.contains(".")) {
                int index = finalText.indexOf(".");
                amountSpan = new SpannableString(finalText);
                amountSpan.setSpan(new TextAppearanceSpan(context, R.style.AmountBig), 0, index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                amountSpan.setSpan(new TextAppearanceSpan(context, R.style.AmountSmall), index, num, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                amountSpan.setSpan(new TextAppearanceSpan(context, R.style.AmountSmallYuan), num, finalText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                amountSpan = new SpannableString(finalText);
                amountSpan.setSpan(new TextAppearanceSpan(context, R.style.AmountSmall), 0, num, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                amountSpan.setSpan(new TextAppearanceSpan(context, R.style.AmountSmallYuan), num, finalText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // SPANNABLE keeps the spans on the text the TextView holds.
            amountText.setText(amountSpan, TextView.BufferType.SPANNABLE);
        }

    }

}
