package com.fenvetro.toschart.core;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Collection of entities that can be added in groups and removed by {@link Closeable} handler.
 * Iteration goes over a snapshot of all entities taken at the time of the last change.
 */
public class MultiClosableEntitiesSet<T> implements Iterable<T> {
    /**
     * Keyed by a fresh Object per call, so two groups with equal contents stay separate and each
     * Closeable removes only its own group.
     */
    private final Map<Object, Collection<T>> entitiesMap = new HashMap<>();
    private final Object lock = new Object();
    private volatile Set<T> allValues = Collections.emptySet();

    /**
     * Add new entities to this collection.
     * This method does not guarantee that entities are present in the iteration order.
     * @return {@link Closeable} that removes the given entities from this collection.
     */
    public Closeable addEntities(Collection<T> newEntities) {
        // allocate a unique key to separate entity groups from each other
        final Object key = new Object();
        // Copied so later changes to the caller's collection don't affect the stored group.
        Collection<T> entitiesList = new ArrayList<>(newEntities);
        synchronized (lock) {
            entitiesMap.put(key, entitiesList);
            rebuildValues();
        }
        // Closing removes only this group; an entity also added by another open group stays in the
        // snapshot.
        return new Closeable() {
            public void close() {
                Collection<T> removed;
                synchronized (lock) {
                    removed = entitiesMap.remove(key);
                    rebuildValues();
                }
                assert removed != null; // should be here
                removed.clear();
            }
        };
    }

    /**
     * Must run under lock. Builds a new set and publishes it through the volatile field, so
     * iterators never see a half-built set. Entities present in several groups appear once.
     */
    private void rebuildValues() {
        Set<T> newValuesSet = new HashSet<>();
        for (Collection<T> entities : entitiesMap.values()) {
            newValuesSet.addAll(entities);
        }
        this.allValues = newValuesSet;
    }

    /**
     * Iterates the snapshot current at this call without locking; changes made afterwards are not
     * seen.
     */
    public Iterator<T> iterator() {
        return new ReadOnlyIterator<>(allValues.iterator());
    }

    private static class ReadOnlyIterator<T> implements Iterator<T> {
        private final Iterator<T> iterator;

        public ReadOnlyIterator(Iterator<T> iterator) {
            this.iterator = iterator;
        }

        public boolean hasNext() {
            return iterator.hasNext();
        }

        public T next() {
            return iterator.next();
        }

        public void remove() {
            throw new UnsupportedOperationException("This class does not support removal");
        }
    }
}
