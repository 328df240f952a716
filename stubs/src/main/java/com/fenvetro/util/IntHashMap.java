// Stand-in for the int-keyed hash map of the maker's utility library.
package com.fenvetro.util;

import java.util.HashMap;
import java.util.Map;

/**
 * A hash map with int keys.
 */
public class IntHashMap<V> implements IntMap<V> {
    private final Map<Integer, V> map = new HashMap<>();

    @Override
    public V get(int key) {
        return map.get(key);
    }

    @Override
    public V put(int key, V value) {
        return map.put(key, value);
    }

    @Override
    public void clear() {
        map.clear();
    }
}
