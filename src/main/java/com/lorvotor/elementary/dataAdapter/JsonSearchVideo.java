/*
 * Plain data record for a video search hit: ids, text fields, a status and a creation time.
 */
package com.lorvotor.elementary.dataAdapter;

public class JsonSearchVideo {
    public int id;
    public String title;
    public String description;
    public String type;
    public int account_id;
    public int status;
    public String created_at;
}
