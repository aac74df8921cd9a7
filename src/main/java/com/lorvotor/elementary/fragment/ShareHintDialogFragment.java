/*
 * Shows a title-less dialog with an HTML header, two images and an HTML footer, and reports taps
 * by local broadcast with a RESULT_ID extra. The left image sends 1, the right image 2, the footer
 * 3, and every pause sends 0. The close button only dismisses, and dismissal then brings the pause
 * broadcast. Listeners are attached in onResume, after onCreateView has found the views.
 */
package com.lorvotor.elementary.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lorvotor.elementary.R;

import org.sufficientlysecure.htmltextview.HtmlTextView;

public class ShareHintDialogFragment extends DialogFragment{

	private Context activity;
	private Bundle arguments;
	private View closeButton;
	private HtmlTextView headerText;
	private HtmlTextView footerText;
	private ImageView leftImage, rightImage;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// This activity is the Context for every LocalBroadcastManager call here, including the
		// one in onPause.
		activity = getActivity();
		arguments = getArguments();

		setStyle(DialogFragment.STYLE_NO_TITLE, R.style.MyDialog2);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.dialogfragment_hdfenxiang, null, false);

		closeButton = rootView.findViewById(R.id.dialogfragment_hdfenxiang_close);
		headerText = (HtmlTextView) rootView.findViewById(R.id.dialogfragment_hdfenxiang_header_txt);
		footerText = (HtmlTextView) rootView.findViewById(R.id.dialogfragment_hdfenxiang_footer_txt);
		leftImage = (ImageView) rootView.findViewById(R.id.dialogfragment_hdfenxiang_img_left);
		rightImage = (ImageView) rootView.findViewById(R.id.dialogfragment_hdfenxiang_img_right);

		// The footer markup mixes text with an inline img tag that names serice_icon_jinru as its
		// source.
		String txtString = "不参加活动用其他方式分享<img src=\"serice_icon_jinru\"/>";
		footerText.setHtmlFromString(txtString, true);

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();

		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tap target clears its own listener first, so it reports at most once until
				// onResume attaches the listener again.
				v.setOnClickListener(null);
				ShareHintDialogFragment.this.dismiss();
			}
		});
		
		leftImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.setOnClickListener(null);
				Intent intent = new Intent("com.lorvotor.elementary.fragment.HDFenXiangDialog");
				intent.putExtra("RESULT_ID", 1);
				LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
			}
		});
		
		rightImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.setOnClickListener(null);
				Intent intent = new Intent("com.lorvotor.elementary.fragment.HDFenXiangDialog");
				intent.putExtra("RESULT_ID", 2);
				LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
			}
		});

		footerText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.setOnClickListener(null);
				Intent intent = new Intent("com.lorvotor.elementary.fragment.HDFenXiangDialog");
				intent.putExtra("RESULT_ID", 3);
				LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
			}
		});
	}

	@Override
	public void onPause() {
		super.onPause();

		// 0 goes out on every pause, so a receiver may see 0 after a 1, 2 or 3 once the dialog
		// leaves the screen.
		Intent intent = new Intent("com.lorvotor.elementary.fragment.HDFenXiangDialog");
		intent.putExtra("RESULT_ID", 0);
		LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);

	}
}
