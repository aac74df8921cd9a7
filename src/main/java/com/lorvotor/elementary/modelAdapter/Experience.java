/*
 * Merges an account-series link and its series into one flat object, so both sets of values travel
 * together. copyfromAccountSerie fills the id, membership, status and account fields.
 * copyfromSerie fills the title, counters, covers and progress fields. The two methods write
 * disjoint fields, so they can run in either order without overwriting each other.
 */
package com.lorvotor.elementary.modelAdapter;

import com.lorvotor.elementary.model.AccountSerie;
import com.lorvotor.elementary.model.Cover_16x6;
import com.lorvotor.elementary.model.Cover_16x9;
import com.lorvotor.elementary.model.Serie;
import com.lorvotor.elementary.model.User;

/**
 * 兼容体验 Serie
 */
public class Experience {
    /**
     * Both underscore counters are filled only by copyfromSerie.
     */
    public int _likes_count;
    public int _posts_count;
    public int  id;
    public int serie_id;
    /**
     * accountId comes from the account-series link, while account_id further down comes from the
     * series. They are separate fields and may hold different values.
     */
    public int accountId;
    //account_serie 新增的参数
    public String duty;
    public int role;
    public int display_order;
    public String created_at;
    public String updated_at;
    public int operator_id;
    public int series_status;
    public boolean deleted;
    public boolean online;
    public User account;
    //Serie复制过来的
    public String title;
    public String on_air_at;
    public int account_id;
    public int view_count;
    public int follows_count;
    public String description;
    public String cover;
    public boolean is_has_season;
    public int onlines_count;
    public Cover_16x6 cover_16x6;
    public Cover_16x9 cover_16x9;
    public int update_to_episode;
    public String update_to;
    public int online_videos_count;

    /**
     * Takes id, serie_id and timestamps from the link rather than the series. account is assigned
     * by reference, so it is shared with accountSerie and not duplicated.
     */
    public void copyfromAccountSerie(AccountSerie accountSerie) {
        this.id = accountSerie.id;
        this.accountId =  accountSerie.account_id ;
        this.serie_id = accountSerie.serie_id ;
        this.duty = accountSerie.duty ;
        this.role = accountSerie.role ;
        this.display_order = accountSerie.display_order ;
        this.created_at = accountSerie.created_at ;
        this.updated_at = accountSerie.updated_at ;
        this.operator_id = accountSerie.operator_id ;
        this.series_status = accountSerie.series_status ;
        this.deleted = accountSerie.deleted ;
        this.online = accountSerie.online ;
        this.account = accountSerie.account;
    }

    /**
     * Assigns the cover objects by reference, so they are shared with serie; later changes to
     * those objects show through both.
     */
    public void copyfromSerie(Serie serie) {
        this.title = serie.title;
        this.on_air_at = serie.on_air_at;
        this.account_id =  serie.account_id;
        this.view_count = serie.view_count;
        this.follows_count =  serie.follows_count;
        this.description = serie.description;
        this.cover = serie.cover;
        this.is_has_season = serie.is_has_season;
        this.onlines_count = serie.onlines_count;
        this._likes_count =serie._likes_count;
        this._posts_count = serie._posts_count;
        this.cover_16x6 = serie.cover_16x6;
        this.cover_16x9 = serie.cover_16x9;
        this.update_to_episode = serie.update_to_episode;
        this.update_to = serie.update_to;
        this.online_videos_count =serie.online_videos_count;
    }

}
