// Stand-in for ActiveAndroid's query.From (library not served): the table and clauses of a SELECT
// or DELETE, run over Android's SQLite. Clauses stay as the caller wrote them; their arguments are
// bound as parameters.
package com.activeandroid.query;

import android.database.Cursor;

import com.activeandroid.Cache;
import com.activeandroid.Model;
import com.activeandroid.TableInfo;
import com.activeandroid.content.ContentProvider;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Each where/and clause is joined to the earlier ones with AND. An argument is bound as text
 * (booleans as 1/0, a Model as its Id); a null argument becomes a NULL literal in its clause.
 */
public final class From {

    private final Class<? extends Model> type;
    private final boolean delete;
    private final StringBuilder where = new StringBuilder();
    private final List<String> args = new ArrayList<>();
    private String orderBy;

    From(Class<? extends Model> type, boolean delete) {
        this.type = type;
        this.delete = delete;
    }

    public From where(String clause, Object... clauseArgs) {
        if (where.length() > 0) where.append(" AND ");
        where.append('(').append(bind(clause, clauseArgs)).append(')');
        return this;
    }

    public From and(String clause, Object... clauseArgs) {
        return where(clause, clauseArgs);
    }

    public From orderBy(String orderBy) {
        this.orderBy = orderBy;
        return this;
    }

    /** The rows of a SELECT (cached objects for rows already read); a DELETE returns an empty list. */
    public <T extends Model> List<T> execute() {
        TableInfo info = Cache.getTableInfo(type);
        List<T> result = new ArrayList<>();
        if (delete) {
            Cache.openDatabase().delete(TableInfo.quote(info.getTableName()),
                    where.length() > 0 ? where.toString() : null, args.toArray(new String[0]));
            Cache.notifyChange(ContentProvider.createUri(type, null));
            return result;
        }
        try (Cursor cursor = query(info, null)) {
            while (cursor.moveToNext()) result.add(info.<T>load(cursor));
        }
        return result;
    }

    /** The first row of a SELECT, or null. */
    public <T extends Model> T executeSingle() {
        TableInfo info = Cache.getTableInfo(type);
        try (Cursor cursor = query(info, null)) {
            return cursor.moveToFirst() ? info.<T>load(cursor) : null;
        }
    }

    public int count() {
        TableInfo info = Cache.getTableInfo(type);
        try (Cursor cursor = query(info, "COUNT(*)")) {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        }
    }

    private Cursor query(TableInfo info, String columns) {
        StringBuilder sql = new StringBuilder("SELECT ").append(columns != null ? columns : "*")
                .append(" FROM ").append(TableInfo.quote(info.getTableName()));
        if (where.length() > 0) sql.append(" WHERE ").append(where);
        if (orderBy != null && columns == null) sql.append(" ORDER BY ").append(orderBy);
        return Cache.openDatabase().rawQuery(sql.toString(), args.toArray(new String[0]));
    }

    /** Collects the clause's arguments; the '?' of a null argument (outside quotes) becomes NULL. */
    private String bind(String clause, Object[] clauseArgs) {
        if (clauseArgs == null) clauseArgs = new Object[]{null};
        StringBuilder out = new StringBuilder();
        int next = 0;
        char quote = 0;
        for (int i = 0; i < clause.length(); i++) {
            char ch = clause.charAt(i);
            if (quote != 0) {
                if (ch == quote) quote = 0;
            } else if (ch == '\'' || ch == '"') {
                quote = ch;
            } else if (ch == '?' && next < clauseArgs.length) {
                Object arg = clauseArgs[next++];
                if (arg == null) {
                    out.append("NULL");
                    continue;
                }
                args.add(text(arg));
            }
            out.append(ch);
        }
        for (; next < clauseArgs.length; next++) {
            args.add(clauseArgs[next] == null ? null : text(clauseArgs[next]));
        }
        return out.toString();
    }

    private static String text(Object arg) {
        if (arg instanceof Boolean) return (Boolean) arg ? "1" : "0";
        if (arg instanceof Model) return String.valueOf(((Model) arg).getId());
        if (arg instanceof Date) return String.valueOf(((Date) arg).getTime());
        if (arg instanceof Enum) return ((Enum<?>) arg).name();
        return arg.toString();
    }
}
