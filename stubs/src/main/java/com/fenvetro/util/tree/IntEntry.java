// Stand-in for the int-keyed map entry of the maker's tree collections.
package com.fenvetro.util.tree;

import java.util.Objects;

/**
 * An int key with its value.
 */
public class IntEntry<V> {
    private final int key;
    private final V value;

    public IntEntry(int key, V value) {
        this.key = key;
        this.value = value;
    }

    public int getKey() {
        return key;
    }

    public V getValue() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof IntEntry && key == ((IntEntry<?>) o).key && Objects.equals(value, ((IntEntry<?>) o).value);
    }

    @Override
    public int hashCode() {
        return key * 31 + Objects.hashCode(value);
    }

    @Override
    public String toString() {
        return key + "=" + value;
    }
}
