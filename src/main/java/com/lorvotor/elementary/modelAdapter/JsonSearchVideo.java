/*
 * Public-field record for one video hit, held in JsonSearchResult.videos.
 */
package com.lorvotor.elementary.modelAdapter;

public class JsonSearchVideo{
    public int id;
    public int account_id;
    public String title;
    public String description;
    public String type;
    public int status;
    public String created_at;
}
