/*
 * Registry that sends each event to every listener. CopyOnWriteArraySet ignores duplicate
 * listeners and lets listeners be added or removed during fireEvent, which walks a snapshot.
 * addListener returns a Closeable that removes that listener.
 */
package com.fenvetro.toschart.core;

import java.util.Collection;
import java.util.concurrent.CopyOnWriteArraySet;

public final class ListenersHandler<E> {
    private final Collection<ModelListener<E>> listeners = new CopyOnWriteArraySet<>();

    public Closeable addListener(ModelListener<E> listener) {
        listeners.add(listener);
        return new Closeable() {
            @Override
            public void close() {
                listeners.remove(listener);
            }
        };
    }

    public void fireEvent(E event) {
        for (ModelListener<E> listener : listeners) {
            listener.onModelChange(event);
        }
    }
}
