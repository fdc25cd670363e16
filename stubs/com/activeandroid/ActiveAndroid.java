// Stands in for ActiveAndroid (com.activeandroid), the ORM the models are stored with: opens the
// SQLite database a Configuration describes (one table per model) and runs its transactions.
package com.activeandroid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.activeandroid.serializer.TypeSerializer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ActiveAndroid {
    static final Map<Class<?>, TypeSerializer> sSerializers = new HashMap<>();
    private static Context sContext;
    private static SQLiteOpenHelper sHelper;

    private ActiveAndroid() {
    }

    /** Opens the database once per application; a second call for the same one keeps it. */
    public static synchronized void initialize(Configuration configuration) {
        // ActiveAndroid's own initialize returns at once once it has run; here a different context
        // closes the database and reopens it.
        if (sHelper != null && sContext == configuration.getContext()) {
            return;
        }
        if (sHelper != null) {
            sHelper.close();
        }
        sContext = configuration.getContext();
        sSerializers.clear();
        try {
            for (Class<? extends TypeSerializer> type : configuration.getTypeSerializers()) {
                TypeSerializer serializer = type.newInstance();
                sSerializers.put(serializer.getDeserializedType(), serializer);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
        final List<Class<? extends Model>> models = configuration.getModelClasses();
        sHelper = new SQLiteOpenHelper(sContext, configuration.getDatabaseName(), null, configuration.getDatabaseVersion()) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                for (Class<? extends Model> model : models) {
                    for (String sql : Model.createTableSql(model)) {
                        db.execSQL(sql);
                    }
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                onCreate(db);
            }
        };
        sHelper.getWritableDatabase();
    }

    public static SQLiteDatabase getDatabase() {
        return sHelper.getWritableDatabase();
    }

    public static void beginTransaction() {
        getDatabase().beginTransaction();
    }

    public static void setTransactionSuccessful() {
        getDatabase().setTransactionSuccessful();
    }

    public static void endTransaction() {
        getDatabase().endTransaction();
    }
}
