// Stands in for ActiveAndroid's Update (com.activeandroid.query): UPDATE of a model table; set()
// gives the statement that where() and execute() complete.
package com.activeandroid.query;

import com.activeandroid.Model;

public final class Update {
    private final Class<? extends Model> mTable;

    public Update(Class<? extends Model> table) {
        mTable = table;
    }

    public From set(String set) {
        return new From(mTable, "UPDATE " + Model.tableName(mTable) + " SET " + set, false);
    }
}
