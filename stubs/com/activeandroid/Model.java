// Stands in for ActiveAndroid's Model (com.activeandroid): a row of the table its @Table names,
// with an Id column and a column per @Column field. A field of a model type holds that model's Id.
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.activeandroid.serializer.TypeSerializer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public abstract class Model {
    // Transient, so that Gson, which builds models from the panel's replies, leaves it alone.
    private transient Long mId;

    public final Long getId() {
        return mId;
    }

    /** Inserts the row when it has no Id yet (and takes the new Id), else updates it. */
    public final Long save() {
        ContentValues values = new ContentValues();
        for (Field field : columnFields(getClass())) {
            String name = field.getAnnotation(Column.class).name();
            Object value = get(field);
            TypeSerializer serializer = ActiveAndroid.sSerializers.get(field.getType());
            if (serializer != null) {
                value = serializer.serialize(value);
            }
            if (value instanceof Model) {
                values.put(name, ((Model) value).getId());
            } else if (value instanceof Boolean) {
                values.put(name, (Boolean) value ? 1 : 0);
            } else if (value instanceof Number) {
                values.put(name, ((Number) value).longValue());
            } else {
                values.put(name, value == null ? null : value.toString());
            }
        }
        String table = tableName(getClass());
        if (mId == null) {
            mId = ActiveAndroid.getDatabase().insert(table, null, values);
        } else {
            ActiveAndroid.getDatabase().update(table, values, "Id=?", new String[]{mId.toString()});
        }
        return mId;
    }

    public final void delete() {
        ActiveAndroid.getDatabase().delete(tableName(getClass()), "Id=?", new String[]{String.valueOf(mId)});
    }

    public static <T extends Model> T load(Class<T> type, long id) {
        return new Select().from(type).where("Id=?", id).executeSingle();
    }

    /** The rows of type whose foreignKey column holds this model's Id. */
    protected final <T extends Model> List<T> getMany(Class<T> type, String foreignKey) {
        return new Select().from(type).where(tableName(type) + "." + foreignKey + "=?", getId()).execute();
    }

    /** Fills the Id and the column fields from the current row (columns missing or NULL are skipped). */
    public final void loadFromCursor(Cursor cursor) {
        mId = cursor.getLong(cursor.getColumnIndexOrThrow("Id"));
        for (Field field : columnFields(getClass())) {
            int index = cursor.getColumnIndex(field.getAnnotation(Column.class).name());
            if (index >= 0 && !cursor.isNull(index)) {
                try {
                    field.set(this, read(field.getType(), cursor, index));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static Object read(Class<?> type, Cursor cursor, int index) {
        TypeSerializer serializer = ActiveAndroid.sSerializers.get(type);
        if (serializer != null) {
            return serializer.deserialize(read(serializer.getSerializedType(), cursor, index));
        } else if (Model.class.isAssignableFrom(type)) {
            return load((Class<? extends Model>) type, cursor.getLong(index));
        } else if (type == boolean.class || type == Boolean.class) {
            return cursor.getInt(index) != 0;
        } else if (type == int.class || type == Integer.class) {
            return cursor.getInt(index);
        } else if (type == long.class || type == Long.class) {
            return cursor.getLong(index);
        }
        return cursor.getString(index);
    }

    private Object get(Field field) {
        try {
            return field.get(this);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String tableName(Class<?> type) {
        return type.getAnnotation(Table.class).name();
    }

    private static List<Field> columnFields(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = type; c != Model.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.isAnnotationPresent(Column.class)) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    /** CREATE TABLE and CREATE INDEX statements for a model class. */
    static List<String> createTableSql(Class<? extends Model> type) {
        String table = tableName(type);
        List<String> statements = new ArrayList<>();
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + table + " (Id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field field : columnFields(type)) {
            Column column = field.getAnnotation(Column.class);
            Class<?> fieldType = field.getType();
            TypeSerializer serializer = ActiveAndroid.sSerializers.get(fieldType);
            if (serializer != null) {
                fieldType = serializer.getSerializedType();
            }
            boolean integer = Model.class.isAssignableFrom(fieldType) || fieldType == boolean.class || fieldType == Boolean.class
                    || fieldType == int.class || fieldType == Integer.class || fieldType == long.class || fieldType == Long.class;
            sql.append(", ").append(column.name()).append(integer ? " INTEGER" : " TEXT");
            if (column.unique()) {
                sql.append(" UNIQUE ON CONFLICT ").append(column.onUniqueConflict());
            }
            if (Model.class.isAssignableFrom(fieldType)) {
                sql.append(" REFERENCES ").append(tableName(fieldType)).append("(Id) ON UPDATE ")
                        .append(column.onUpdate().name().replace('_', ' '));
            }
            if (column.index()) {
                statements.add("CREATE INDEX IF NOT EXISTS index_" + table + "_" + column.name() + " ON " + table + "(" + column.name() + ")");
            }
        }
        statements.add(0, sql.append(")").toString());
        return statements;
    }

    /** Rows of one table are equal by Id; a model without an Id only equals itself. */
    @Override
    public boolean equals(Object obj) {
        if (mId != null && obj instanceof Model) {
            Model other = (Model) obj;
            return mId.equals(other.mId) && tableName(getClass()).equals(tableName(other.getClass()));
        }
        return this == obj;
    }

    @Override
    public int hashCode() {
        return mId == null ? super.hashCode() : 31 * mId.hashCode() + tableName(getClass()).hashCode();
    }
}
