/*
 * Groups three lists of search hits: series, videos and account series.
 */
package com.lorvotor.elementary.dataAdapter;

import java.util.List;

public class JsonSearchResult {
    public List<JsonSearchSerie> series;
    public List<JsonSearchVideo> videos;
    public List<JsonSearchAccountSerie> account_series;
}
