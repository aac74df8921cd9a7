/*
 * Hosts one of three personal-data lists in a single fragment container and sets the title to
 * match. The list is picked by the integer extra PERSONAL_DATA_FRAGMENT. The back image finishes
 * the activity through the shared onClick.
 */
package com.lorvotor.elementary.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvotor.elementary.R;
import com.lorvotor.elementary.fragment.PersonalClueFragment;
import com.lorvotor.elementary.fragment.PersonalInferenceFragment;
import com.lorvotor.elementary.fragment.PersonalRewardFragment;
import com.umeng.analytics.MobclickAgent;

public class PersonalDataActivity extends AppCompatActivity implements View.OnClickListener {
    private TextView titleView;
    private ImageView backButton;

    private Fragment currentFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_data);
        findViews();
        setListeners();
        // 1 maps to the clue list, 2 to the inference list and 3 to the reward list; a missing
        // extra gives 1.
        int data = getIntent().getIntExtra("PERSONAL_DATA_FRAGMENT",1);
        showFragment(data);
    }
    private void setListeners() {
        backButton.setOnClickListener(this);
    }
    private void findViews() {
        titleView = (TextView) findViewById(R.id.tv_personal_data_title);
        backButton = (ImageView) findViewById(R.id.iv_personal_backup);
    }
    private void showFragment(int fragmentType) {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        switch (fragmentType) {
            case 1:
                currentFragment = new PersonalClueFragment();
                titleView.setText("我的线索");
                break;
            case 2:
                titleView.setText("我的推理");
                currentFragment = new PersonalInferenceFragment();
                break;
            case 3:
                titleView.setText("我的打赏");
                currentFragment = new PersonalRewardFragment();
                break;
        }
        // replace removes whatever fragment the container held before adding the new one, so only
        // one list shows at a time. The title is set in the same switch, which keeps it in step
        // with the fragment.
        transaction.replace(R.id.personal_data_fragment_container, currentFragment);
        transaction.commit();
    }

    @Override
    public void onClick(View v) {
        // Only the back image registers this activity as its listener, so its id is the only one
        // handled.
        switch (v.getId()) {
            case R.id.iv_personal_backup:
                finish();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The onPageStart call here pairs with onPageEnd in onPause under the same page name.
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart("个人数据页");
    }
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd("个人数据页");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
