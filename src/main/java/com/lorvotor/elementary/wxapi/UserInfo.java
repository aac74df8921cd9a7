package com.lorvotor.elementary.wxapi;

import com.loopj.android.http.RequestParams;

/**
 * WeChat's user info (Gson, by field name), sent to weixin_supporters/create as a supporter of a
 * video; the parameter names are those of WeiXinSupporter.
 */
public class UserInfo {
    public String openid;
    public String unionid;
    public String nickname;
    public int sex;
    public String province;
    public String city;
    public String country;
    public String headimgurl;

    public RequestParams toParams(String accessToken, int videoId) {
        RequestParams params = new RequestParams();
        params.put("token", accessToken);
        params.put("video_id", String.valueOf(videoId));
        params.put("openid", openid);
        params.put("unionid", unionid);
        params.put("nickname", nickname);
        params.put("sex", String.valueOf(sex));
        params.put("province", province);
        params.put("city", city);
        params.put("country", country);
        params.put("headimgurl", headimgurl);
        return params;
    }
}
