/*
 * Plain data holder for one discovery entry, with ids, titles, episode, status and ordering
 * values, string timestamps, and a nested cover holding several sized image links.
 */
package com.lorvotor.elementary.model.discovery;

public class DiscoveryItem {

    public int id;
    public int video_id;
    public int serie_id;
    public String title;
    public int episode;
    public String serie_title;
    public int account_id;
    public String channel;
    public int status;
    public int display_order;
    public String created_at;
    public String updated_at;
    public Cover cover;

    /**
     * This is a non-static inner class, so creating one in code needs an enclosing DiscoveryItem
     * instance. It has the same fields as the modelAdapter Cover but is a separate type.
     */
    public class Cover{
        public String origin;
        public String x1080;
        public String x720;
        public String x640;
    }
}
