/*
 * Edits the account's signature text. The save button is activated only while the field is
 * non-empty and differs from the session account's current autograph. Tapping it copies the text
 * into the session account, starts saveAutograph and closes the screen. saveAutograph sends the
 * account id, the access token and the account through UserService.login, and passes a successful
 * result to UserService.updateUser. The error callbacks post message 0 to the handler, which shows
 * a toast.
 */
package com.lorvotor.elementary.activity;

import android.content.Intent;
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

import com.d.a.b;
import com.lorvotor.elementary.ApiManager.ApiBase;
import com.lorvotor.elementary.R;
import com.lorvotor.elementary.account.UserService;
import com.lorvotor.elementary.utils.ActivityStack;
import com.lorvotor.elementary.utils.WeakHandler;
import com.tendcloud.tenddata.TCAgent;

public class AccountEditAutographActivity extends FragmentActivity {

	private EditText autographEdit;
	private Intent intent = new Intent();
	/**
	 * Message 0 shows the unknown-error toast, and every other value is ignored. Returning true
	 * marks each message as handled.
	 */
	private WeakHandler handler = new WeakHandler(new Handler.Callback(){
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Toast.makeText(getApplicationContext(), R.string.unknown_error, Toast.LENGTH_SHORT).show();
				break;
			default:
			}
		return true;
		}});
	
	@Override
	public void onResume() {
		super.onResume();
		b.b(this);
		TCAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		b.a(this);
		TCAgent.onPause(this);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityStack.getInstance().push(this);
		setContentView(R.layout.activity_account_edit_autograph);
		autographEdit = (EditText) findViewById(R.id.activity_account_edit_autograph_autograph);
		autographEdit.setText(Application.getInstance().getSession().account.autograph);
		final TextView saveButton = (TextView) findViewById(R.id.activity_account_edit_autograph_save_button);
		// The button starts inactive. The text is set above, before the watcher is added, so
		// filling in the current value does not activate it.
		saveButton.setActivated(false);
		saveButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Taps are ignored while the button is inactive. It is deactivated first so that a
				// second tap before the screen closes does nothing.
				if(saveButton.isActivated()){
					saveButton.setActivated(false);
					// The session account is changed before the request so that saveAutograph
					// sends the new text.
					Application.getInstance().getSession().account.autograph = autographEdit.getText().toString();
					saveAutograph();
					onBackPressed();
				}
			}});
		((ImageView) findViewById(R.id.activity_account_edit_autograph_account_autograph_clear)).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				autographEdit.setText("");
				// Clearing the field also deactivates the button, so an empty signature cannot be
				// saved through it.
				saveButton.setActivated(false);
			}});
		autographEdit.addTextChangedListener(new TextWatcher(){
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				// For example, with a stored autograph of "abc": typing "abcd" activates the
				// button, deleting back to "abc" deactivates it, and an empty field always
				// deactivates it.
				if(autographEdit.length() == 0){
					saveButton.setActivated(false);
				}
				else
				{
					if(!autographEdit.getText().toString().equals(Application.getInstance().getSession().account.autograph)){
						saveButton.setActivated(true);
					}
					else{
						saveButton.setActivated(false);
					}
				}
			}});

		findViewById(R.id.activity_account_edit_autograph_left_nav_button).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				onBackPressed();
			}});
	}

	public void saveAutograph(){
		UserService.login(String.valueOf(Application.getInstance().getSession().accountid),
				Application.getInstance().getSession().access_token,
				Application.getInstance().getSession().account,
				new ApiBase.ApiCallback(){
					@Override
					public void onSuccess(Object object) {
						UserService.updateUser(object);
					}
					@Override
					public void onHttpError(int errorCode) {
						// Any pending message 0 is removed before a new one is sent, so the error
						// callbacks keep at most one toast waiting in the queue.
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
					}});
	}

	@Override
	public void onBackPressed()
	{
		ActivityStack.getInstance().finishTop();
	}
}
