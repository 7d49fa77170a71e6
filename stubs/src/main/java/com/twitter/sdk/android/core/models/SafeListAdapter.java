// Replacement for Twitter Kit 3.x, written for this project (the library is not served by any registry).
package com.twitter.sdk.android.core.models;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

/**
 * Reads a JSON null list as an empty list.
 */
public class SafeListAdapter implements TypeAdapterFactory {
    private final Class<?> safeType;
    private final Object empty;

    public SafeListAdapter() {
        this(List.class, Collections.emptyList());
    }

    SafeListAdapter(Class<?> safeType, Object empty) {
        this.safeType = safeType;
        this.empty = empty;
    }

    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
        if (!safeType.isAssignableFrom(type.getRawType())) {
            return null;
        }
        final TypeAdapter<T> delegate = gson.getDelegateAdapter(this, type);
        return new TypeAdapter<T>() {
            @Override
            public void write(JsonWriter out, T value) throws IOException {
                delegate.write(out, value);
            }

            @Override
            @SuppressWarnings("unchecked")
            public T read(JsonReader in) throws IOException {
                T value = delegate.read(in);
                // A non-null list or map is returned as Gson built it, so callers can change it;
                // Twitter Kit's SafeListAdapter wraps a list as unmodifiable.
                return value == null ? (T) empty : value;
            }
        };
    }
}
