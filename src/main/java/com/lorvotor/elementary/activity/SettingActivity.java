/*
 * Shows the settings screen with the app version and three links that open WebviewActivity,
 * passing the URL in the intent action and the page title in the intent type. The activity is
 * pushed onto ActivityStack at creation, and back presses go through finishTop. Each accepted
 * click removes its own listener, so onResume re-attaches all four, and one shared lastClickTime
 * debounces them together.
 */
package com.lorvotor.elementary.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.d.a.b;
import com.lorvotor.elementary.R;
import com.lorvotor.elementary.api.ApiBase;
import com.lorvotor.elementary.utils.ActivityStack;
import com.tendcloud.tenddata.TCAgent;

public class SettingActivity extends FragmentActivity {
    // Time of the last accepted click; clicks within one second of it are ignored.
    private long lastClickTime;
    private TextView versionView;
    private TextView userProtocolView;
    private TextView privacyView;
    private TextView aboutView;
    private View leftNavButton;
    /**
     * A single Intent is shared by the three link handlers; each click overwrites its class,
     * action and type before startActivity.
     */
    private Intent intent = new Intent();

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This push pairs with finishTop in onBackPressed, which replaces the default back
        // handling.
        ActivityStack.getInstance().push(this);
        setContentView(R.layout.activity_setting);
        versionView= (TextView) findViewById(R.id.activity_setting_version_message);
        userProtocolView = (TextView) findViewById(R.id.activity_setting_user_protocol);
        privacyView=(TextView) findViewById(R.id.activity_setting_privacy);
        aboutView=(TextView) findViewById(R.id.activity_setting_about);
        leftNavButton = findViewById(R.id.activity_setting_left_nav_button);

        // The app looks up its own package; if NameNotFoundException is thrown, pi stays null and
        // the version view keeps its layout text.
        PackageInfo pi = null;
        try {
            pi = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (pi != null) {
            // A fixed label, padding spaces and versionName are joined: with versionName "1.2" the
            // text ends in "1.2".
            String versioninf = "版本信息     "+pi.versionName;
            versionView.setText(versioninf);
        }
    }

    public void onResume(){
        super.onResume();
        b.b(this);
        TCAgent.onResume(this);
        // Resetting to 0 lets the first click after a resume pass at once, because elapsedRealtime
        // counts from boot and is far above 1000.
        lastClickTime = 0;

        leftNavButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops parent views from intercepting the rest of this touch.
                leftNavButton.getParent().requestDisallowInterceptTouchEvent(true);
                // If the last accepted click was at 5000 ms, a click at 5600 is dropped and a
                // click at 6000 passes.
                if (SystemClock.elapsedRealtime() - lastClickTime >= 1000L) {
                    lastClickTime = SystemClock.elapsedRealtime();
                    // Removing the listener blocks repeat taps until onResume attaches a new one
                    // when the screen is shown again.
                    view.setOnClickListener(null);
                    onBackPressed();
                }
            }
        });

        userProtocolView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                userProtocolView.getParent().requestDisallowInterceptTouchEvent(true);
                if(SystemClock.elapsedRealtime() - lastClickTime >= 1000L){
                    lastClickTime = SystemClock.elapsedRealtime();
                    view.setOnClickListener(null);
                    intent.setClass(SettingActivity.this, WebviewActivity.class);
                    // The URL is built from ApiBase.httpHost and a fixed path; WebviewActivity
                    // loads the action as the URL and shows the type as the title.
                    intent.setAction("http://" + ApiBase.httpHost("app.example") + "/useragreement.html");
                    intent.setType("服务协议");
                    startActivity(intent);
                }
            }
        });

        privacyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                aboutView.getParent().requestDisallowInterceptTouchEvent(true);
                if(SystemClock.elapsedRealtime() - lastClickTime >= 1000L){
                    lastClickTime = SystemClock.elapsedRealtime();
                    view.setOnClickListener(null);
                    intent.setClass(SettingActivity.this, WebviewActivity.class);
                    intent.setAction("http://" + ApiBase.httpHost("app.example") + "/useragreement.html");
                    intent.setType("隐私政策");
                    startActivity(intent);
                }
            }
        });

        aboutView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                aboutView.getParent().requestDisallowInterceptTouchEvent(true);
                if(SystemClock.elapsedRealtime() - lastClickTime >= 1000L){
                    lastClickTime = SystemClock.elapsedRealtime();
                    view.setOnClickListener(null);
                    intent.setClass(SettingActivity.this, WebviewActivity.class);
                    intent.setAction("http://" + ApiBase.httpHost("app.example") + "/about.html");
                    intent.setType("关于Example");
                    startActivity(intent);
                }
            }
        });
    }

    public  void onPause(){
        super.onPause();
        b.a(this);
        TCAgent.onPause(this);
    }

    @Override
    public void onBackPressed() {
        // super is not called, so leaving the screen relies entirely on ActivityStack.
        ActivityStack.getInstance().finishTop();
    }
}
