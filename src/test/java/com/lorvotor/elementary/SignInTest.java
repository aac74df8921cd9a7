/*
 * Signs a seeded account in through AppHost and checks three results: the screen reached next is
 * SecondSplashActivity, the Application singleton now holds a session carrying the account's name,
 * and following on from that splash ends on NewTabMainActivity.
 */
package com.lorvotor.elementary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.lorvotor.elementary.activity.Application;
import com.lorvotor.elementary.activity.NewTabMainActivity;
import com.lorvotor.elementary.activity.SecondSplashActivity;
import com.lorvotor.elementary.model.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Test
    public void signInStoresTheSessionAndOpensTheTabs() throws Exception {
        Activity next = AppHost.signIn("xiaoming@example.com", "secret1");
        assertTrue(next instanceof SecondSplashActivity);
        // The session is read from the Application singleton, so the sign-in has to store it there
        // and not only on the screen.
        Session session = Application.getInstance().getSession();
        assertNotNull(session);
        assertEquals("小明", session.account.name);
        assertTrue(AppHost.follow(next, 2500) instanceof NewTabMainActivity);
    }
}
