/*
 * Stores one search keyword with the time it was recorded, as a row in an ActiveAndroid table
 * where each keyword appears at most once. update inserts a keyword only if no row already holds
 * it.
 */
package com.lorvotor.elementary.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.lorvotor.elementary.utils.LogUtils;

@Table(name = "KeyWord_Historys")
public class KeyWord_History extends Model {
    /**
     * The unique constraint with REPLACE on conflict allows at most one row per keyword at the
     * database level.
     */
    @Column(name = "keyword", onUniqueConflict = Column.ConflictAction.REPLACE, unique = true)
    public String keyword;
    @Column(name = "created_at")
    public String created_at;

    public KeyWord_History() {
        super();
    }

    public KeyWord_History(String keyword, String created_at) {
        super();
        this.keyword = keyword;
        this.created_at = created_at;
    }

    /**
     * When the keyword already exists, only a debug log is written: the stored created_at is kept
     * and this object is not saved, so repeating a search does not refresh its time.
     */
    public void update() {
        KeyWord_History olderKeyWord_History = new Select().from(KeyWord_History.class).where("keyword = ?", this.keyword).executeSingle();
        if (olderKeyWord_History != null) {
            LogUtils.debug("KeyWord_History", "之前已经存在该条记录");
        } else {
            this.save();
        }
    }
}
