/*
 * Lets the user choose male ("男") or female ("女") as the account gender. onCreate shows a check
 * mark next to the stored value. Tapping the other option writes it into the session account,
 * moves the check mark, starts saveGender and closes the screen. Tapping the option already stored
 * does nothing. saveGender sends the session's account id, access token and account through
 * UserService.login, and passes a successful result to UserService.updateUser. The error callbacks
 * post message 0, which shows a toast.
 */
package com.lorvotor.elementary.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.d.a.b;
import com.lorvotor.elementary.ApiManager.ApiBase;
import com.lorvotor.elementary.R;
import com.lorvotor.elementary.account.UserService;
import com.lorvotor.elementary.utils.ActivityStack;
import com.tendcloud.tenddata.TCAgent;

public class AccountEditGenderActivity extends FragmentActivity {

	private ImageView maleCheck;
	private ImageView femaleCheck;
	private TextView maleText;
	private TextView femaleText;
	private Intent intent = new Intent();
	/**
	 * The handler runs on the thread that creates the activity. Message 0 shows the unknown-error
	 * toast, and other values are ignored.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Toast.makeText(getApplicationContext(), R.string.unknown_error, Toast.LENGTH_SHORT).show();
				break;
			default:
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityStack.getInstance().push(this);
		setContentView(R.layout.activity_account_edit_gender);
		maleCheck = (ImageView) findViewById(R.id.activity_account_edit_gender_male_right);
		femaleCheck = (ImageView) findViewById(R.id.activity_account_edit_gender_female_right);
		// A null gender, or any value other than the two literals, leaves both check marks as the
		// layout defines them.
		if(Application.getInstance().getSession().account.gender!=null){
			if(Application.getInstance().getSession().account.gender.equals("男")){
				maleCheck.setVisibility(View.VISIBLE);
			}
			else if(Application.getInstance().getSession().account.gender.equals("女"))
			{
				femaleCheck.setVisibility(View.VISIBLE);
			}
		}

		maleText = (TextView) findViewById(R.id.activity_account_edit_gender_male_text);
		femaleText = (TextView) findViewById(R.id.activity_account_edit_gender_female_text);
		maleText.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// A null gender counts as different, so the first choice is always saved.
				if(Application.getInstance().getSession().account.gender == null || !Application.getInstance().getSession().account.gender.equals("男")){
					// The session account is changed before saveGender so that the request carries
					// the new value.
					Application.getInstance().getSession().account.gender = "男";
					maleCheck.setVisibility(View.VISIBLE);
					femaleCheck.setVisibility(View.INVISIBLE);
					
					saveGender();
					// The screen closes right away without waiting for the request, so any error
					// toast appears after it has gone.
					onBackPressed();
				}
			}});
		femaleText.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(Application.getInstance().getSession().account.gender == null || !Application.getInstance().getSession().account.gender.equals("女")){
					Application.getInstance().getSession().account.gender = "女";
					femaleCheck.setVisibility(View.VISIBLE);
					maleCheck.setVisibility(View.INVISIBLE);
					
					saveGender();
					onBackPressed();
				}
			}});

		findViewById(R.id.activity_account_edit_gender_left_nav_button).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				onBackPressed();
			}});
	}

	public void saveGender(){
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
						// No pending messages are removed first, so each callback that fires
						// queues its own toast.
						handler.obtainMessage(0).sendToTarget();
					}
					@Override
					public void onComplete() {
						handler.obtainMessage(0).sendToTarget();
					}
					@Override
					public void onNetworkError() {
						handler.obtainMessage(0).sendToTarget();
					}});
	}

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
	public void onBackPressed()
	{
		ActivityStack.getInstance().finishTop();
	}
}
