package com.lorvotor.elementary;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/** Starts the replacement server before the first test, so every test's app is pointed at it. */
public class BackendListener extends RunListener {
    @Override
    public void testRunStarted(Description description) throws Exception {
        Backend.start();
    }
}
