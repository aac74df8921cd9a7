/*
 * Plain data record with ids, a type, a status, a title, a duty and a deleted flag.
 */
package com.lorvotor.elementary.dataAdapter;

public class JsonSearchAccountSerie {
    public int id;
    public int account_id;
    public String type;
    public int series_status;
    public String title;
    public int serie_id;
    public String duty;
    public boolean deleted;
}
