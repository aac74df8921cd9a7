package com.lorvotor.elementary;

import android.app.Application;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplication;

/**
 * The host's part: each test starts the app anew, but Robolectric keeps classes loaded between
 * tests where Android would start a new process. When the Application is created, the previous
 * process's threads and requests end (its ANR watchdog, thread pool and request queue), and the
 * singletons the app's screens register with (the event bus, the support library's local
 * broadcasts) start empty and no push service runs, as in a new process.
 */
@Implements(Application.class)
public class NewProcessShadow extends ShadowApplication {

    @Implementation
    protected void onCreate() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // by name: a test class run in another sandbox started its watchdog from another class loader
            if (thread.getClass().getName().equals(com.github.anrwatchdog.ANRWatchDog.class.getName())) {
                thread.interrupt();
            }
        }
        java.util.concurrent.ThreadPoolExecutor pool = read("threadPool");
        if (pool != null) {
            pool.shutdownNow();
        }
        com.android.volley.RequestQueue queue = read("requestQueue");
        if (queue != null) {
            queue.cancelAll(request -> true);
            queue.stop();
        }
        com.lorvotor.elementary.jpush.JPushService.tagsApplied = false;
        com.lorvotor.elementary.jpush.JPushService.running = false;
        com.lorvotor.elementary.activity.FeedFlowActivity.currentVideo = null;
        clear(de.greenrobot.event.EventBus.class, "defaultInstance");
        clear(android.support.v4.content.LocalBroadcastManager.class, "mInstance");
    }

    @SuppressWarnings("unchecked")
    private static <T> T read(String field) {
        try {
            java.lang.reflect.Field f = com.lorvotor.elementary.activity.Application.class.getDeclaredField(field);
            f.setAccessible(true);
            return (T) f.get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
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
