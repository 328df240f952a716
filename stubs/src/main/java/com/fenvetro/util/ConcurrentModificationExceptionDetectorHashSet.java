// Stand-in for the debugging HashSet of the maker's utility library that detects modification from a foreign thread.
package com.fenvetro.util;

import java.util.HashSet;

/**
 * A HashSet that throws {@link java.util.ConcurrentModificationException} when a thread other than the one
 * that created it modifies it.
 */
public class ConcurrentModificationExceptionDetectorHashSet<E> extends HashSet<E> {
    private static final long serialVersionUID = 1L;

    private final OwnerThread owner = new OwnerThread();

    @Override
    public boolean add(E e) {
        owner.check();
        return super.add(e);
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
