// Stands in for ActiveAndroid's Configuration (com.activeandroid): the models, type serializers
// and version the database is opened with; the name is ActiveAndroid's default.
package com.activeandroid;

import android.content.Context;

import com.activeandroid.serializer.TypeSerializer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class Configuration {
    private final Context mContext;
    private final int mDatabaseVersion;
    private final List<Class<? extends Model>> mModelClasses;
    private final List<Class<? extends TypeSerializer>> mTypeSerializers;

    private Configuration(Builder builder) {
        mContext = builder.mContext;
        mDatabaseVersion = builder.mDatabaseVersion;
        mModelClasses = builder.mModelClasses;
        mTypeSerializers = builder.mTypeSerializers;
    }

    public Context getContext() {
        return mContext;
    }

    public String getDatabaseName() {
        return "Application.db";
    }

    public int getDatabaseVersion() {
        return mDatabaseVersion;
    }

    public List<Class<? extends Model>> getModelClasses() {
        return mModelClasses;
    }

    public List<Class<? extends TypeSerializer>> getTypeSerializers() {
        return mTypeSerializers;
    }

    public static class Builder {
        private final Context mContext;
        private int mDatabaseVersion = 1;
        private final List<Class<? extends Model>> mModelClasses = new ArrayList<>();
        private final List<Class<? extends TypeSerializer>> mTypeSerializers = new ArrayList<>();

        public Builder(Context context) {
            mContext = context.getApplicationContext();
        }

        public Builder setDatabaseVersion(int databaseVersion) {
            mDatabaseVersion = databaseVersion;
            return this;
        }

        public Builder setTypeSerializers(Class<? extends TypeSerializer>... typeSerializers) {
            mTypeSerializers.addAll(Arrays.asList(typeSerializers));
            return this;
        }

        public Builder addModelClasses(Class<? extends Model>... modelClasses) {
            mModelClasses.addAll(Arrays.asList(modelClasses));
            return this;
        }

        /**
         * Only models and serializers added through this builder are used; the library's builder
         * also reads them, along with the name and version, from the manifest's meta-data when
         * they are not set.
         */
        public Configuration create() {
            return new Configuration(this);
        }
    }
}
