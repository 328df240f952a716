// Stand-in for the debugging ArrayList of the maker's utility library that detects modification from a foreign thread.
package com.fenvetro.util;

import java.util.ArrayList;

/**
 * A ArrayList that throws {@link java.util.ConcurrentModificationException} when a thread other than the one
 * that created it modifies it.
 */
public class ConcurrentModificationExceptionDetectorArrayList<E> extends ArrayList<E> {
    private static final long serialVersionUID = 1L;

    private final OwnerThread owner = new OwnerThread();

    @Override
    public boolean add(E e) {
        owner.check();
        return super.add(e);
    }

    @Override
    public void add(int index, E e) {
        owner.check();
        super.add(index, e);
    }

    @Override
    public E set(int index, E e) {
        owner.check();
        return super.set(index, e);
    }

    @Override
    public E remove(int index) {
        owner.check();
        return super.remove(index);
    }

    @Override
    public boolean remove(Object o) {
        owner.check();
        return super.remove(o);
    }

    @Override
    public void clear() {
        owner.check();
        super.clear();
    }
}
