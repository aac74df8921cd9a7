// Stand-in for ActiveAndroid (library not served): the table of one Model class, read from its
// @Table/@Column annotations, and the mapping between its fields and SQLite rows.
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class TableInfo {

    static final String TAG = "ActiveAndroid";
    /** The primary key that every table gets. */
    public static final String ID = "Id";

    private final Class<? extends Model> type;
    private final String name;
    private final Map<String, Field> columns = new LinkedHashMap<>();

    TableInfo(Class<? extends Model> type) {
        this.type = type;
        this.name = tableName(type);
        List<Class<?>> chain = new ArrayList<>();
        for (Class<?> c = type; c != null && c != Model.class; c = c.getSuperclass()) {
            chain.add(0, c);
        }
        for (Class<?> c : chain) {
            for (Field field : c.getDeclaredFields()) {
                Column column = field.getAnnotation(Column.class);
                if (column == null || Modifier.isStatic(field.getModifiers())) continue;
                if (sqlType(field.getType()) == null) {
                    Log.w(TAG, "No column type for " + c.getName() + "." + field.getName() + ", not stored");
                    continue;
                }
                field.setAccessible(true);
                columns.putIfAbsent(column.name(), field);
            }
        }
    }

    public String getTableName() {
        return name;
    }

    public Class<? extends Model> getType() {
        return type;
    }

    public static String tableName(Class<?> type) {
        for (Class<?> c = type; c != null && c != Model.class; c = c.getSuperclass()) {
            Table table = c.getAnnotation(Table.class);
            if (table != null) return table.name();
        }
        return type.getSimpleName();
    }

    public static String quote(String identifier) {
        return "\"" + identifier + "\"";
    }

    private static String sqlType(Class<?> t) {
        if (t == int.class || t == Integer.class || t == long.class || t == Long.class
                || t == short.class || t == Short.class || t == byte.class || t == Byte.class
                || t == boolean.class || t == Boolean.class || t == Date.class
                || Model.class.isAssignableFrom(t)) return "INTEGER";
        if (t == double.class || t == Double.class || t == float.class || t == Float.class) return "REAL";
        if (t == String.class || t.isEnum()) return "TEXT";
        if (t == byte[].class) return "BLOB";
        return null;
    }

    /** CREATE TABLE IF NOT EXISTS with the Id key, the columns, their unique and REFERENCES clauses. */
    String createSql() {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quote(name))
                .append(" (").append(quote(ID)).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
        Map<String, List<String>> groups = new LinkedHashMap<>();
        Map<String, Column.ConflictAction> groupActions = new LinkedHashMap<>();
        for (Map.Entry<String, Field> e : columns.entrySet()) {
            sql.append(", ").append(columnSql(e.getKey(), e.getValue()));
            Column column = e.getValue().getAnnotation(Column.class);
            String[] names = column.uniqueGroups();
            for (int i = 0; i < names.length; i++) {
                groups.computeIfAbsent(names[i], k -> new ArrayList<>()).add(quote(e.getKey()));
                Column.ConflictAction[] actions = column.onUniqueConflicts();
                groupActions.putIfAbsent(names[i], i < actions.length ? actions[i] : Column.ConflictAction.ABORT);
            }
        }
        for (Map.Entry<String, List<String>> g : groups.entrySet()) {
            sql.append(", UNIQUE (").append(String.join(", ", g.getValue())).append(") ON CONFLICT ")
                    .append(groupActions.get(g.getKey()).name());
        }
        return sql.append(")").toString();
    }

    /** One column definition, as used in CREATE TABLE and ALTER TABLE ADD COLUMN. */
    String columnSql(String column, Field field) {
        Column annotation = field.getAnnotation(Column.class);
        StringBuilder sql = new StringBuilder(quote(column)).append(' ').append(sqlType(field.getType()));
        if (annotation.unique() && annotation.uniqueGroups().length == 0) {
            sql.append(" UNIQUE ON CONFLICT ").append(annotation.onUniqueConflict().name());
        }
        if (Model.class.isAssignableFrom(field.getType())) {
            sql.append(" REFERENCES ").append(quote(tableName(field.getType()))).append('(').append(quote(ID)).append(')');
            if (annotation.onDelete() != Column.ForeignKeyAction.NO_ACTION) {
                sql.append(" ON DELETE ").append(annotation.onDelete().name().replace('_', ' '));
            }
            if (annotation.onUpdate() != Column.ForeignKeyAction.NO_ACTION) {
                sql.append(" ON UPDATE ").append(annotation.onUpdate().name().replace('_', ' '));
            }
        }
        return sql.toString();
    }

    Map<String, Field> getColumns() {
        return columns;
    }

    /** The column values of a model; a Model-typed field gives the other row's Id (NULL if unsaved). */
    ContentValues toValues(Model model) {
        ContentValues values = new ContentValues();
        for (Map.Entry<String, Field> e : columns.entrySet()) {
            String key = quote(e.getKey());
            Object v;
            try {
                v = e.getValue().get(model);
            } catch (IllegalAccessException ex) {
                throw new IllegalStateException(ex);
            }
            if (v instanceof Model) v = ((Model) v).getId();
            if (v == null) values.putNull(key);
            else if (v instanceof Boolean) values.put(key, (Boolean) v ? 1 : 0);
            else if (v instanceof Double || v instanceof Float) values.put(key, ((Number) v).doubleValue());
            else if (v instanceof Number) values.put(key, ((Number) v).longValue());
            else if (v instanceof Date) values.put(key, ((Date) v).getTime());
            else if (v instanceof Enum) values.put(key, ((Enum<?>) v).name());
            else if (v instanceof byte[]) values.put(key, (byte[]) v);
            else values.put(key, v.toString());
        }
        return values;
    }

    /** The model of the cursor's current row: the cached object for its Id, else a new one filled in. */
    @SuppressWarnings("unchecked")
    public <T extends Model> T load(Cursor cursor) {
        long id = cursor.getLong(cursor.getColumnIndexOrThrow(ID));
        Model cached = Cache.getEntity(type, id);
        // A cached object is returned as it is, and the cursor's column values are not read into
        // it, unlike ActiveAndroid, which loads the row's columns into the cached object again on
        // every query.
        if (cached != null) return (T) cached;
        Model model;
        try {
            Constructor<? extends Model> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            model = constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("ActiveAndroid: cannot create " + type.getName()
                    + " (a no-argument constructor is needed)", e);
        }
        model.mId = id;
        Cache.addEntity(model);
        for (Map.Entry<String, Field> e : columns.entrySet()) {
            int index = cursor.getColumnIndex(e.getKey());
            if (index >= 0) set(model, e.getValue(), cursor, index);
        }
        return (T) model;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void set(Model model, Field field, Cursor cursor, int index) {
        Class<?> t = field.getType();
        Object v;
        if (cursor.isNull(index)) {
            if (t.isPrimitive()) return;
            v = null;
        } else if (t == int.class || t == Integer.class) v = cursor.getInt(index);
        else if (t == long.class || t == Long.class) v = cursor.getLong(index);
        else if (t == short.class || t == Short.class) v = cursor.getShort(index);
        else if (t == byte.class || t == Byte.class) v = (byte) cursor.getInt(index);
        else if (t == boolean.class || t == Boolean.class) v = cursor.getInt(index) != 0;
        else if (t == double.class || t == Double.class) v = cursor.getDouble(index);
        else if (t == float.class || t == Float.class) v = cursor.getFloat(index);
        else if (t == String.class) v = cursor.getString(index);
        else if (t == byte[].class) v = cursor.getBlob(index);
        else if (t == Date.class) v = new Date(cursor.getLong(index));
        else if (t.isEnum()) v = Enum.valueOf((Class<Enum>) t, cursor.getString(index));
        else v = Cache.loadById((Class<? extends Model>) t, cursor.getLong(index));
        try {
            field.set(model, v);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
