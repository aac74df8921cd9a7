package com.lorvotor.elementary.api;

/**
 * Package-private host shared by the URL builders that extend this class.
 */
public class ApiBase {
    static String host() {
        return host("media.example");
    }

    /**
     * The server for a host name the code gives. The setting "elementary.server" (a JVM system
     * property, host:port) points every https host at one server; unset, the name stays.
     */
    public static String host(String name) {
        return System.getProperty("elementary.server", name);
    }

    /**
     * The same for plain http addresses, through the setting "elementary.server.http".
     */
    public static String httpHost(String name) {
        return System.getProperty("elementary.server.http", name);
    }
}
