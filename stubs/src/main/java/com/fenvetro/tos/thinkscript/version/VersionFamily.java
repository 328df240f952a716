// Stand-in for the family of recalculation versions of the thinkScript engine.
package com.fenvetro.tos.thinkscript.version;

import java.util.concurrent.atomic.AtomicLong;

/**
 * A counter shared by the versions of one data group: every increment of a version of the family takes a new,
 * higher number from it, so versions of one family can be compared.
 */
public class VersionFamily {
    private final AtomicLong counter = new AtomicLong();

    /** A new number of the family, higher than all before. */
    long next() {
        return counter.incrementAndGet();
    }
}
