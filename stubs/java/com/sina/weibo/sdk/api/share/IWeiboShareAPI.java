// Stand-in for the old Weibo share SDK (com.sina.weibo.sdk.api.share; not served): the app's link
// to Weibo. The app calls its methods by their obfuscated names. Acts as an installed Weibo client
// that shares what it is sent and answers the sending activity (see StandInWeiboShareAPI).
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Intent;

public interface IWeiboShareAPI {

    /** Whether Weibo is installed: always true. */
    boolean a();

    /** Registers the app key with Weibo: always true. */
    boolean b();

    /** Reads Weibo's answer from an intent and hands it to the handler; false when there is none. */
    boolean a(Intent intent, e.a handler);

    /** Sends a message to share (sendRequest); Weibo answers through the activity's onNewIntent. */
    boolean sendRequest(Activity activity, String message);
}
