// Stand-in for ActiveAndroid (library not served): the open database, the table of each Model
// class, and the entity cache (class + Id -> the one object for that row).
package com.activeandroid;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.util.Log;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Internal to the stand-in. Rows read twice give the same object: a cached object is returned as
 * it is (its fields are not read again), so edits made to it survive a later query until the
 * database is disposed. No lock is held while the database is used.
 */
public final class Cache {

    private static Context context;
    private static SQLiteOpenHelper helper;
    private static SQLiteDatabase database;
    private static final Map<Class<?>, TableInfo> infos = new HashMap<>();
    private static final Set<Class<?>> created = new HashSet<>();
    private static final Map<String, Model> entities = new HashMap<>();

    private Cache() {
    }

    static synchronized boolean isOpen() {
        return database != null;
    }

    static void open(Context appContext, String name, int version, List<Class<? extends Model>> models) {
        SQLiteOpenHelper openHelper = new SQLiteOpenHelper(appContext, name, null, version) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // Tables are created below and on first use of a model class.
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                // Missing tables and columns are added when each model class is first used.
            }
        };
        SQLiteDatabase db = openHelper.getWritableDatabase();
        synchronized (Cache.class) {
            context = appContext;
            helper = openHelper;
            database = db;
            created.clear();
            entities.clear();
        }
        for (Class<? extends Model> model : models) {
            getTableInfo(model);
        }
    }

    static void close() {
        SQLiteOpenHelper openHelper;
        synchronized (Cache.class) {
            openHelper = helper;
            helper = null;
            database = null;
            created.clear();
            entities.clear();
        }
        if (openHelper != null) openHelper.close();
    }

    public static synchronized Context getContext() {
        return context;
    }

    public static synchronized SQLiteDatabase openDatabase() {
        if (database == null) {
            throw new IllegalStateException("ActiveAndroid is not initialized: call ActiveAndroid.initialize(Context)");
        }
        return database;
    }

    /** The table of a model class; on first use with the open database its table is created or completed. */
    public static TableInfo getTableInfo(Class<? extends Model> type) {
        TableInfo info;
        boolean ensured;
        synchronized (Cache.class) {
            info = infos.get(type);
            if (info == null) {
                info = new TableInfo(type);
                infos.put(type, info);
            }
            ensured = created.contains(type);
        }
        if (!ensured) {
            SQLiteDatabase db = openDatabase();
            ensureTable(db, info);
            synchronized (Cache.class) {
                if (database == db) created.add(type);
            }
        }
        return info;
    }

    private static void ensureTable(SQLiteDatabase db, TableInfo info) {
        db.execSQL(info.createSql());
        Set<String> existing = new HashSet<>();
        try (Cursor c = db.rawQuery("PRAGMA table_info(" + TableInfo.quote(info.getTableName()) + ")", null)) {
            while (c.moveToNext()) existing.add(c.getString(c.getColumnIndexOrThrow("name")).toLowerCase());
        }
        for (Map.Entry<String, java.lang.reflect.Field> e : info.getColumns().entrySet()) {
            if (existing.contains(e.getKey().toLowerCase())) continue;
            // ALTER TABLE cannot add a UNIQUE column: only the name, type and REFERENCES are added.
            String sql = info.columnSql(e.getKey(), e.getValue()).replaceAll(" UNIQUE ON CONFLICT \\w+", "");
            try {
                db.execSQL("ALTER TABLE " + TableInfo.quote(info.getTableName()) + " ADD COLUMN " + sql);
            } catch (SQLException ex) {
                Log.w(TableInfo.TAG, "Could not add column " + e.getKey() + " to " + info.getTableName(), ex);
            }
        }
    }

    private static String key(Class<?> type, long id) {
        return type.getName() + "#" + id;
    }

    public static synchronized Model getEntity(Class<? extends Model> type, long id) {
        return entities.get(key(type, id));
    }

    static synchronized void addEntity(Model model) {
        entities.put(key(model.getClass(), model.getId()), model);
    }

    static synchronized void removeEntity(Model model) {
        entities.remove(key(model.getClass(), model.getId()));
    }

    /** The row of the given class with this Id (cached object first), or null when there is none. */
    static Model loadById(Class<? extends Model> type, long id) {
        Model cached = getEntity(type, id);
        if (cached != null) return cached;
        TableInfo info = getTableInfo(type);
        try (Cursor c = openDatabase().rawQuery("SELECT * FROM " + TableInfo.quote(info.getTableName())
                + " WHERE " + TableInfo.quote(TableInfo.ID) + " = ?", new String[]{String.valueOf(id)})) {
            return c.moveToFirst() ? info.load(c) : null;
        }
    }

    /** Tells content observers (e.g. loaders) that rows of this table changed. */
    public static void notifyChange(Uri uri) {
        Context c = getContext();
        if (c != null) c.getContentResolver().notifyChange(uri, null);
    }
}
