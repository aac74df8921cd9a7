/*
 * Shows a web page whose URL comes from the launching intent's action and whose title comes from
 * its type, with a back button. Like the other activities, it registers with ActivityStack, passes
 * resume and pause to b and TCAgent, and debounces its button with lastClickTime.
 */
package com.lorvotor.elementary.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.webkit.WebView;

import com.d.a.b;
import com.lorvotor.elementary.R;
import com.lorvotor.elementary.utils.ActivityStack;
import com.tendcloud.tenddata.TCAgent;

import org.sufficientlysecure.htmltextview.HtmlTextView;

public class WebviewActivity extends Activity {

    private HtmlTextView txtMe;
    private WebView webView;
    // Time of the last accepted click; clicks within one second of it are ignored.
    private long lastClickTime;
    private View leftNavButton;
    /**
     * This initial Intent is replaced in onCreate by the launching intent.
     */
    private Intent intent = new Intent();

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStack.getInstance().push(this);
        setContentView(R.layout.activity_webview);
        webView = (WebView) findViewById(R.id.activity_webview_webview);
        txtMe=(HtmlTextView) findViewById(R.id.activity_webview_txt_me);

        intent=this.getIntent();
        // The action string is loaded unchanged as the URL, for example the http address
        // SettingActivity builds, and the type becomes the title text.
        webView.loadUrl(intent.getAction());
        txtMe.setText(intent.getType());
        leftNavButton = findViewById(R.id.activity_webview_left_nav_button);
    }

    public void onResume(){
        super.onResume();
        b.b(this);
        TCAgent.onResume(this);
        // Reset so the first tap after a resume is always accepted.
        lastClickTime = 0;

        leftNavButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                leftNavButton.getParent().requestDisallowInterceptTouchEvent(true);
                if (SystemClock.elapsedRealtime() - lastClickTime >= 1000L) {
                    lastClickTime = SystemClock.elapsedRealtime();
                    // Clearing the listener stops a second tap from calling onBackPressed again;
                    // onResume attaches a new one.
                    view.setOnClickListener(null);
                    onBackPressed();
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
        // super is not called; closing this activity depends on ActivityStack.finishTop.
        ActivityStack.getInstance().finishTop();
    }
}
