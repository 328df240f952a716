// Stand-in for the debugging ArrayList of the maker's utility library that detects modification from a foreign thread.
package com.fenvetro.util;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;

/**
 * A ArrayList that throws {@link ConcurrentModificationException} when a thread other than the one
 * that created it modifies it.
 */
public class ConcurrentModificationExceptionDetectorArrayList<E> extends ArrayList<E> {
    private static final long serialVersionUID = 1L;

    private final transient Thread owner = Thread.currentThread();

    private void check() {
        if (owner != null && Thread.currentThread() != owner)
            throw new ConcurrentModificationException("Modified from " + Thread.currentThread().getName() +
                ", created in " + owner.getName());
    }

    @Override
    public boolean add(E e) {
        check();
        return super.add(e);
    }

    @Override
    public void add(int index, E e) {
        check();
        super.add(index, e);
    }

    @Override
    public E set(int index, E e) {
        check();
        return super.set(index, e);
    }

    @Override
    public E remove(int index) {
        check();
        return super.remove(index);
    }

    @Override
    public boolean remove(Object o) {
        check();
        return super.remove(o);
    }

    @Override
    public void clear() {
        check();
        super.clear();
    }
}
