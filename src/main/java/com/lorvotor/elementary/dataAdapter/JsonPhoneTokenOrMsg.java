/*
 * Read-only holder of a message and a phone token: private fields exposed through getters, with no
 * setters.
 */
package com.lorvotor.elementary.dataAdapter;

public class JsonPhoneTokenOrMsg {

    private String message;
    private String phone_token;

    public String getMessage() {
        return message;
    }

    public String getPhone_token() {
        return phone_token;
    }
}
