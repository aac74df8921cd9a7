/*
 * Shares a link to a given video on WeChat after asking the user to authorize, using the first
 * home banner's title and description as the message text. Construction reads the banner, adds the
 * instance to WXEntryActivity.ehList, sets up iwxapi and calls requestAuth. onResponse code 0 then
 * drives three asynchronous steps: onReqSuccess trades the code for a token and openid,
 * getUserInfo loads the profile, and onWXSuccess posts it with video.id to the app server.
 * onWXSuccess then builds the share from the URL the server returns. Failures surface as toasts,
 * and most ending paths call cleanUp, which calls unregToWx and takes the instance out of ehList.
 */
package com.lorvotor.elementary.wxapi;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Toast;

import com.lorvotor.elementary.R;
import com.lorvotor.elementary.api.ApiUrls;
import com.lorvotor.elementary.activity.Application;
import com.lorvotor.elementary.model.HomeBanner;
import com.lorvotor.elementary.model.Serie;
import com.lorvotor.elementary.model.Video;
import com.lorvotor.elementary.utils.LogUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.tencent.b.b.f.c;
import com.tencent.b.b.f.g;
import com.tencent.b.b.f.h;
import com.tencent.b.b.h.a_2;
import com.tencent.b.b.h.d;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class WXWrapperSerieBanner implements WXEntryActivity.WXEventHandle {
	/**
	 * Tag used for each LogUtils.debug call in this class.
	 */
	private final String TAG = "WXWrapperSerie";
	private a_2 iwxapi; // IWXAPI 是第三方app和微信通信的openapi接口
	/**
	 * Weak so that slow network callbacks do not keep the Context alive; the server-error and
	 * login-failure toasts check get() for null first.
	 */
	private WeakReference<Context> weakContext;
	private Serie serie;
	private Video video;
	private int scene;
	/**
	 * Read before the instance joins ehList, so an empty banner list throws
	 * IndexOutOfBoundsException before any registration happens.
	 */
	private HomeBanner homeBanner;
	public final Map<String, String> blah;

	public WXWrapperSerieBanner(Context ctx, Serie serie, Video v, int scene) {
		this.weakContext = new WeakReference<Context>(ctx);
		this.blah = new HashMap<String, String>();
		homeBanner = Application.getInstance().getJsonConfig().a_app_home_banners.get(0);

		// Must precede requestAuth so the instance is listed by the time onResponse is needed.
		WXEntryActivity.ehList.add(this);
		this.serie = serie;
		this.video = v;
		this.scene = scene;

		// ctx is still held by the parameter here, so get() returns it unchanged.
		regToWx(weakContext.get());
		requestAuth();
	}

	/**
	 * Undoes both steps of the constructor: unregToWx, then removal from ehList.
	 */
	public void cleanUp() {
		unregToWx();
		WXEntryActivity.ehList.remove(this);
	}

	/**
	 * 注册当前的微信第三方app到微信openapi
	 * 
	 * @param ctx
	 *            第三方的Activity
	 */
	private void regToWx(Context ctx) {
		iwxapi = d.a(ctx, "YOUR_WECHAT_APP_ID", true);
		iwxapi.a("YOUR_WECHAT_APP_ID");
	}

	/**
	 * 取消注册到微信openapi
	 */
	private void unregToWx() {
		iwxapi.a();
	}

	/**
	 * 请求第三方app从微信获取 Authorization code (授权码)
	 */
	private void setScope() {
		final String state = "com.lorvotor.elemantary"; // value自定义，微信返回后会原封不动的带回来
		c.a_2 req = new c.a_2();
		req.c = "snsapi_userinfo"; // 基本信息
		req.d = state;
		iwxapi.a(req);
	}

	/**
	 * If b() is false a toast is the only effect; the instance remains in ehList because cleanUp
	 * is not called.
	 */
	public void requestAuth() {
		// 检查本地是否有微信（移动端）客户端
		if (iwxapi.b()) {
			setScope();
		} else {
			Context ctx = weakContext.get();
			if (ctx != null) {
				Toast.makeText(ctx, R.string.wechat_client_inavailable, Toast.LENGTH_SHORT).show();// 未安装微信或微信版本过低
			}
		}
	}

	/**
	 * call to get Access token
	 * 
	 * @param code
	 *            the auth code
	 */
	private void onReqSuccess(String code) {
		// 获取第一步的code后，请求以下链接获取access_token
		Application.getInstance().get(ApiUrls.weixinAccessTokenUrl("YOUR_WECHAT_APP_ID", "YOUR_WECHAT_APP_SECRET", code), new AsyncHttpResponseHandler() {
			// Continues to getUserInfo only when both access_token and openid were parsed as
			// non-null; otherwise onWXFailure ends the sequence.
			@Override
			public void onSuccess(int statusCode, org.apache.http.Header[] headers, byte[] responseBody) {
				String jsonString = new String(responseBody);
				Gson gson = new Gson();
				Json j = gson.fromJson(jsonString, new TypeToken<Json>() {
				}.getType());
				// The token is masked as "***" in the log; a missing token logs "null".
				LogUtils.debug(TAG, "result.access_token =" + (j.access_token != null ? "***" : null));
				LogUtils.debug(TAG, "result.openid =" + j.openid);
				if (j.access_token != null && j.openid != null) {
					getUserInfo(j.access_token, j.openid);
				} else {
					onWXFailure();
				}
			}

			@Override
			public void onFailure(int statusCode, org.apache.http.Header[] headers, byte[] responseBody, Throwable error) {
				// The error body, when the client received one, is logged before the failure
				// toast.
				if (responseBody != null) {
					LogUtils.debug(TAG, new String(responseBody));
				}
				onWXFailure();
			}
		});
	}

	// 获取用户信息
	private void getUserInfo(final String access_token, final String openid) {
		Application.getInstance().get(ApiUrls.weixinUserInfoUrl(access_token, openid), new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, org.apache.http.Header[] headers, byte[] responseBody) {
				String response = new String(responseBody);
				LogUtils.debug(TAG, "getUserInfo = " + response);
				// A body containing "errcode" or "errmsg" anywhere, e.g. {"errcode":1}, is treated
				// as an error and ends the flow through onWXFailure.
				if (!response.contains("errcode") && !response.contains("errmsg")) {
					onWXSuccess(response);
				} else {
					onWXFailure();
				}
			}

			@Override
			public void onFailure(int statusCode, org.apache.http.Header[] headers, byte[] responseBody, Throwable error) {
				onWXFailure();
			}
		});

	}

	/**
	 * Converts the profile JSON to UserInfo and posts it with the session access_token and
	 * video.id; the server's reply carries the URL to share.
	 */
	public void onWXSuccess(String json) {
		Gson gson = new Gson();
		UserInfo userInfo = gson.fromJson(json, new TypeToken<UserInfo>() {
		}.getType());

		RequestParams rp = userInfo.toParams(Application.getInstance().getSession().access_token, video.id);
		Application.getInstance().post(ApiUrls.weixinSupportersCreateUrl(), rp, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, org.apache.http.Header[] headers, byte[] responseBody) {
				String json = new String(responseBody);
				LogUtils.debug(TAG, json);
				// A reply containing "message" anywhere counts as an error reply: a toast is shown
				// and cleanUp runs.
				if (!json.contains("message")) {
					Gson gson = new Gson();
					HDUrl hdUrl = gson.fromJson(json, new TypeToken<HDUrl>() {
					}.getType());

					h webpage = new h();
					webpage.a = addSuffix(hdUrl.url, video.id);

					// Thumbnail decode size, 200 by 200 pixels.
					ImageSize s = new ImageSize(200, 200);
					final g wxMediaMessage = new g();
					wxMediaMessage.e = webpage;

					// Validated before loading the image so no message goes out without title and
					// description; StringUtils.isEmpty covers both null and "".
					if (StringUtils.isEmpty(homeBanner.share_title) || StringUtils.isEmpty(homeBanner.share_desc)) {
						Toast.makeText(weakContext.get(), "出错", Toast.LENGTH_SHORT).show();
						cleanUp();
						return;
					}
					wxMediaMessage.b = homeBanner.share_title;
					wxMediaMessage.c = homeBanner.share_desc;

					// On load failure the message is sent without a thumbnail, on success with the
					// bitmap attached, and on cancel not at all.
					ImageLoader.getInstance().loadImage("assets://weixin_share_small.jpg", s, new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {
						}

						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
							com.tencent.b.b.f.d.a_2 req = new com.tencent.b.b.f.d.a_2();
							req.c = wxMediaMessage;
							req.a = String.valueOf(System.currentTimeMillis()); // transaction字段用于唯一标识一个请求
							req.d = scene; // timeline: WXSceneTimeline, WXSceneSession: 分享到朋友列表
							iwxapi.a(req);
							// The instance leaves ehList right after the request is passed to
							// iwxapi.
							cleanUp();
						}

						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							wxMediaMessage.a(loadedImage);
							com.tencent.b.b.f.d.a_2 req = new com.tencent.b.b.f.d.a_2();
							req.c = wxMediaMessage;
							req.a = String.valueOf(System.currentTimeMillis()); // transaction字段用于唯一标识一个请求
							req.d = scene; // timeline: WXSceneTimeline, WXSceneSession: 分享到朋友列表
							iwxapi.a(req);
							cleanUp();

						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {
							// Ends the sequence without sending.
							cleanUp();
						}
					});

				} else {
					if (weakContext.get() != null) {
						Toast.makeText(weakContext.get(), "服务器响应失败", Toast.LENGTH_SHORT).show();
					}
					cleanUp();
				}
			}

			@Override
			public void onFailure(int statusCode, org.apache.http.Header[] headers, byte[] responseBody, Throwable error) {
				if (weakContext.get() != null) {
					Toast.makeText(weakContext.get(), "服务器响应失败", Toast.LENGTH_SHORT).show();
				}
				// Calls cleanUp directly instead of onWXFailure, so only the server-error toast
				// appears, not the login-failure one as well.
				cleanUp();
			}
		});
	}

	private String addSuffix(String url, int video_id) {
		return url;
	}

	/**
	 * Every failed token or profile step ends here: a login-failure toast when a Context is still
	 * available, then cleanUp.
	 */
	public void onWXFailure() {
		if (weakContext.get() != null) {
			Toast.makeText(weakContext.get(), "微信登陆失败", Toast.LENGTH_SHORT).show();
		}
		cleanUp();
	}

	@Override
	public void onResponse(com.tencent.b.b.d.b resp) {
		// Codes -4 and -2 show a toast and end the sequence; -3 only shows a toast and leaves the
		// instance registered; 0 continues.
		switch (resp.a) {
		case -4:
			// AuthDenied
			Toast.makeText(weakContext.get(), "授权失败", Toast.LENGTH_SHORT).show();
			cleanUp();
			break;
		case -3:
			// sent failed
			Toast.makeText(weakContext.get(), "发送失败", Toast.LENGTH_SHORT).show();
			break;
		case -2:
			// user cancel
			Toast.makeText(weakContext.get(), "取消分享", Toast.LENGTH_SHORT).show();
			cleanUp();

			break;
		// resp is cast to c.b and its field e is handed to onReqSuccess as the authorization code.
		case 0:
			// get Access token
			onReqSuccess(((c.b) resp).e);
			break;
		// Other codes are ignored and leave the instance in ehList.
		default:
			break;
		}
	}
}
