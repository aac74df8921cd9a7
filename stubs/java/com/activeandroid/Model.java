// Stand-in for ActiveAndroid's Model (library not served): a row of the subclass's table, stored
// and removed over Android's SQLite.
package com.activeandroid;

import android.content.ContentValues;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.activeandroid.content.ContentProvider;

/**
 * Base class of stored models. The row key lives in a transient field, so Gson and the subclasses'
 * own "id" fields never see it.
 */
public abstract class Model {

    transient Long mId;

    public Model() {
    }

    /** The row's Id, or null while the model has not been saved. */
    public final Long getId() {
        return mId;
    }

    /**
     * Inserts the model (its Id is then set) or updates its row by Id; a row deleted meanwhile is
     * inserted again under the same Id. Unique columns resolve conflicts as their @Column says.
     * Returns the Id, or -1 when SQLite refused the row.
     */
    public Long save() {
        TableInfo info = Cache.getTableInfo(getClass());
        SQLiteDatabase db = Cache.openDatabase();
        String table = TableInfo.quote(info.getTableName());
        ContentValues values = info.toValues(this);
        long id;
        try {
            if (mId != null && db.update(table, values, TableInfo.quote(TableInfo.ID) + " = ?",
                    new String[]{mId.toString()}) > 0) {
                id = mId;
            } else {
                if (mId != null) values.put(TableInfo.quote(TableInfo.ID), mId);
                id = db.insertOrThrow(table, null, values);
            }
        } catch (SQLException e) {
            Log.e(TableInfo.TAG, "Could not save a row of " + info.getTableName(), e);
            return -1L;
        }
        if (id == -1) return -1L;
        mId = id;
        Cache.addEntity(this);
        Cache.notifyChange(ContentProvider.createUri(getClass(), mId));
        return mId;
    }

    /** Deletes the model's row (if it was saved). */
    public void delete() {
        if (mId == null) return;
        TableInfo info = Cache.getTableInfo(getClass());
        Cache.openDatabase().delete(TableInfo.quote(info.getTableName()), TableInfo.quote(TableInfo.ID) + " = ?",
                new String[]{mId.toString()});
        Cache.removeEntity(this);
        Cache.notifyChange(ContentProvider.createUri(getClass(), mId));
    }
}
