/*
 * ActiveAndroid table row that records a source URI, its local copy and an MD5 value, with a
 * creation timestamp. update() is an upsert keyed by src_uri. It looks up a stored row with the
 * same src_uri, copies this object's fields into that row and saves it. If no row matches, it
 * saves this object as a new row.
 */
package com.lorvotor.elementary.model.startup;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.lorvotor.elementary.utils.DateUtils;

@Table(name = "MyFiles")
public class MyFile extends Model {

    @Column(name = "_id")
    public int id;
    @Column(name = "src_uri")
    public String src_uri;
    @Column(name = "local_uri")
    public String local_uri;
    @Column(name = "md5_value")
    public String md5_value;
    @Column(name = "created_at")
    public String created_at;

    public MyFile() {
        super();
    }

    /**
     * Overwrites every mapped field, including created_at, so after update() the stored row
     * mirrors the caller.
     */
    private void copy(MyFile update) {

        this.id = update.id;
        this.src_uri = update.src_uri;
        this.local_uri = update.local_uri;
        this.md5_value = update.md5_value;

        this.created_at = update.created_at;

    }

    public void update() {
        // executeSingle yields one matching row or null. If several rows share a src_uri, only the
        // one returned is updated.
        MyFile db = new Select().from(MyFile.class).where("src_uri = ?", this.src_uri).executeSingle();
        if (db != null) {
            db.copy(this);
            db.save();
        } else
            this.save();
    }

    /**
     * created_at is stamped here from DateUtils.localTimeAsUtcTimestamp. Calling update() on a
     * freshly built object therefore replaces the stored creation time.
     */
    public MyFile(int id, String src_uri, String local_uri, String md5_value) {
        super();
        this.id = id;
        this.src_uri = src_uri;
        this.local_uri = local_uri;
        this.md5_value = md5_value;
        this.created_at = DateUtils.localTimeAsUtcTimestamp();
    }
}
