// Stand-in for an unknown page-statistics library (com.analytics.sdk; not served): no-op.
package com.analytics.sdk;

import android.content.Context;

public final class PageStatistics {

    private PageStatistics() {
    }

    public static void setEnabled(boolean enabled) {
    }

    public static void onPageResume(Context context) {
    }

    public static void onPagePause(Context context) {
    }
}
