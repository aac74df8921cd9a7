/*
 * Plain public fields for a WeChat profile plus video and account ids.
 */
package com.lorvotor.elementary.wxapi;

public class WeiXinSupporter {
	public String headimgurl, openid, unionid;
	public int video_id, account_id, sex;
	public String city, country, province, nickname;
}
