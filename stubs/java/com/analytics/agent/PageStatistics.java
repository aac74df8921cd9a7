// Stand-in for an unknown page-statistics library (com.analytics.agent; not served): no-op.
package com.analytics.agent;

public final class PageStatistics {

    private PageStatistics() {
    }

    public static void onPageStart(String pageName) {
    }

    public static void onPageEnd(String pageName) {
    }
}
