// Stand-in for the named LRU cache of the maker's utility library.
package com.fenvetro.util;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A thread-safe cache of at most {@code capacity} entries that drops the least recently used one.
 */
public class LRUCache<K, V> {
    private final String name;
    private final Map<K, V> map;

    public LRUCache(String name, int capacity) {
        this.name = name;
        this.map = new LinkedHashMap<K, V>(16, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
                return size() > capacity;
            }
        };
    }

    public synchronized V get(K key) {
        return map.get(key);
    }

    public synchronized V put(K key, V value) {
        return map.put(key, value);
    }

    @Override
    public String toString() {
        return "LRUCache{" + name + "}";
    }
}
