package com.lorvotor.elementary;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * Starts the replacement server (stubs/server) as its own process, once per JVM, and points the
 * app's hosts at it through the "elementary.server" settings, before any of the app's classes
 * reads them.
 */
public final class Backend {
    private static Process process;

    private Backend() {
    }

    public static synchronized void start() throws Exception {
        // The settings are the JVM's: a server started outside Robolectric's sandbox (BackendListener,
        // RunApp) serves the tests inside it too.
        if (process != null || System.getProperty("elementary.server") != null) {
            return;
        }
        process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "-cp", System.getProperty("test.classes.dir"), "com.lorvotor.elementary.server.Server",
                System.getProperty("tls.dir") + "/server.p12", System.getProperty("server.data"))
                .redirectError(ProcessBuilder.Redirect.INHERIT).start();
        String line = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8)).readLine();
        String[] ports = line.split(" ");
        System.setProperty("elementary.server", "localhost:" + ports[1]);
        System.setProperty("elementary.server.http", "localhost:" + ports[2]);
        Runtime.getRuntime().addShutdownHook(new Thread(() -> process.destroy()));
    }
}
