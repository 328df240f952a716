// Stand-in for the int-keyed sorted map of the maker's tree collections.
package com.fenvetro.util.tree;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * A sorted map with int keys.
 */
public class IntTreeMap<V> extends TreeMap<Integer, V> {
    private static final long serialVersionUID = 1L;

    /**
     * Returns the entries in ascending key order, as a snapshot.
     */
    public Set<IntEntry<V>> intEntrySet() {
        Set<IntEntry<V>> result = new LinkedHashSet<>();
        for (Map.Entry<Integer, V> e : entrySet())
            result.add(new IntEntry<>(e.getKey(), e.getValue()));
        return result;
    }
}
