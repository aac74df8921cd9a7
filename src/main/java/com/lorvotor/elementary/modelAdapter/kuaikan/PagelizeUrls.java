/*
 * Pairs the previous and next page addresses of a paged response, and either one may be null.
 */
package com.lorvotor.elementary.modelAdapter.kuaikan;

import android.support.annotation.Nullable;

public class PagelizeUrls {
    @Nullable
    public String preUrl;
    @Nullable
    public String nextUrl;

    public PagelizeUrls(@Nullable String pre, @Nullable String next){
        this.preUrl = pre;
        this.nextUrl = next;
    }
}
