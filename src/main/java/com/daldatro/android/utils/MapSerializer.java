/*
 * ActiveAndroid type serializer that stores a Map field as a JSON text column through Gson, and
 * passes null through unchanged in both directions.
 */
package com.daldatro.android.utils;

import com.activeandroid.serializer.TypeSerializer;
import com.google.gson.Gson;

import java.util.Map;

public class MapSerializer extends TypeSerializer {
    public String toJson(Object source) {
        return source == null ? null : new Gson().toJson(source, Map.class);
    }

    @SuppressWarnings("unchecked")
    public Map<String, Object> fromJson(Object source) {
        // Gson reads JSON numbers into a raw Map as Double, so a stored 3 comes back as 3.0.
        return source == null ? null : new Gson().fromJson((String) source, Map.class);
    }

    @Override
    public Object deserialize(Object source) {
        return fromJson(source);
    }

    @Override
    public Class<?> getDeserializedType() {
        return Map.class;
    }

    @Override
    public Class<?> getSerializedType() {
        return String.class;
    }

    @Override
    public Object serialize(Object data) {
        return toJson(data);
    }
}
