// Stand-in for the TalkingData analytics SDK (not served): no-op.
package com.tendcloud.tenddata;

import android.content.Context;

public final class TCAgent {

    /** Log switch of the SDK; nothing is logged here. */
    public static boolean LOG_ON = true;

    private TCAgent() {
    }

    public static void init(Context context) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onPageStart(Context context, String pageName) {
    }

    public static void onPageEnd(Context context, String pageName) {
    }
}
