// Stand-in for ActiveAndroid's query.Delete (library not served): starts a DELETE statement.
package com.activeandroid.query;

import com.activeandroid.Model;

public final class Delete {

    public Delete() {
    }

    public From from(Class<? extends Model> table) {
        return new From(table, true);
    }
}
