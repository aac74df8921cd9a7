/*
 * Shows an HTML message, taken from the INFO_TXT_ID argument, in a title-less dialog with yes and
 * no buttons, and reports the outcome by local broadcast. Each result goes out as the same action
 * with a RESULT_ID extra: 0 for yes, 1 for no, and 2 whenever the dialog pauses. A receiver can
 * therefore get 2 after a 0 or 1.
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
import android.widget.TextView;

import com.lorvotor.elementary.R;

import org.sufficientlysecure.htmltextview.HtmlTextView;

public class NetworkAlertDialogFragment extends DialogFragment{

	private Context activity;
	private Bundle arguments;
	private String infoText;
	private HtmlTextView messageText;
	private TextView yesButton, noButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		activity = getActivity();
		arguments = getArguments();

		// The fragment must be given arguments before it is shown; with none, getArguments()
		// returns null and this line throws.
		infoText = arguments.getString("INFO_TXT_ID");

		setStyle(DialogFragment.STYLE_NO_TITLE, R.style.MyDialog2);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.network_alert_mobile, null, false);

		messageText = (HtmlTextView) rootView.findViewById(R.id.network_alert_mobile_txt);
		yesButton = (TextView) rootView.findViewById(R.id.network_alert_mobile_yes);
		noButton = (TextView) rootView.findViewById(R.id.network_alert_mobile_no);
		messageText.setHtmlFromString(infoText, true);

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();

		yesButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the listener makes each button send at most one result until onResume
				// attaches it again.
				v.setOnClickListener(null);
				Intent intent = new Intent("com.lorvotor.elementary.fragment.NetWorkAlertDialog");
				intent.putExtra("RESULT_ID", 0);
				LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
			}
		});
		
		noButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.setOnClickListener(null);
				Intent intent = new Intent("com.lorvotor.elementary.fragment.NetWorkAlertDialog");
				intent.putExtra("RESULT_ID", 1);
				LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
			}
		});

	}

	@Override
	public void onPause() {
		super.onPause();

		// Sent on every pause, whether the dialog is dismissed or its activity goes to the
		// background, so 2 also follows a yes or no when the dialog closes afterwards.
		Intent intent = new Intent("com.lorvotor.elementary.fragment.NetWorkAlertDialog");
		intent.putExtra("RESULT_ID", 2);
		LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);

	}
}
