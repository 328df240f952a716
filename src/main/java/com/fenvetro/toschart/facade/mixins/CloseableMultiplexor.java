/*
 * Closes a group of Closeables as one: close calls each of them in iteration order. An exception
 * from one propagates and the ones after it are not closed.
 */
package com.fenvetro.toschart.facade.mixins;

import com.fenvetro.toschart.core.Closeable;

import java.util.ArrayList;
import java.util.Collection;

public final class CloseableMultiplexor implements Closeable {

    private final Collection<com.fenvetro.toschart.core.Closeable> closeables;

    public CloseableMultiplexor(Collection<com.fenvetro.toschart.core.Closeable> closeables) {
        // The collection is copied, so later changes to the caller's collection do not change what
        // gets closed.
        this.closeables = new ArrayList<>(closeables);
    }

    @Override
    public void close() {
        for (com.fenvetro.toschart.core.Closeable closeable : closeables) {
            closeable.close();
        }
    }
}
