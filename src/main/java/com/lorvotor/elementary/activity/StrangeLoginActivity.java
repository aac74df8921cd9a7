/*
 * Hosts StrangeLoginFragment in this activity's container, registers the activity with
 * ActivityStack, and passes resume and pause to b and TCAgent.
 */
package com.lorvotor.elementary.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.d.a.b;
import com.lorvotor.elementary.R;
import com.lorvotor.elementary.fragment.StrangeLoginFragment;
import com.lorvotor.elementary.utils.ActivityStack;
import com.tendcloud.tenddata.TCAgent;

public class StrangeLoginActivity extends FragmentActivity {

    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        ActivityStack.getInstance().push(this);

        setContentView(R.layout.activity_strangelogin);
        // The fragment is added only on a fresh start; after re-creation the fragment manager
        // restores it, and adding it again would stack a second copy.
        if (savedInstanceState == null)
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.activity_strangelogin_container,new StrangeLoginFragment(),"")
                    .commit();
    }

    public void onResume(){
        super.onResume();
        b.b(this);
        TCAgent.onResume(this);
    }

    public  void onPause(){
        super.onPause();
        b.a(this);
        TCAgent.onPause(this);
    }

    @Override
    public void onBackPressed() {
        // Back is routed through ActivityStack.finishTop instead of super.
        ActivityStack.getInstance().finishTop();
    }
}
