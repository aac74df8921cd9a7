/*
 * Data holder pairing an XKUser account with an access token string.
 */
package com.lorvotor.elementary.dataAdapter;

import com.lorvotor.elementary.model.XKUser;

public class AccountUpdatedJson {
    public XKUser account;
    public String access_token;
}
