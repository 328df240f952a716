// Stand-in for the owner-thread check shared by the maker's modification-detecting collections.
package com.fenvetro.util;

import java.io.Serializable;
import java.util.ConcurrentModificationException;

/**
 * Remembers the thread that created a collection and refuses changes from any other thread
 * (after deserialization there is no owner and every thread may change it).
 */
final class OwnerThread implements Serializable {
    private static final long serialVersionUID = 1L;

    private final transient Thread owner = Thread.currentThread();

    /**
     * @throws ConcurrentModificationException when called from a thread other than the owner
     */
    void check() {
        if (owner != null && Thread.currentThread() != owner)
            throw new ConcurrentModificationException("Modified from " + Thread.currentThread().getName() +
                ", created in " + owner.getName());
    }
}
