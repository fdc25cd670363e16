// Stands in for ActiveAndroid's Select (com.activeandroid.query): SELECT of a model table's columns.
package com.activeandroid.query;

import com.activeandroid.Model;

public final class Select {
    public From from(Class<? extends Model> table) {
        String name = Model.tableName(table);
        return new From(table, "SELECT " + name + ".* FROM " + name, true);
    }
}
