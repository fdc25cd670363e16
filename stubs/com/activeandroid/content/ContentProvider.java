// Stands in for ActiveAndroid's ContentProvider (com.activeandroid.content): opens the database
// with the subclass's configuration when the app starts; content URIs name a table (first path
// segment) and reach it directly.
package com.activeandroid.content;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Configuration;

public abstract class ContentProvider extends android.content.ContentProvider {
    @Override
    public boolean onCreate() {
        ActiveAndroid.initialize(getConfiguration());
        return true;
    }

    protected abstract Configuration getConfiguration();

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return ActiveAndroid.getDatabase().query(uri.getPathSegments().get(0), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = ActiveAndroid.getDatabase().insert(uri.getPathSegments().get(0), null, values);
        return Uri.withAppendedPath(uri, String.valueOf(id));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return ActiveAndroid.getDatabase().delete(uri.getPathSegments().get(0), selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return ActiveAndroid.getDatabase().update(uri.getPathSegments().get(0), values, selection, selectionArgs);
    }
}
