/*
 * Plain data holder for one carousel entry, with ids, title, ordering, status, string timestamps
 * and a cover of the shared modelAdapter Cover type.
 */
package com.lorvotor.elementary.model.discovery;

import com.lorvotor.elementary.modelAdapter.Cover;

public class DiscoverySlider {

    public int video_id;

    public int id;

    public int account_id;
    public int serie_id;
    public String title;
    public int display_order;
    public Cover cover;
    public int status;
    public String created_at;
    public String updated_at;
}
