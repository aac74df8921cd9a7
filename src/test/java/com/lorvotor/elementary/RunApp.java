package com.lorvotor.elementary;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/** The start command's program: runs the app in Robolectric (AppHost) through JUnitCore. */
public class RunApp {
    public static void main(String[] args) throws Exception {
        Backend.start();
        Result r = new JUnitCore().run(AppHost.class);
        for (Failure f : r.getFailures()) {
            System.out.println("FAILED " + f.getTestHeader() + ": " + f.getTrace());
        }
        System.exit(r.wasSuccessful() ? 0 : 1);
    }
}
