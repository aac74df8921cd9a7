/*
 * Registers an account by email. The form first checks agreement, non-empty fields and input
 * formats on the device, then posts the new user to the accounts endpoint. A success body without
 * a message is parsed into a token and an account, stored as the session, and the app moves on to
 * SecondSplashActivity. A body with a message is shown as a rate-limited toast. The submit button
 * is disabled for the whole attempt, and onResume wires the agreement box and the link to the
 * agreement page.
 */
package com.lorvotor.elementary.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.lorvotor.elementary.R;
import com.lorvotor.elementary.activity.Application;
import com.lorvotor.elementary.activity.SecondSplashActivity;
import com.lorvotor.elementary.activity.WebviewActivity;
import com.lorvotor.elementary.api.ApiBase;
import com.lorvotor.elementary.api.ApiUrls;
import com.lorvotor.elementary.model.Session;
import com.lorvotor.elementary.model.User;
import com.lorvotor.elementary.modelAdapter.JsonAccessTokenOrMsg;
import com.lorvotor.elementary.utils.DateUtils;
import com.lorvotor.elementary.utils.LogUtils;
import com.lorvotor.elementary.utils.ValidationUtils;
import com.lorvotor.elementary.viewitems.EmailAutoCompleteTextView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;

import org.apache.http.Header;
import org.sufficientlysecure.htmltextview.HtmlTextView;

public class EmailRegisterFragment extends Fragment {

	private final String tag = "Email_Reg_Fragment";
	
	private WeakReference<FragmentActivity> activityRef;
	
	private View rootView;
	
	private EmailAutoCompleteTextView emailInput;
	private AutoCompleteTextView nicknameInput;
	private AutoCompleteTextView passwordInput;
	private View submitButton;
	private CheckBox agreementCheckBox;
	private HtmlTextView agreementText;
	
	/**
	 * Elapsed-realtime milliseconds of the last server-error toast. It starts at 0, so the first
	 * error is shown.
	 */
	private long lastToastTime;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activityRef = new WeakReference<FragmentActivity>(getActivity());
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_email_reg, null, false);
		
		emailInput = (EmailAutoCompleteTextView) rootView.findViewById(R.id.fragment_email_reg_email);
		nicknameInput = (AutoCompleteTextView) rootView.findViewById(R.id.fragment_email_reg_nickname);
		passwordInput = (AutoCompleteTextView) rootView.findViewById(R.id.fragment_email_reg_password);
		submitButton = rootView.findViewById(R.id.fragment_email_reg_submit);
		
		agreementText = (HtmlTextView) rootView.findViewById(R.id.fragment_email_reg_agreement_txt);
		// Set as HTML so that the two phrases can get different colors.
		agreementText.setHtmlFromString("<font color=#737375>已阅读并且同意</font><font color=#cdcbcc>用户协议</font>", true);
		agreementCheckBox = (CheckBox) rootView.findViewById(R.id.fragment_email_reg_agreement_img);
		// Checked by default, so a user who never touches the box passes the agreement check.
		agreementCheckBox.setChecked(true);
		
		submitButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(final View view) {
				// Disabled first so a second tap cannot send a second request. Each failing branch
				// below, and both network callbacks, enable it again.
				view.setEnabled(false);
				// Checks run in a fixed order: agreement, all three fields non-empty, email
				// format, password format. The first check that fails shows its toast and stops.
				if (agreementCheckBox.isChecked() == true) {
					if (emailInput.getText().length() > 0 && nicknameInput.getText().length() > 0 && passwordInput.getText().length() > 0) {
						if (ValidationUtils.isValidEmail(emailInput.getText().toString())) {
							if (ValidationUtils.isValidUsername(passwordInput.getText().toString())) {
								// The request body comes from User.generate with email, nickname
								// and password, in that order.
								Application.getInstance().post(ApiUrls.accountsUrl(), User.generate(emailInput.getText().toString(), nicknameInput.getText().toString(), passwordInput.getText().toString()), new AsyncHttpResponseHandler() {
									
									@Override
									public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
										String s = new String(responseBody);
										// the body may carry the access token, so it is not logged
										LogUtils.debug(tag, "onSuccess " + statusCode);
										view.setEnabled(true);
										// Any body that contains the word message is treated as a
										// rejection. Any other body must be the token-and-account
										// JSON.
										if (!s.contains("message")) {
											//注册成功
											Gson gson = new Gson();
											Type type = new TypeToken<JsonAccessTokenOrMsg>(){}.getType();
											JsonAccessTokenOrMsg result = gson.fromJson(s.toString(), type);
											// Both the account and the token must be present
											// before a session is saved.
											if (result.account != null && result.access_token != null) {
												Toast.makeText(activityRef.get(), "注册成功,即将跳转", Toast.LENGTH_SHORT).show();
												saveSessionAndEnter(result);
											} else {
												// Gson 解析出错
												LogUtils.debug(tag, "Gson 解析出错");
											}
										} else {
											//注册失败
											if ((SystemClock.elapsedRealtime() - lastToastTime) >= 1000) {
												lastToastTime = SystemClock.elapsedRealtime();
												// Removes the JSON wrapper by plain text
												// replacement, so a body of {"message":"taken"}
												// shows as taken.
												Toast.makeText(activityRef.get(), s.replace("{\"message\":\"", "").replace("\"}", ""), Toast.LENGTH_SHORT).show();
											}
										}
									}
									
									@Override
									public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
										LogUtils.debug(tag, "注册失败");
										// Transport or HTTP errors only log and enable the button
										// again. The user sees no toast.
										view.setEnabled(true);
									}
								});
							} else {
								Toast.makeText(activityRef.get(), "密码格式不正确", Toast.LENGTH_SHORT).show();
								view.setEnabled(true);
							}
						} else {
							Toast.makeText(activityRef.get(), "邮箱格式不正确", Toast.LENGTH_SHORT).show();
							view.setEnabled(true);
						}
					} else {
						Toast.makeText(activityRef.get(), "输入不能为空", Toast.LENGTH_SHORT).show();
						view.setEnabled(true);
					}
				} else {
					Toast.makeText(activityRef.get(), "请接受用户协议", Toast.LENGTH_SHORT).show();
					view.setEnabled(true);
				}
			}
			
		});
		
		return rootView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		agreementCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				buttonView.setChecked(isChecked);
			}
			
		});
		// The link clears its own listener on tap and is armed again only by the next onResume, so
		// a double tap opens a single page.
		agreementText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				v.getParent().requestDisallowInterceptTouchEvent(true);
				agreementText.setOnClickListener(null);
				v.setOnClickListener(null);
				Intent intent = new Intent();
				intent.setClass(activityRef.get(), WebviewActivity.class);
				// The page address travels in the intent's action and a title string in its type,
				// not in extras.
				intent.setAction("http://" + ApiBase.httpHost("video.example") + "/about.html");
				intent.setType("关于Example");
				activityRef.get().startActivity(intent);
			}
			
		});
	}
	
	/**
	 * Builds the session from the registration result: account id, a login time from DateUtils,
	 * token, account and personal ids. The personal ids are saved before the session is updated,
	 * and the session is then handed to Application.
	 */
	private void saveSessionAndEnter(JsonAccessTokenOrMsg result) {
		Session session = new Session();
		session.accountid = result.account.id;
		session.login_at = DateUtils.localTimeAsUtcTimestamp();
		session.access_token = result.access_token;
		session.account = result.account;
		session.personal_ids = result.personal_ids.toDBModel();
		session.personal_ids.save();
		session.update();
		Application.getInstance().setSession(session);
		// If the activity has already been collected, nothing is started, although the session is
		// already stored.
		if (activityRef.get() != null) {
			Intent intent = new Intent();
			// The host activity is finished, and the splash screen is then started through the
			// fragment.
			activityRef.get().finish();
			intent.setClass(activityRef.get(), SecondSplashActivity.class);
			startActivity(intent);
		}
	}

}
