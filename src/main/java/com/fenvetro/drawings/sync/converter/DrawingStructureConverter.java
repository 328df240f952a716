/*
 * Two-way lookup between "new" values and "old" values, kept in a pair of HashMaps filled together
 * by addMapping. getOld and getNew throw IllegalStateException when nothing is mapped; findOld and
 * findNew return an empty Optional instead. Only getNew can fall back to a default, set through
 * setDefaultNewValue.
 */
package com.fenvetro.drawings.sync.converter;

import java.util.HashMap;
import java.util.Map;

class DrawingStructureConverter<N, O> {

    private final Map<N,O> newToOld = new HashMap<>();
    private final Map<O,N> oldToNew = new HashMap<>();
    private N defaultNewValue;

    /**
     * Re-adding either side overwrites only that side's entries, so an earlier partner still maps
     * across in the other direction.
     */
    public void addMapping(N newValue, O oldValue) {
        newToOld.put(newValue, oldValue);
        oldToNew.put(oldValue, newValue);
    }

    public void setDefaultNewValue(N newValue) {
        defaultNewValue = newValue;
    }

    public O getOld(N newValue) {
        O oldValue = newToOld.get(newValue);
        if (oldValue == null)
            throw new IllegalStateException("Nothing is mapped to the " + newValue);
        return oldValue;
    }

    public java.util.Optional<O> findOld(N newValue) {
        return java.util.Optional.ofNullable(newToOld.get(newValue));
    }

    /**
     * If no default has been set, an unmapped old value throws. Once a default is set, it is
     * returned for any old value that has no entry.
     */
    public N getNew(O oldValue) {
        N newValue = oldToNew.getOrDefault(oldValue, defaultNewValue);
        if (newValue == null)
            throw new IllegalStateException("Nothing is mapped to the " + oldValue);
        return newValue;
    }

    public java.util.Optional<N> findNew(O oldValue) {
        return java.util.Optional.ofNullable(oldToNew.get(oldValue));
    }

}
