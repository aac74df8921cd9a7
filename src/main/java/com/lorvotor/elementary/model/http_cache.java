/*
 * Caches one HTTP response body per url in the table "http_caches" along with a creation time.
 * update() upserts the entry by url, and isOutDate() reports whether gmt_create is more than one
 * minute old.
 */
package com.lorvotor.elementary.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.lorvotor.elementary.utils.DateUtils;

import java.util.Date;

@Table(name = "http_caches")
public class http_cache extends Model {
    public http_cache(){}
	/**
	 * The url is unique with REPLACE on conflict, and update() looks entries up by this column.
	 */
	@Column(name = "url", unique = true,onUniqueConflict = Column.ConflictAction.REPLACE)
	public String url;
	@Column(name = "response")
	public String response;
    @Column(name = "gmt_create")
    public String gmt_create;

    public http_cache(String url,String response){
        this.url = url;
        this.response = response;
    }

    /**
     * For an existing url, copy() overwrites the response and stamps the time via
     * localTimeAsUtcTimestamp, then that stamp is replaced with currentIsoTimestamp before saving.
     * A new entry keeps the localTimeAsUtcTimestamp value.
     */
    public void update(){
        http_cache hc = new Select().from(http_cache.class).where("url = ?", url).executeSingle();
        if(hc != null){
            hc.copy(this);
            hc.gmt_create = DateUtils.currentIsoTimestamp();
            hc.save();
        }else{
            this.gmt_create = DateUtils.localTimeAsUtcTimestamp();
            this.save();
        }
    }

    private void copy(http_cache from){
        this.url = from.url;
        this.response = from.response;
        this.gmt_create = DateUtils.localTimeAsUtcTimestamp();
    }

    /**
     * Parses gmt_create with DateUtils.createIsoDateTimeFormat() and returns true once that moment
     * is more than one minute in the past.
     */
    public boolean isOutDate(){
        Date gmtCreate = DateUtils.parseDate(DateUtils.createIsoDateTimeFormat(),gmt_create);
        return DateUtils.isOlderThanMinutes(gmtCreate.getTime(), 1);
    }
}
