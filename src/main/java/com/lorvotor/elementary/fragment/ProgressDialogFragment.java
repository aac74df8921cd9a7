/*
 * Shows an untitled dialog built from the dialogfragment_progress layout and styled with
 * R.style.MyDialog1. It is retained across configuration changes, and its onResume and onPause
 * only call through to the framework.
 */
package com.lorvotor.elementary.fragment;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorvotor.elementary.R;

public class ProgressDialogFragment extends DialogFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRetainInstance(true);
		setStyle(DialogFragment.STYLE_NO_TITLE, R.style.MyDialog1);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.dialogfragment_progress, null);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

}
