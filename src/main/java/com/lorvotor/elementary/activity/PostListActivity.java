/*
 * Hosts the post list for one video, which arrives in the intent under KEY_4_VIDEO, in a
 * PostListFragment. onCreate first looks the fragment up in the container, so a fragment restored
 * after recreation is reused rather than a second one being added. onResume then passes the video
 * to it. The back anchor and the back key both end by asking the shared activity stack to finish
 * its top entry.
 */
package com.lorvotor.elementary.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.lorvotor.elementary.R;
import com.lorvotor.elementary.fragment.PostListFragment;
import com.lorvotor.elementary.model.Video;
import com.lorvotor.elementary.utils.ActivityStack;

public class PostListActivity extends FragmentActivity {

    private Video video;
    private PostListFragment listFragment;
    private View backAnchor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStack.getInstance().push(this);

        video = getIntent().getParcelableExtra("KEY_4_VIDEO");

        // The sensor is ignored when the screen orientation is chosen.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        setContentView(R.layout.activity_postlist);
        backAnchor = findViewById(R.id.activity_postlist_back_anchor);

        listFragment = (PostListFragment) getSupportFragmentManager().findFragmentById(R.id.activity_postlist_container);
        if (listFragment == null) {
            listFragment = new PostListFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.activity_postlist_container, listFragment).commit();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The video is handed to the fragment on every resume, after the fragment was added or
        // restored in onCreate.
        Bundle bundle = new Bundle();
        bundle.putParcelable("KEY_4_VIDEO", video);
        listFragment.setVideoFromBundle(bundle);
        backAnchor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is removed first, so a quick second tap does not call onBackPressed
                // twice.
                v.setOnClickListener(null);
                onBackPressed();
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        ActivityStack.getInstance().finishTop();
    }
}
