/*
 * Stores one account's id lists, one per category, in the local "PersonalIDs" table, with each
 * list kept as a single string column. The array constructor flattens arrays into those strings
 * with ModelUtil.toString, and toJsonModel turns them back into arrays with ModelUtil.toArray to
 * build a JsonPersonalIDs.
 */
package com.lorvotor.elementary.model;

import android.support.annotation.Nullable;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.lorvotor.elementary.model.utils.ModelUtil;
import com.lorvotor.elementary.modelAdapter.JsonPersonalIDs;

@Table(name = "PersonalIDs")
public class PersonalID extends Model {

    @Column(name = "_id")
    public int id;
    @Column(name = "account_id")
    public int account_id;
    /**
     * Each list column holds one string built by ModelUtil.toString. A null array is stored as an
     * empty string.
     */
    @Column(name = "like_videos")
    public String like_videos;
    @Column(name = "purchase_videos")
    public String purchase_videos;
    @Column(name = "follow_series")
    public String follow_series;
    /**
     * like_posts is neither set by the array constructor nor passed on by toJsonModel, so a newly
     * built object leaves it null.
     */
    @Column(name = "like_posts")
    public String like_posts;
    @Column(name = "purchase_series")
    public String purchase_series;

    @Column(name = "created_at")
    public String created_at;
    @Column(name = "updated_at")
    public String updated_at;

    public PersonalID() {
        super();
    }

    /**
     * The parameter order differs from the field order: purchase_series comes last, after the two
     * dates.
     */
    public PersonalID(int id, int account_id,
                      @Nullable String[] like_videos,
                      @Nullable String[] purchase_videos,
                      @Nullable String[] follow_series,
                      @Nullable String created_at,
                      @Nullable String updated_at,
                      @Nullable String[] purchase_series) {
        super();
        this.id = id;
        this.account_id = account_id;
        this.like_videos = like_videos == null ? "" : ModelUtil.toString(like_videos);
        this.purchase_videos = purchase_videos == null ? "" : ModelUtil.toString(purchase_videos);
        this.follow_series = follow_series == null ? "" : ModelUtil.toString(follow_series);
        this.created_at = created_at;
        this.updated_at = updated_at;
        this.purchase_series = purchase_series == null ? "" : ModelUtil.toString(purchase_series);
    }

    public JsonPersonalIDs toJsonModel() {
        // Each string column is split back with ModelUtil.toArray and passed in the same order the
        // array constructor takes, with purchase_series last.
        JsonPersonalIDs personalIDs = new JsonPersonalIDs(this.id, this.account_id,
                ModelUtil.toArray(this.like_videos),
                ModelUtil.toArray(this.purchase_videos),
                ModelUtil.toArray(this.follow_series),
                this.created_at,
                this.updated_at,
                ModelUtil.toArray(this.purchase_series));
        return personalIDs;
    }

}
