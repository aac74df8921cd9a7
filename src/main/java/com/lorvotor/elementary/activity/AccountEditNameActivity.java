/*
 * Lets the user edit the signed-in account's display name, pre-filled from the stored session. The
 * save button's activated state acts as its enabled flag: a text watcher turns it on only when the
 * text is non-empty and differs from the stored name. Saving writes the text into the session's
 * account and calls updateAccountName, which sends the account through UserService. The activity
 * then closes at once through ActivityStack. The outcome of the request later arrives as a message
 * on the weak handler.
 */
package com.lorvotor.elementary.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.analytics.sdk.PageStatistics;
import com.lorvotor.elementary.ApiManager.ApiBase;
import com.lorvotor.elementary.R;
import com.lorvotor.elementary.account.UserService;
import com.lorvotor.elementary.utils.ActivityStack;
import com.lorvotor.elementary.utils.WeakHandler;
import com.tendcloud.tenddata.TCAgent;

public class AccountEditNameActivity extends FragmentActivity {

    private EditText nameEditText;

    /**
     * Holds this activity so the handler callback has a context for its toast.
     */
    private Context context;

    @Override
    public void onResume() {
        super.onResume();
        PageStatistics.onPageResume(this);
        TCAgent.onResume(this);

    }

    @Override
    public void onPause() {
        super.onPause();
        PageStatistics.onPagePause(this);
        TCAgent.onPause(this);

    }

    /**
     * Posts work from the UserService callback to a Handler.Callback. Message 0 is the only code
     * it handles, and it shows the unknown-error toast; other codes are consumed silently.
     */
    private final WeakHandler handler = new WeakHandler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
			case 0:
				Toast.makeText(context, R.string.unknown_error, Toast.LENGTH_SHORT).show();
				break;
			}
			return true;
        }
    });

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registers the activity so that ActivityStack.finishTop can close it from the back and
        // navigation buttons.
        ActivityStack.getInstance().push(this);

        context = this;
        setContentView(R.layout.activity_account_edit_name);
        nameEditText = (EditText)findViewById(R.id.activity_account_edit_name_edittext);
        nameEditText.setText(Application.getInstance().getSession().account.name);

        final TextView saveButton = (TextView)findViewById(R.id.activity_account_edit_name_save_button);
        // Starts inactive because the field holds the stored name at this point, so nothing
        // differs yet.
        saveButton.setActivated(false);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the flag before saving means a second tap before the screen closes does
                // not send the name again.
                if (saveButton.isActivated()) {
                    saveButton.setActivated(false);
                    Application.getInstance().getSession().account.name = nameEditText.getText().toString();
                    updateAccountName();
                    // Leaves without waiting for the server, so the result only shows later as a
                    // toast.
                    onBackPressed();
                }
            }
        });

        ImageView clearBtn = (ImageView)findViewById(R.id.activity_account_edit_name_clear_btn);
        clearBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nameEditText.setText("");
                // Setting the text to empty also fires afterTextChanged, which turns the button
                // off again by its empty-text rule.
                saveButton.setActivated(false);
            }
        });

        nameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // For a stored name "Ann": typing "Anna" activates the button, going back to "Ann"
                // deactivates it, and an empty field deactivates it too.
                if (nameEditText.length() == 0) {
                    saveButton.setActivated(false);
                }else if (!nameEditText.getText().toString().equals(Application.getInstance().getSession().account.name)){
                    saveButton.setActivated(true);
                }else {
                    saveButton.setActivated(false);
                }
            }
        });

        findViewById(R.id.activity_account_edit_name_left_nav_button)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActivityStack.getInstance().finishTop();
                    }
                });
    }

    /**
     * Passes the account id (as a string), the access token and the edited account to
     * UserService.login. A success result goes to UserService.updateUser; the other three
     * callbacks each queue message 0.
     */
    public void updateAccountName(){
        UserService.login(String.valueOf(Application.getInstance().getSession().accountid), Application.getInstance().getSession().access_token, Application.getInstance().getSession().account, new ApiBase.ApiCallback() {
            @Override
            public void onSuccess(Object obj) {
                UserService.updateUser(obj);
            }

            @Override
            public void onHttpError(int error) {
                // Removing any pending message 0 first leaves at most one toast queued, even when
                // several callbacks fire one after another.
                handler.removeMessages(0);
                handler.sendEmptyMessage(0);
            }

            @Override
            public void onComplete() {
                handler.removeMessages(0);
                handler.sendEmptyMessage(0);
            }

            @Override
            public void onNetworkError() {
                handler.removeMessages(0);
                handler.sendEmptyMessage(0);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Closes this screen through ActivityStack rather than the default back handling, so the
        // stack it keeps stays in step.
        ActivityStack.getInstance().finishTop();
    }
}
