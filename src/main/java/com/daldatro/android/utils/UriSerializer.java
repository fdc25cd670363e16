/*
 * ActiveAndroid type serializer that stores a Uri model field in a String column and rebuilds the
 * Uri on load.
 */
package com.daldatro.android.utils;

import android.net.Uri;

import com.activeandroid.serializer.TypeSerializer;

/**
 * Stores a Uri column as its text; null passes through both ways.
 */
public class UriSerializer extends TypeSerializer {
    @Override
    public Object deserialize(Object source) {
        // The cast assumes the stored column value is text, which Uri.parse turns back into a Uri.
        return source == null ? null : Uri.parse((String) source);
    }

    @Override
    public Class<?> getDeserializedType() {
        return Uri.class;
    }

    @Override
    public Class<?> getSerializedType() {
        return String.class;
    }

    @Override
    public Object serialize(Object data) {
        return data == null ? null : data.toString();
    }
}
