/*
 * Pairs a value with the Closeable that releases it; the one-argument constructor uses the shared
 * no-op DO_NOTHING.
 */
package com.fenvetro.toschart.facade.mixins;

import com.fenvetro.toschart.core.Closeable;

import org.jetbrains.annotations.NonNls;

public final class CloseableValue<T> {

    /**
     * Stateless no-op instance that is shared as the default wherever nothing needs releasing.
     */
    public static final com.fenvetro.toschart.core.Closeable DO_NOTHING = new Closeable() {
        @Override
        public void close() {

        }
    };
    private final T value;
    private final com.fenvetro.toschart.core.Closeable closeable;

    public CloseableValue(final T value) {
        this(value, DO_NOTHING);
    }

    public CloseableValue(final T value, final com.fenvetro.toschart.core.Closeable closeable) {
        this.value = value;
        this.closeable = closeable;
    }

    public T getValue() {
        return value;
    }

    public com.fenvetro.toschart.core.Closeable getCloseable() {
        return closeable;
    }

    @Override
    @NonNls
    public String toString() {
        // Prints only the value; the closeable is left out.
        return "CloseableValue{" +
                "value=" + value +
                '}';
    }
}
