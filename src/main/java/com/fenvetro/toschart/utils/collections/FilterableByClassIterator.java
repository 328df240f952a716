/*
 * Filters a source iterator lazily by runtime class. hasNext pulls source elements until one
 * matches and buffers it in next. next then hands that element out and clears the buffer, so the
 * source advances only on demand.
 */
package com.fenvetro.toschart.utils.collections;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Iterates over those elements of a source iterator that are instances of the given class.
 */
public class FilterableByClassIterator<T> implements Iterator<T> {

    private final Iterator<?> source;
    private final Class<T> clazz;
    private T next;
    private boolean hasNext;

    public FilterableByClassIterator(Iterator<?> source, Class<T> clazz) {
        this.source = source;
        this.clazz = clazz;
    }

    @Override
    public boolean hasNext() {
        // The loop stops at the first match, so repeated hasNext calls consume nothing more.
        // Elements of other classes are skipped, and so is null, which isInstance rejects.
        while (!hasNext && source.hasNext()) {
            Object candidate = source.next();
            if (clazz.isInstance(candidate)) {
                next = clazz.cast(candidate);
                hasNext = true;
            }
        }
        return hasNext;
    }

    @Override
    public T next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        hasNext = false;
        T result = next;
        // Dropping the reference keeps the returned element from being held by the iterator.
        next = null;
        return result;
    }
}
