/*
 * Carries the series and video IDs that Gson fills from an opened notification's extra JSON,
 * matched by the field names videoId and serieId.
 */
package com.lorvotor.elementary.jpush;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "PushVideoInfos")
public class PushVideoInfo extends Model {
    @Column(name = "video_id")
    public int videoId;
    @Column(name = "serie_id")
    public int serieId;
}
