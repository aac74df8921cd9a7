/*
 * Public-field record for one account-series hit, held in JsonSearchResult.account_series.
 */
package com.lorvotor.elementary.modelAdapter;

public class JsonSearchAccountSerie {
    public int id;
    public int account_id;
    public int serie_id;
    public String duty;
    public String type;
    public String title;
    public int series_status;
    public boolean deleted;
}
