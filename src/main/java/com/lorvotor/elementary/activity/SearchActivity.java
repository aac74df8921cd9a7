/*
 * Hosts the search fragment and closes when asked through the event bus or by the back key. The
 * fragment is added only on a fresh start; after recreation, the restored one is kept. Events are
 * received only between onResume and onPause.
 */
package com.lorvotor.elementary.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.d.a.b;
import com.lorvotor.elementary.R;
import com.lorvotor.elementary.event.BackPressEvent;
import com.lorvotor.elementary.fragment.SearchFragment;
import com.lorvotor.elementary.utils.ActivityStack;
import com.tendcloud.tenddata.TCAgent;

import de.greenrobot.event.EventBus;

public class SearchActivity extends FragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStack.getInstance().push(this);
        setContentView(R.layout.activity_search);
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction().add(R.id.activity_search_container, new SearchFragment(), "SearchFragment").commit();
    }

    @Override
    public void onResume() {
        super.onResume();
        b.b(this);
        TCAgent.onResume(this);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        b.a(this);
        TCAgent.onPause(this);
        EventBus.getDefault().unregister(this);
    }

    @SuppressWarnings("unused")
    public void onEvent(BackPressEvent event) {
        if (event.fromTag.equalsIgnoreCase("com.lorvotor.elementary.fragment.SearchFragment")
                && event.toTag.equalsIgnoreCase("com.lorvotor.elementary.activity.SearchActivity")) {
            ActivityStack.getInstance().finishTop();
        }
    }

    @Override
    public void onBackPressed() {
        ActivityStack.getInstance().finishTop();
    }
}
