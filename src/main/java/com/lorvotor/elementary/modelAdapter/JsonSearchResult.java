/*
 * Groups one search response into three lists: series, account series and videos.
 */
package com.lorvotor.elementary.modelAdapter;

import java.util.List;

public class JsonSearchResult {
    public List<JsonSearchSerie> series;
    public List<JsonSearchAccountSerie> account_series;
    public List<JsonSearchVideo> videos;
}
