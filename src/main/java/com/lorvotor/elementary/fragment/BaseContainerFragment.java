/*
 * Tab container that inflates its own layout and, on the first onActivityCreated call only, puts a
 * NewKuaiKanFragment in place through the inherited replaceFragment. The initialized flag lives on
 * the instance.
 */
package com.lorvotor.elementary.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorvotor.elementary.R;
import com.lorvotor.elementary.fragment.kuaikan.NewKuaiKanFragment;
import com.lorvotor.elementary.utils.LogUtils;

public class BaseContainerFragment extends ChildContainerFragment {

	/**
	 * Set on the first onActivityCreated so later calls on the same instance skip initContent.
	 */
	private boolean initialized;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		LogUtils.debug("tab 2 oncreateview");
		
		return inflater.inflate(R.layout.fragment_basecontainer, null, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		LogUtils.debug("tab 2 container on activity created");
		
		if (!initialized) {
			initialized = true;
			initContent();
		}
	}

	private void initContent() {
		
		LogUtils.debug("tab 2 init view");
		
		replaceFragment(new NewKuaiKanFragment(), true);
		
	}

}
