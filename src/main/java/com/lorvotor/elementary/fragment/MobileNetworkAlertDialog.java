/*
 * Shows a title-less dialog with an HTML message taken from the "INFO_TXT_ID" argument, and
 * reports the user's choice through a local broadcast. onCreate reads the argument, onCreateView
 * renders it, and onResume wires the three choice views. Every report uses the same action string
 * with an integer under "RESULT_ID": 0, 1 or 2 for the three views, and 3 on every pause. Nothing
 * here dismisses the dialog; the receiver of the action decides what follows.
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

public class MobileNetworkAlertDialog extends DialogFragment {

    /**
     * Activity captured in onCreate and used as the LocalBroadcastManager context, so the results
     * go only to receivers registered in this app's process.
     */
    private Context context;
    private Bundle arguments;

    private String infoText;

    private HtmlTextView htmlText;
    private TextView noMoreText;
    private TextView nextTimeText;
    private TextView cancelText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = getActivity();
        arguments = getArguments();

        // getArguments() must have been set before the dialog is created; if it is null, this line
        // throws.
        infoText = arguments.getString("INFO_TXT_ID");

        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.MyDialog2);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.stupid_network_alert_mobile, null, false);

        htmlText = (HtmlTextView) rootView.findViewById(R.id.stupid_network_alert_mobile_txt);
        noMoreText = (TextView) rootView.findViewById(R.id.stupid_network_alert_mobile_buzaitishi);
        nextTimeText = (TextView) rootView.findViewById(R.id.stupid_network_alert_mobile_xiacitishi);
        cancelText = (TextView) rootView.findViewById(R.id.stupid_network_alert_mobile_quxiao);

        htmlText.setHtmlFromString(infoText, true);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Listeners are attached on each resume, after onCreateView has filled the view fields, so
        // they are never attached to null views.
        noMoreText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the listener before broadcasting means a second tap on the same view
                // sends nothing, so each view reports at most once until the next resume.
                v.setOnClickListener(null);

                Intent intent = new Intent("com.lorvotor.elementary.fragment.StupidNetworkAlertDialog");
                intent.putExtra("RESULT_ID", 0);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

            }
        });

        nextTimeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setOnClickListener(null);

                Intent intent = new Intent("com.lorvotor.elementary.fragment.StupidNetworkAlertDialog");
                intent.putExtra("RESULT_ID", 1);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }
        });

        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setOnClickListener(null);

                Intent intent = new Intent("com.lorvotor.elementary.fragment.StupidNetworkAlertDialog");
                intent.putExtra("RESULT_ID", 2);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();

        // Runs on every pause, including one caused by closing the dialog after a choice, so a
        // receiver can get 3 right after 0, 1 or 2.
        Intent intent = new Intent("com.lorvotor.elementary.fragment.StupidNetworkAlertDialog");
        intent.putExtra("RESULT_ID", 3);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
