/*
 * Read-only pair of a message and a phone token; nothing in the class assigns them, so both start
 * out null.
 */
package com.lorvotor.elementary.modelAdapter;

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
