// Stand-in for an unknown page-statistics library (com.pagestats.agent; not served): no-op.
package com.pagestats.agent;

import android.content.Context;

public final class PageStatistics {

    private PageStatistics() {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
