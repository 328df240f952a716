// Stand-in for the expiring cache of the maker's utility library.
package com.fenvetro.util;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A cache of entries that callers fill themselves (usually while holding the entry's lock).
 * It keeps at most {@code capacity} entries, dropping the least recently used one, and a value
 * expires {@code expirationMillis} after it was set (0 means never).
 */
public class LazyCache<K, V> {
    private final long expirationMillis;
    private final Map<K, Entry<K, V>> map;

    /**
     * @param capacity         the most entries kept
     * @param expirationMillis the life of a value, 0 for no expiry
     * @param minLifeMillis    kept for the callers' signature; values live at least until they expire
     */
    public LazyCache(int capacity, long expirationMillis, long minLifeMillis) {
        this.expirationMillis = expirationMillis;
        this.map = new LinkedHashMap<K, Entry<K, V>>(16, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<K, Entry<K, V>> eldest) {
                return size() > capacity;
            }
        };
    }

    /**
     * Returns the entry of the key, creating an empty one when there is none.
     */
    public synchronized Entry<K, V> getEntry(K key) {
        return map.computeIfAbsent(key, k -> new Entry<>(k, expirationMillis));
    }

    /**
     * An entry of the cache; its value is null until set and after it expires.
     */
    public static class Entry<EK, EV> {
        private final EK key;
        private final long expirationMillis;
        private EV value;
        private long setTime;

        Entry(EK key, long expirationMillis) {
            this.key = key;
            this.expirationMillis = expirationMillis;
        }

        public EK getKey() {
            return key;
        }

        public synchronized EV getValue() {
            if (value != null && expirationMillis > 0 && System.currentTimeMillis() - setTime > expirationMillis)
                value = null;
            return value;
        }

        public synchronized void setValue(EV value) {
            this.value = value;
            this.setTime = System.currentTimeMillis();
        }
    }
}
