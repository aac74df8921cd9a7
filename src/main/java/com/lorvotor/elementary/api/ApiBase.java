package com.lorvotor.elementary.api;

/**
 * Package-private host shared by the URL builders that extend this class.
 */
public class ApiBase {
    static String host() {
        return "media.example";
    }
}
