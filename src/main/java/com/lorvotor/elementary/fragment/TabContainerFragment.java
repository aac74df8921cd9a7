/*
 * Container fragment that shows an AccountFragment through showFragment the first time
 * onActivityCreated runs for this instance. Its view is a plain inflated container layout.
 */
package com.lorvotor.elementary.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorvotor.elementary.R;
import com.lorvotor.elementary.utils.LogUtils;

public class TabContainerFragment extends ChildContainerFragment {

    /**
     * An instance field, so it prevents showing the AccountFragment twice only within the same
     * instance; a newly created instance starts false and shows it again.
     */
    private boolean initialized = false;

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        LogUtils.debug("tab 1 oncreateview");
        return inflater.inflate(R.layout.fragment_basecontainer, null, false);
    }

    @Override
    public void onActivityCreated (Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);
        LogUtils.debug("tab 1 container on activity created");
        // onActivityCreated can run again for the same instance when its view is recreated; the
        // flag keeps initTabView to a single call.
        if (!initialized) {
            initialized = true;
            initTabView();
        }
    }

    private void initTabView(){
        LogUtils.debug("tab 4 init view");
        showFragment(new AccountFragment(), true);
    }
}
