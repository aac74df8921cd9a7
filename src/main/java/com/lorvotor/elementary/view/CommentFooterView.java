/*
 * Compound footer bar that inflates its layout into itself and finds four clickable children plus
 * a reward-count label. It routes their clicks to one FooterActionListener. The view is the single
 * click handler for all four children and picks the callback by view id, so clicks do nothing
 * until setCallBack is called.
 */
package com.lorvotor.elementary.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvotor.elementary.R;

public class CommentFooterView extends RelativeLayout implements View.OnClickListener{
	private TextView shortCommentView;
	private ImageView writeReasoningView;
	private RelativeLayout rewardWrapper;
	private ImageView shareView;
	private FooterActionListener callback;
	private TextView rewardPeopleNumView;

	public CommentFooterView(Context context) {
		this(context, null);
	}

	public CommentFooterView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CommentFooterView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView(context, attrs);
	}

	/**
	 * Shows the count as plain decimal text, so 12 becomes "12". It relies on the label that
	 * findViews assigned during construction.
	 */
	public void setRewardNum(int num){
		rewardPeopleNumView.setText(num + "");
	}

	/**
	 * Inflation must come first, because findViews searches this view's children and they exist
	 * only once the layout is attached here.
	 */
	private void initView(Context context, AttributeSet attrs) {
		LayoutInflater.from(context).inflate(R.layout.view_comment_footer, this);
		findViews();
		bindClickListeners();
	}

	private void bindClickListeners() {
		shortCommentView.setOnClickListener(this);
		writeReasoningView.setOnClickListener(this);
		rewardWrapper.setOnClickListener(this);
		shareView.setOnClickListener(this);
	}

	private void findViews() {
		shortCommentView = (TextView) findViewById(R.id.tv_short_comment);
		writeReasoningView = (ImageView) findViewById(R.id.iv_write_reasoning);
		rewardWrapper = (RelativeLayout) findViewById(R.id.rl_reward_wrapper);
		shareView = (ImageView) findViewById(R.id.iv_share_to);
		rewardPeopleNumView = (TextView) findViewById(R.id.tv_reward_people_num);
	}
	
	

	public void setCallBack(FooterActionListener callback){
		this.callback = callback;
	}
	public interface FooterActionListener{
		void onShortCommentClick();
		void onWriteReasoningClick();
		void onRewardClick();
		void onShareClick();
	}

	@Override
	public void onClick(View v) {
		// A null callback, which is the default, swallows every click, and ids outside the switch
		// also do nothing.
		if (callback != null) {
			switch (v.getId()) {
			case R.id.tv_short_comment:
				callback.onShortCommentClick();
				break;
			case R.id.iv_write_reasoning:
				callback.onWriteReasoningClick();
				break;
			case R.id.rl_reward_wrapper:
				callback.onRewardClick();
				break;
			case R.id.iv_share_to:
				callback.onShareClick();
				break;
			default:
				break;
			}
		}
	}
}
