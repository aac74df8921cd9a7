// Stand-in for ActiveAndroid (library not served): opens the app's SQLite database, creates a table
// per model listed in the manifest, and hands transactions to SQLiteDatabase.
package com.activeandroid;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the application's meta-data: {@code AA_DB_NAME} (default "Application.db"),
 * {@code AA_DB_VERSION} (default 1) and {@code AA_MODELS} (comma-separated Model class names; their
 * tables are created at once, other Model classes get theirs when first used).
 */
public final class ActiveAndroid {

    private ActiveAndroid() {
    }

    public static synchronized void initialize(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (Cache.isOpen()) {
            // Already open for this application; a new application (a new process) opens afresh.
            if (Cache.getContext() == app) return;
            Cache.close();
        }
        Bundle metaData = null;
        try {
            ApplicationInfo info = app.getPackageManager()
                    .getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA);
            metaData = info.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(TableInfo.TAG, "No application info, using defaults", e);
        }
        if (metaData == null) metaData = new Bundle();
        Object name = metaData.get("AA_DB_NAME");
        Object version = metaData.get("AA_DB_VERSION");
        Object models = metaData.get("AA_MODELS");
        Cache.open(app,
                name != null ? name.toString().trim() : "Application.db",
                version instanceof Number ? ((Number) version).intValue()
                        : version != null ? Integer.parseInt(version.toString().trim()) : 1,
                modelClasses(app, models != null ? models.toString() : ""));
    }

    private static List<Class<? extends Model>> modelClasses(Context context, String names) {
        List<Class<? extends Model>> models = new ArrayList<>();
        for (String name : names.split(",")) {
            name = name.trim();
            if (name.isEmpty()) continue;
            try {
                Class<?> type = Class.forName(name, false, context.getClassLoader());
                if (Model.class.isAssignableFrom(type)) {
                    models.add(type.asSubclass(Model.class));
                } else {
                    Log.w(TableInfo.TAG, "AA_MODELS: " + name + " is not a Model");
                }
            } catch (ClassNotFoundException e) {
                Log.w(TableInfo.TAG, "AA_MODELS: no class " + name);
            }
        }
        return models;
    }

    /** Closes the database and forgets every cached row. */
    public static synchronized void dispose() {
        Cache.close();
    }

    public static SQLiteDatabase getDatabase() {
        return Cache.openDatabase();
    }

    public static void beginTransaction() {
        Cache.openDatabase().beginTransaction();
    }

    public static void setTransactionSuccessful() {
        Cache.openDatabase().setTransactionSuccessful();
    }

    public static void endTransaction() {
        Cache.openDatabase().endTransaction();
    }
}
