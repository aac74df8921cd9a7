/*
 * Signs in with a login and password. The submit button posts Session.genRequestParams to
 * sessionsUrl, and both successful and failed answers go to enterWith. enterWith either builds and
 * stores a Session and moves on to SecondSplashActivity, or shows the server's message. It is
 * public, static and takes any Activity, so it depends only on its arguments and the Application
 * singleton. The submit button stays disabled while a request is out, so only one sign-in runs at
 * a time.
 */
package com.lorvotor.elementary.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.lorvotor.elementary.R;
import com.lorvotor.elementary.api.ApiUrls;
import com.lorvotor.elementary.model.PersonalID;
import com.lorvotor.elementary.model.Session;
import com.lorvotor.elementary.modelAdapter.JsonAccessTokenOrMsg;
import com.lorvotor.elementary.utils.ActivityStack;
import com.lorvotor.elementary.utils.DateUtils;
import com.tendcloud.tenddata.TCAgent;

import org.apache.http.Header;

/**
 * Sign-in: the account's login and password are posted to the sessions URL. A token answer is
 * stored as the Session row and the app goes on as the splash does; an answer with a message
 * shows that message. Registration and the guest sign-in open from here.
 */
public class LoginActivity extends FragmentActivity {

    private EditText loginInput;
    private EditText passwordInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pushed so that enterWith and onBackPressed can close this screen through
        // ActivityStack.finishTop.
        ActivityStack.getInstance().push(this);
        setContentView(R.layout.activity_login);

        loginInput = (EditText) findViewById(R.id.activity_login_account);
        passwordInput = (EditText) findViewById(R.id.activity_login_password);

        findViewById(R.id.activity_login_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Empty fields are caught before any request is made; whitespace alone still
                // counts as input.
                if (loginInput.getText().length() == 0 || passwordInput.getText().length() == 0) {
                    Toast.makeText(LoginActivity.this, "输入不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Re-enabled in both callbacks, whatever the answer.
                view.setEnabled(false);
                Application.getInstance().post(ApiUrls.sessionsUrl(),
                        Session.genRequestParams(loginInput.getText().toString(), passwordInput.getText().toString()),
                        new AsyncHttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                view.setEnabled(true);
                                enterWith(LoginActivity.this, new String(responseBody));
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                view.setEnabled(true);
                                try {
                                    // A failure without a body becomes a message JSON, so
                                    // enterWith shows 登录失败. A body that is not JSON makes Gson
                                    // throw, and that exception is shown as the same text.
                                    enterWith(LoginActivity.this, responseBody != null ? new String(responseBody) : "{\"message\":\"登录失败\"}");
                                } catch (JsonParseException e) {
                                    Toast.makeText(LoginActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
            }
        });

        findViewById(R.id.activity_login_register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, Email_Reg_Activity.class));
            }
        });

        findViewById(R.id.activity_login_guest).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, StrangeLoginActivity.class));
            }
        });
    }

    /**
     * A token answer is stored as the Session row and SecondSplashActivity starts; an answer
     * without one shows its message.
     */
    public static void enterWith(Activity activity, String body) {
        JsonAccessTokenOrMsg result = new Gson().fromJson(body, JsonAccessTokenOrMsg.class);
        // All three are needed. For example, {"message":"x"} parses with account null and shows x,
        // and an answer with none of the fields shows the raw body.
        if (result == null || result.account == null || result.access_token == null) {
            Toast.makeText(activity, result != null && result.message != null ? result.message : body, Toast.LENGTH_SHORT).show();
            return;
        }
        Session session = new Session();
        session.accountid = result.account.id;
        session.login_at = DateUtils.localTimeAsUtcTimestamp();
        session.access_token = result.access_token;
        session.account = result.account;
        // personal_ids is never null here: a missing block becomes an empty PersonalID, which is
        // saved before the session itself.
        session.personal_ids = result.personal_ids != null ? result.personal_ids.toDBModel() : new PersonalID();
        session.personal_ids.save();
        session.update();
        Application.getInstance().setSession(session);
        // startActivity returns before SecondSplashActivity's onCreate runs, so finishTop still
        // closes the screen on top of the stack, which is the caller when it pushed itself in
        // onCreate.
        activity.startActivity(new Intent(activity, SecondSplashActivity.class));
        ActivityStack.getInstance().finishTop();
    }

    @Override
    public void onResume() {
        super.onResume();
        TCAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        TCAgent.onPause(this);
    }

    @Override
    public void onBackPressed() {
        // Back closes through ActivityStack instead of the default, in step with the push in
        // onCreate.
        ActivityStack.getInstance().finishTop();
    }
}
