// Stand-in for ActiveAndroid's query.Select (library not served): starts a SELECT * query.
package com.activeandroid.query;

import com.activeandroid.Model;

public final class Select {

    public Select() {
    }

    public From from(Class<? extends Model> table) {
        return new From(table, false);
    }
}
