/*
 * Response holder pairing an updated account with an access token.
 */
package com.lorvotor.elementary.modelAdapter;

import com.lorvotor.elementary.model.User;

public class JsonAccountUpdated {
    public User account;
    public String access_token;
}
