/*
 * Data holder for an XKUser account, an access token and a message string.
 */
package com.lorvotor.elementary.dataAdapter;

import com.lorvotor.elementary.model.XKUser;

public class JsonAccessTokenOrMsg {
    public XKUser account;
    public String access_token;
    public String message;
}
