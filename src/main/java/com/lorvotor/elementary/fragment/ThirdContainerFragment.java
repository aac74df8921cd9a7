/*
 * Runs the third tab as a fragment stack that starts with DiscoveryFragment and changes in answer
 * to EventBus events: a pop event pops the top fragment, a category event pushes a
 * CategoryFragment carrying the category, and a video-cell event opens NewFeedFlowActivity with
 * the serie and video ids. Events reach this container only between onStart and onStop.
 */
package com.lorvotor.elementary.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorvotor.elementary.R;
import com.lorvotor.elementary.activity.NewFeedFlowActivity;
import com.lorvotor.elementary.utils.LogUtils;

import de.greenrobot.event.EventBus;

public class ThirdContainerFragment extends ChildContainerFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtils.debug("tab 3 oncreateview");
        return inflater.inflate(R.layout.fragment_basecontainer, null, false);
    }

    /**
     * Guards the first push: onActivityCreated can run again when the view is rebuilt for the same
     * instance, and without this flag a second DiscoveryFragment would be pushed.
     */
    private boolean initialized;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LogUtils.debug("tab 3 container on activity created");
        if (!initialized) {
            initialized = true;
            initView();
        }
    }

    private void initView() {
        LogUtils.debug("tab 3 init view");
        pushFragment(new DiscoveryFragment(), true);
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        // Unregistered before super.onStop, so none of the event handlers here runs while the
        // fragment is stopped.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    public void onEvent(PopFragmentEvent event) {
        popFragment();
    }

    public static class PopFragmentEvent {

    }

    public void onEvent(SelectCatagoryEvent event) {
        CategoryFragment fragment = new CategoryFragment();
        Bundle args = new Bundle();
        args.putString("KEY_4_CATAGORY", event.category);
        fragment.setArguments(args);
        pushFragment(fragment, true);
    }

    public static class SelectCatagoryEvent {
        public String category;

        public SelectCatagoryEvent(String category) {
            this.category = category;
        }
    }

    public void onEvent(SelectVideoCellEvent event) {
        // Both ids travel inside one nested bundle under BUNDLE_WITH_SERIE_ID_AND_VIDEO_ID, so the
        // activity must read that bundle rather than top-level extras.
        Bundle bundle = new Bundle();
        bundle.putInt("KEY_4_SERIE_ID", event.serieId);
        bundle.putInt("KEY_4_VIDEO_ID", event.videoId);
        Intent intent = new Intent();
        intent.putExtra("BUNDLE_WITH_SERIE_ID_AND_VIDEO_ID", bundle);
        intent.setClass(getActivity(), NewFeedFlowActivity.class);
        getActivity().startActivity(intent);
    }

    public static class SelectVideoCellEvent {
        public int serieId;
        public int videoId;

        public SelectVideoCellEvent(int serieId, int videoId) {
            this.serieId = serieId;
            this.videoId = videoId;
        }
    }

}
