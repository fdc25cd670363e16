// Stands in for ActiveAndroid's Delete (com.activeandroid.query): DELETE FROM a model table.
package com.activeandroid.query;

import com.activeandroid.Model;

public final class Delete {
    public From from(Class<? extends Model> table) {
        return new From(table, "DELETE FROM " + Model.tableName(table), false);
    }
}
