// Stand-in for an unknown page-statistics library (com.stats.agent; not served): no-op.
package com.stats.agent;

public final class PageAgent {

    private PageAgent() {
    }

    public static void pageStart(String pageName) {
    }

    public static void pageEnd(String pageName) {
    }
}
