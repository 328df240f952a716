/*
 * Gson factory that wraps every List, Map or Set produced during reading in an unmodifiable view,
 * while writing passes straight through. For a collection type it returns an adapter that reads
 * with the adapter Gson would otherwise have chosen and then wraps the result; for any other type
 * it declines.
 */
package com.fenvetro.toschart.drawings.service.serialization;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

/**
 * Makes collections which are returned from {@link Gson#fromJson(String, Class)} unmodifiable.
 * Supports {@code List}, {@code Map} and {@code Set}.
 */
public class UnmodifiableCollectionsFactory implements TypeAdapterFactory {

    @Override
    @SuppressWarnings("unchecked")
    public <T> TypeAdapter<T> create(final Gson gson, final TypeToken<T> type) {
        // The checks run on the raw type in the order List, Map, Set, so any subtype, such as
        // ArrayList, also matches.
        if (List.class.isAssignableFrom(type.getRawType())) {
            return new UnmodifiableCollectionAdapter(
                this,
                gson,
                type,
                mutableCollection -> Collections.unmodifiableList((List) mutableCollection));
        } else if (Map.class.isAssignableFrom(type.getRawType())) {
            return new UnmodifiableCollectionAdapter(
                this,
                gson,
                type,
                mutableCollection -> Collections.unmodifiableMap((Map) mutableCollection));
        } else if (Set.class.isAssignableFrom(type.getRawType())) {
            return new UnmodifiableCollectionAdapter(
                this,
                gson,
                type,
                mutableCollection -> Collections.unmodifiableSet((Set) mutableCollection));
        }
        // Returning null tells Gson this factory does not handle the type, so it moves on to the
        // next factory.
        return null;
    }

    private static class UnmodifiableCollectionAdapter<T> extends TypeAdapter<T> {

        protected final TypeAdapter<T> delegate;

        private final Function<T, T> toUnmodifiableFunction;

        protected UnmodifiableCollectionAdapter(
            final TypeAdapterFactory parent,
            final Gson gson,
            final TypeToken<T> type,
            final Function<T, T> toUnmodifiableFunction)
        {
            this.toUnmodifiableFunction = toUnmodifiableFunction;
            // getDelegateAdapter skips the parent factory when looking up an adapter. The delegate
            // is therefore the ordinary collection adapter and not this one again, which would
            // recurse endlessly.
            this.delegate = gson.getDelegateAdapter(parent, type);
        }

        @Override
        public void write(final JsonWriter out, final T value) throws IOException { delegate.write(out, value); }

        @Override
        public T read(final JsonReader in) throws IOException {
            // The delegate builds the usual mutable collection first; the wrapper is a view over
            // it, not a copy.
            T mutableCollection = delegate.read(in);
            return toUnmodifiableFunction.apply(mutableCollection);
        }
    }
}
