package com.lorvotor.elementary;

import android.app.Application;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplication;

/**
 * The host's part: each test starts the app anew, but Robolectric keeps classes loaded between
 * tests where Android would start a new process. When the Application is created, the singletons
 * the app's screens register with (the event bus, the support library's local broadcasts) start
 * empty, as in a new process.
 */
@Implements(Application.class)
public class NewProcessShadow extends ShadowApplication {

    @Implementation
    protected void onCreate() {
        clear(de.greenrobot.event.EventBus.class, "defaultInstance");
        clear(android.support.v4.content.LocalBroadcastManager.class, "mInstance");
    }

    private static void clear(Class<?> type, String field) {
        try {
            java.lang.reflect.Field f = type.getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
