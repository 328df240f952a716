/*
 * Adapts a java.util.List to ReadOnlyList by delegating to an unmodifiable view of it. Changes
 * made to the wrapped list show through, but callers cannot change it via this object.
 */
package com.fenvetro.toschart.utils.collections;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * A {@link ReadOnlyList} view of a list; the list is read through, never changed.
 */
public class ReadOnlyArrayList<T> implements ReadOnlyList<T> {

    private final List<T> elements;

    public ReadOnlyArrayList(List<? extends T> elements) {
        // The view also lets a List of a subtype be held as List<T> without a cast, and it makes
        // remove on the iterator throw UnsupportedOperationException.
        this.elements = Collections.unmodifiableList(elements);
    }

    @Override
    public T get(int index) {
        return elements.get(index);
    }

    @Override
    public int size() {
        return elements.size();
    }

    @Override
    public Iterator<T> iterator() {
        return elements.iterator();
    }

    @Override
    public String toString() {
        return elements.toString();
    }
}
