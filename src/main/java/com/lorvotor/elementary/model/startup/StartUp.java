/*
 * ActiveAndroid row holding two startup images, one at 640x960 and one at 640x1136, with a version
 * number for each and string timestamps. update() is an upsert keyed by the _id column. It loads
 * the matching row, copies every field from this object into it and saves it. If no row matches,
 * it saves this object instead.
 */
package com.lorvotor.elementary.model.startup;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.lorvotor.elementary.model.Beauty640x1136;
import com.lorvotor.elementary.model.Beauty640x960;

@Table(name = "StartUps")
public class StartUp extends Model {

    @Column(name = "_id")
    public int id;

    @Column(name = "Beauty640x960")
    public Beauty640x960 beauty640x960;
    @Column(name = "Beauty640x1136")
    public Beauty640x1136 beauty640x1136;

    @Column(name = "version640x960")
    public int version640x960;
    @Column(name = "version640x1136")
    public int version640x1136;

    @Column(name = "created_at")
    public String created_at;
    @Column(name = "updated_at")
    public String updated_at;

    public StartUp() {
        super();
    }

    public void update() {
        // The match uses the id field mapped to _id, so objects with equal ids share one row. An
        // object whose id was never set looks up _id 0.
        StartUp db = new Select().from(StartUp.class).where("_id = ?", this.id).executeSingle();
        if (db != null) {
            db.copy(this);
            db.save();
        } else
            this.save();

    }

    /**
     * Copies all seven mapped fields wholesale. A null image in update therefore overwrites the
     * stored image.
     */
    private void copy(StartUp update) {

        this.id = update.id;
        this.beauty640x960 = update.beauty640x960;
        this.beauty640x1136 = update.beauty640x1136;
        this.version640x960 = update.version640x960;
        this.version640x1136 = update.version640x1136;
        this.created_at = update.created_at;
        this.updated_at = update.updated_at;

    }

}
