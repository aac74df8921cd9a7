/*
 * Checks what the Application sets up at start: the image loader is initialised, the ActiveAndroid
 * database is open, and two notification preferences hold 2. It then checks the first launch: it
 * shows FirstSplashActivity with the app name on screen and counts one open since install.
 */
package com.lorvotor.elementary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.activeandroid.ActiveAndroid;
import com.lorvotor.elementary.activity.Application;
import com.lorvotor.elementary.activity.FirstSplashActivity;
import com.lorvotor.elementary.utils.SharedPrefsUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void appStartsOnTheSplash() throws Exception {
        // Robolectric creates the app's own Application subclass, so its start-up work has already
        // run when the test body begins.
        Application app = (Application) RuntimeEnvironment.getApplication();
        assertTrue(ImageLoader.getInstance().isInited());
        assertNotNull(ActiveAndroid.getDatabase());
        assertEquals(2, SharedPrefsUtils.getInt(app, "ACCEPT_TUISONG"));
        assertEquals(2, SharedPrefsUtils.getInt(app, "TWOG_THREEG_FOURG_NOTIFICATION"));

        Activity splash = AppHost.launcher();
        assertTrue(splash instanceof FirstSplashActivity);
        // In a fresh test application the open counter must read exactly 1 after the first
        // launcher start.
        assertEquals(1, SharedPrefsUtils.getInt(app, "OPEN_TIMES_SCINCE_INSTALL"));
        assertTrue(AppHost.texts(splash.getWindow().getDecorView()).contains(app.getString(R.string.app_name)));
    }
}
