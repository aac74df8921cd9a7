/*
 * Response holder carrying an access token, the account, personal ids and a message string.
 */
package com.lorvotor.elementary.modelAdapter;

import com.lorvotor.elementary.model.User;

/**
 * 获取到AccessToken 的接口
 */
public class JsonAccessTokenOrMsg {
    public String access_token;
    public User account;
    public String  message;
    public JsonPersonalIDs personal_ids;

}
