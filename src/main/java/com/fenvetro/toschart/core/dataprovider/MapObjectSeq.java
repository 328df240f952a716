/*
 * Sparse object sequence in a TreeMap from index to value, under a read-write lock. The chosen
 * strategy decides whether a lookup needs an exact index or falls back to the nearest earlier
 * stored value.
 */
package com.fenvetro.toschart.core.dataprovider;

import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * @param <T> сам объект
 */
public class MapObjectSeq<T> implements MutableObjectSeq<T> {

    private final ReadWriteLock lock = new ReentrantReadWriteLock();
    /**
     * Keys are positions, and indices never written have no entry; this is what lets
     * GET_LAST_EXISTED_VALUE carry values forward.
     */
    private final NavigableMap<Integer, T> set = new TreeMap<>();
    private final ValuesGettingStrategy strategy;

    /**
     * Defaults to FAIR, which answers only exact indices.
     */
    public MapObjectSeq() {
        this(ValuesGettingStrategy.FAIR);
    }

    public MapObjectSeq(ValuesGettingStrategy strategy) {
        this.strategy = strategy;
    }

    @Override
    public void addTillEnd(int index, T... newValues) {
        lock.writeLock().lock();
        try {
            for (int i = 0; i < newValues.length; i++) {
                set.put(index + i, newValues[i]);
            }
            // Every entry at or after the end of the new values is removed, so the call replaces
            // the whole tail: with entries at 2, 5 and 9, addTillEnd(4, x) leaves 2 and 4.
            set.tailMap(index + newValues.length, true).clear();
        } finally {
            lock.writeLock().unlock();
        }
    }

    @Override
    public T getValue(int index) {
        lock.readLock().lock();
        try {
            switch (strategy) {
                case FAIR:
                    return set.get(index);
                case GET_LAST_EXISTED_VALUE:
                    // The inclusive headMap finds the greatest stored index at or below the
                    // requested one: with entries at 2 and 4, index 3 gets the value at 2 and
                    // index 1 gets null.
                    Map.Entry<Integer, T> lastEntry = set.headMap(index, true).lastEntry();
                    if (lastEntry == null) return null;
                    return lastEntry.getValue();
                default:
                    throw new IllegalStateException("Unexpected strategy: " + strategy);
            }
        } finally {
            lock.readLock().unlock();
        }
    }

    @Override
    public void clear() {
        lock.writeLock().lock();
        try {
            set.clear();
        } finally {
            lock.writeLock().unlock();
        }
    }

    public enum ValuesGettingStrategy {
        /**
         * Требует, чтобы именно с этого индекса было хоть какое-то значение.
         */
        FAIR,

        /**
         * По данному индексу вернет самое последнее сохраненное значение с индексом <= запрашиваемому
         */
        GET_LAST_EXISTED_VALUE
    }
}
