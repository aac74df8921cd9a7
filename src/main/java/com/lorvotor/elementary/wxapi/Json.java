package com.lorvotor.elementary.wxapi;

/**
 * WeChat's answer to the access-token request (Gson, by field name).
 */
public class Json {
    public String access_token;
    public String openid;
}
