/*
 * Binds a WeChat account to the signed-in account through a chain of asynchronous steps. A tap on
 * the WeChat row registers this activity in WXEntryActivity.ehList and sends a sign-in request,
 * and onResponse takes the answer. getWeixinToken turns the code into a token and openid,
 * getWeixinUser reads the profile, and bindWeixin posts it with the session token. Every failing
 * step ends in onBindFailure, which re-arms the WeChat row, so that row's listener is what keeps
 * one binding running at a time.
 */
package com.lorvotor.elementary.activity;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Toast;

import com.activeandroid.ActiveAndroid;
import com.d.a.b;
import com.lorvotor.elementary.R;
import com.lorvotor.elementary.api.ApiUrls;
import com.lorvotor.elementary.modelAdapter.JsonAccountUpdated;
import com.lorvotor.elementary.utils.ActivityStack;
import com.lorvotor.elementary.utils.LogUtils;
import com.lorvotor.elementary.wxapi.Json;
import com.lorvotor.elementary.wxapi.UserInfo;
import com.lorvotor.elementary.wxapi.WXEntryActivity;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.tencent.b.b.f.c;
import com.tencent.b.b.h.a_2;
import com.tencent.b.b.h.d;
import com.tendcloud.tenddata.TCAgent;

import org.apache.http.Header;

/**
 * 账号绑定：把微信账号绑定到当前（游客）账号。
 * WeChat gives an authorization code, the code gives WeChat's access token and user info, and
 * weixinLoginTokenUrl with the session token binds that WeChat user to the signed-in account. The
 * account the server returns is stored and the screen closes.
 */
public class AccountBindActivity extends FragmentActivity implements WXEntryActivity.WXEventHandle {

	private final String tag = "AccountBindActivity";
	private static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";
	private static final String WECHAT_APP_SECRET = "YOUR_WECHAT_APP_SECRET";

	private a_2 iwxapi;
	private View weixinView;
	private View leftNav;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Pushed so that onBackPressed and the success path in bindWeixin can close this screen
		// with ActivityStack.finishTop.
		ActivityStack.getInstance().push(this);
		setContentView(R.layout.activity_account_bind);
		weixinView = findViewById(R.id.activity_account_bind_weixin);
		leftNav = findViewById(R.id.activity_account_bind_left_nav_button);
	}

	@Override
	public void onResume() {
		super.onResume();
		b.b(this);
		TCAgent.onResume(this);
		// The back listener clears itself before closing, so a quick double tap closes only one
		// screen.
		leftNav.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.setOnClickListener(null);
				onBackPressed();
			}
		});
		// Set again on every resume because a tap on the row removes the listener.
		weixinView.setOnClickListener(weixinClickListener);
	}

	@Override
	public void onPause() {
		super.onPause();
		b.a(this);
		TCAgent.onPause(this);
	}

	/**
	 * Removes itself until the binding has failed, so one tap starts one binding.
	 */
	private final View.OnClickListener weixinClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			v.setOnClickListener(null);
			iwxapi = d.a(AccountBindActivity.this, WECHAT_APP_ID, true);
			iwxapi.a(WECHAT_APP_ID);
			// 检查本地是否有微信客户端
			if (iwxapi.b()) {
				// Registered before the request goes out so WXEntryActivity can route WeChat's
				// answer to onResponse, which removes it again.
				WXEntryActivity.ehList.add(AccountBindActivity.this);
				c.a_2 req = new c.a_2();
				// The profile scope is needed because bindWeixin later sends the openid, nickname
				// and avatar.
				req.c = "snsapi_userinfo";
				req.d = "com.lorvotor.elementary";
				iwxapi.a(req);
			} else {
				Toast.makeText(AccountBindActivity.this, R.string.wechat_client_inavailable, Toast.LENGTH_SHORT).show();
				// No client, so no answer will come: the listener is put back at once so the user
				// can tap again.
				v.setOnClickListener(this);
			}
		}
	};

	/**
	 * WeChat's answer to the sign-in request (through WXEntryActivity): error code 0 carries the
	 * authorization code.
	 */
	@Override
	public void onResponse(com.tencent.b.b.d.b resp) {
		// Unregistered first, so later WeChat answers no longer reach this activity.
		WXEntryActivity.ehList.remove(this);
		iwxapi.a();
		// Both checks must hold before the cast; any other answer re-arms the row through
		// onBindFailure.
		if (resp.a == 0 && resp instanceof c.b) {
			getWeixinToken(((c.b) resp).e);
		} else {
			onBindFailure();
		}
	}

	private void getWeixinToken(String code) {
		Application.getInstance().get(ApiUrls.weixinAccessTokenUrl(WECHAT_APP_ID, WECHAT_APP_SECRET, code), new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] body) {
				Json json = new Gson().fromJson(new String(body), Json.class);
				// An error answer still parses, with access_token and openid left null, so both
				// are checked before going on.
				if (json != null && json.access_token != null && json.openid != null) {
					getWeixinUser(json.access_token, json.openid);
				} else {
					onBindFailure();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
				onBindFailure();
			}
		});
	}

	private void getWeixinUser(String accessToken, String openId) {
		Application.getInstance().get(ApiUrls.weixinUserInfoUrl(accessToken, openId), new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] body) {
				String response = new String(body);
				UserInfo userInfo = new Gson().fromJson(response, UserInfo.class);
				// Gson still builds a UserInfo from an error body, so an errcode key in the text
				// or a missing openid rejects it.
				if (!response.contains("errcode") && userInfo != null && userInfo.openid != null) {
					bindWeixin(userInfo);
				} else {
					onBindFailure();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
				onBindFailure();
			}
		});
	}

	/**
	 * The query values are encoded here: ApiUrls appends them as they are.
	 */
	private void bindWeixin(UserInfo userInfo) {
		// A null avatar or nickname becomes an empty string, so no null value reaches Uri.encode.
		String url = ApiUrls.weixinLoginTokenUrl(Uri.encode(userInfo.openid),
				Uri.encode(userInfo.headimgurl == null ? "" : userInfo.headimgurl),
				Uri.encode(userInfo.nickname == null ? "" : userInfo.nickname),
				Application.getInstance().getSession().access_token);
		Application.getInstance().post(url, null, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] body) {
				String json = new String(body);
				LogUtils.debug(tag, json);
				JsonAccountUpdated object = new Gson().fromJson(json, JsonAccountUpdated.class);
				// The bind succeeded only if the answer carries an account; anything else is shown
				// as a failure.
				if (object == null || object.account == null) {
					onBindFailure();
					return;
				}
				// Stored like an avatar change: the account row is updated and the cached session
				// dropped, so the account screens read the bound account again.
				ActiveAndroid.beginTransaction();
				object.account.update();
				ActiveAndroid.setTransactionSuccessful();
				ActiveAndroid.endTransaction();
				Application.getInstance().setSession(null);
				Toast.makeText(getApplicationContext(), "绑定成功", Toast.LENGTH_SHORT).show();
				// Only runs once the account is stored, so the closed screen leaves the updated
				// data behind.
				ActivityStack.getInstance().finishTop();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
				// body is null when no server answer arrived, so it is logged only when present.
				if (body != null) {
					LogUtils.debug(tag, new String(body));
				}
				onBindFailure();
			}
		});
	}

	private void onBindFailure() {
		Toast.makeText(getApplicationContext(), "绑定失败, 请重试", Toast.LENGTH_SHORT).show();
		// Puts back the listener the tap removed, so after any failure the user can try again.
		weixinView.setOnClickListener(weixinClickListener);
	}

	@Override
	public void onBackPressed() {
		// Back goes through ActivityStack instead of the default, in step with the push in
		// onCreate.
		ActivityStack.getInstance().finishTop();
	}
}
