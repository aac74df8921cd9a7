/*
 * Holds one record of a user's ID lists (liked and purchased videos, followed and purchased
 * series) plus two timestamps, and turns it into a PersonalID by passing every field to that
 * type's constructor.
 */
package com.lorvotor.elementary.modelAdapter;

import com.lorvotor.elementary.model.PersonalID;

public class JsonPersonalIDs {
    public  int id;
    public  int account_id;
    public  String[] like_videos;
    public  String[] purchase_videos;
    public  String[] follow_series;
    public  String[] purchase_series;
    public  String created_at;
    public  String updated_at;

    public PersonalID toDBModel(){
        // Arguments follow this class's own constructor order, with purchase_series last after the
        // two timestamps, and the arrays are passed on as the same references.
        return new PersonalID(id,account_id,like_videos,purchase_videos,follow_series,created_at,updated_at,
                purchase_series);
    }

    public JsonPersonalIDs(int id, int account_id, String[] like_videos, String[] purchase_videos, String[] follow_series, String created_at, String updated_at, String[] purchase_series) {
        this.id = id;
        this.account_id = account_id;
        this.like_videos = like_videos;
        this.purchase_videos = purchase_videos;
        this.follow_series = follow_series;
        this.created_at = created_at;
        this.updated_at = updated_at;
        this.purchase_series = purchase_series;
    }
}
