/*
 * Hosts the email registration form: onCreate places an EmailRegisterFragment in the activity's
 * container, and back navigation closes the screen through ActivityStack. onResume wires the
 * title-bar back button and the analytics page tracking.
 */
package com.lorvotor.elementary.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.analytics.sdk.PageStatistics;
import com.lorvotor.elementary.R;
import com.lorvotor.elementary.fragment.EmailRegisterFragment;
import com.lorvotor.elementary.utils.ActivityStack;
import com.tendcloud.tenddata.TCAgent;

public class Email_Reg_Activity extends FragmentActivity {


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers with ActivityStack so that finishTop in onBackPressed closes this screen.
        ActivityStack.getInstance().push(this);
        setContentView(R.layout.activity_email_reg);

        FragmentManager fragementManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragementManager.beginTransaction();

        // On re-creation the fragment manager restores the existing fragment, so it is added only
        // on the first creation to avoid a duplicate.
        if (savedInstanceState == null) {
            EmailRegisterFragment emailRegFragment = new EmailRegisterFragment();
            transaction.add(R.id.activity_email_reg_container, emailRegFragment, "");
            transaction.commit();
        }
    }

    @Override
    public void onResume(){
        super.onResume();
        PageStatistics.onPageResume(this);
        TCAgent.onResume(this);

        // Set again on every resume; the listener removes itself before going back, so a quick
        // second tap does nothing.
        findViewById(R.id.activity_email_reg_btn_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setOnClickListener(null);
                onBackPressed();
            }
        });

    }

    @Override
    public void onPause() {
        super.onPause();
        PageStatistics.onPagePause(this);
        TCAgent.onPause(this);

    }

    @Override
    public void onDestroy(){
        super.onDestroy();

    }

    @Override
    public void onBackPressed() {
        ActivityStack.getInstance().finishTop();
    }
}
