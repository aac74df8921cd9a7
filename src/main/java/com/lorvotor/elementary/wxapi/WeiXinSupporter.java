package com.lorvotor.elementary.wxapi;

public class WeiXinSupporter {
	public String headimgurl;
	public int video_id, account_id, openid, unionid, sex;
	public String city, country, province, nickname;
}
