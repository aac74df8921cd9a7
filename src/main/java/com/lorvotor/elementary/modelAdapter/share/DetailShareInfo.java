/*
 * Carries what a detail page's share action needs in one object: the video's id, title and cover
 * address, the series' id, title and description, and a position.
 */
package com.lorvotor.elementary.modelAdapter.share;

import android.support.annotation.NonNull;

/**
 * 主要用于承载详情页卡Share的数据
 */

public class DetailShareInfo {
    public int video_id;
    public String video_title;
    public String video_cover_url;

    public int serie_id;
    public String serie_title;
    public String serie_description;

    public int extra_share_position;

    /**
     * The four strings are marked non-null, so callers pass empty text rather than null for
     * missing values.
     */
    public DetailShareInfo(int vid, @NonNull String vtitle, @NonNull String cover_url,
                           int sid, @NonNull String stitle, @NonNull String sdescription,
                           int pos){
        this.video_id = vid;
        this.video_title = vtitle;
        this.video_cover_url = cover_url;
        this.serie_id = sid;
        this.serie_title = stitle;
        this.serie_description = sdescription;
        this.extra_share_position = pos;
    }
}
