/*
 * Plain data holder filled from a response: an entry's ids, status, title, web link and image, its
 * videos and the series it belongs to.
 */
package com.lorvotor.elementary.modelAdapter.kuaikan;

import com.lorvotor.elementary.modelAdapter.JsonSerie;

import java.util.List;

public class JsonThirdTab {
    public int id;
    public int serie_id;
    public int account_id;

    public int status;
    public String title;
    public String web_url;
    public String web_image;

    public String created_at;
    public String updated_at;

    public List<JsonOddVideo> videos;

    public JsonSerie serie;
}
