/*
 * Shows a dialog whose message is the HTML string passed in the arguments under INFO_TXT_ID, with
 * yes and no buttons. Results go out as a local broadcast with action
 * "com.lorvotor.elementary.fragment.AlertDialogFragment" and an int extra RESULT_ID: 0 for yes, 1
 * for no, and 2 whenever the fragment pauses. A receiver can therefore get 2 after 0 or 1.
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

public class AlertDialogFragment extends DialogFragment {

    private Context activity;
    private Bundle arguments;
    private String infoTxtId;
    private HtmlTextView htmlText;
    private TextView yesButton;
    private TextView noButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        // The fragment must be created with arguments, since getArguments() is dereferenced
        // without a check.
        arguments = getArguments();
        infoTxtId = arguments.getString("INFO_TXT_ID");
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.MyDialog2);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_alert, null, false);
        htmlText = (HtmlTextView) view.findViewById(R.id.dialog_alert_txt);
        yesButton = (TextView) view.findViewById(R.id.dialog_alert_yes);
        noButton = (TextView) view.findViewById(R.id.dialog_alert_no);
        htmlText.setHtmlFromString(infoTxtId, true);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        yesButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each button removes its own listener on its first tap, so it sends at most once
                // per resume; onResume reattaches both.
                v.setOnClickListener(null);
                Intent intent = new Intent("com.lorvotor.elementary.fragment.AlertDialogFragment");
                intent.putExtra("RESULT_ID", 0);
                LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
            }
        });

        noButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                v.setOnClickListener(null);
                Intent intent = new Intent("com.lorvotor.elementary.fragment.AlertDialogFragment");
                intent.putExtra("RESULT_ID", 1);
                LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Sent on every pause, including one that follows a button tap.
        Intent intent = new Intent("com.lorvotor.elementary.fragment.AlertDialogFragment");
        intent.putExtra("RESULT_ID", 2);
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
    }
}
