// Stand-in for the int-keyed map interface of the maker's utility library.
package com.fenvetro.util;

/**
 * A map with int keys.
 */
public interface IntMap<V> {
    V get(int key);

    V put(int key, V value);

    void clear();
}
