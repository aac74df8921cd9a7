// Stand-in for the JPush Android SDK (not served). There is no push service here: init/stopPush do
// nothing, setAliasAndTags answers at once on the main thread, and deliver() lets the host (a test,
// or the backend replacement's path) hand a push to the app as JPush would: a broadcast to the app's
// package with the JPush intent action and extras. registeredTags() tells the host which tags the
// app registered last (stand-in only).
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.Set;

public final class JPushInterface {

    public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String ACTION_RICHPUSH_CALLBACK = "cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK";
    public static final String ACTION_CONNECTION_CHANGE = "cn.jpush.android.intent.CONNECTION";

    public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
    public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";
    public static final String EXTRA_CONNECTION_CHANGE = "cn.jpush.android.CONNECTION_CHANGE";

    private static int lastNotificationId;
    private static Set<String> registeredTags;

    private JPushInterface() {
    }

    public static void init(Context context) {
    }

    public static void stopPush(Context context) {
    }

    /** Answers on the main thread: 6001 when both alias and tags are null, else 0 (success). */
    public static void setAliasAndTags(Context context, final String alias, final Set<String> tags,
            final TagAliasCallback callback) {
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (tags != null) {
                    registeredTags = tags;
                }
                callback.gotResult(alias == null && tags == null ? 6001 : 0, alias, tags);
            }
        });
    }

    /** Stand-in only: the tags the app set last, or null before any. */
    public static Set<String> registeredTags() {
        return registeredTags;
    }

    /**
     * Stand-in only (no JPush method): broadcasts a push to the app's own package. action is one of
     * the ACTION_* constants; message goes in EXTRA_MESSAGE, extraJson (may be null) in EXTRA_EXTRA;
     * notifications also carry a new int EXTRA_NOTIFICATION_ID.
     */
    public static void deliver(Context context, String action, String message, String extraJson) {
        Intent intent = new Intent(action);
        intent.addCategory(context.getPackageName());
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_MESSAGE, message);
        if (extraJson != null) {
            intent.putExtra(EXTRA_EXTRA, extraJson);
        }
        if (ACTION_NOTIFICATION_RECEIVED.equals(action) || ACTION_NOTIFICATION_OPENED.equals(action)) {
            intent.putExtra(EXTRA_NOTIFICATION_ID, ++lastNotificationId);
        }
        context.sendBroadcast(intent);
    }
}
