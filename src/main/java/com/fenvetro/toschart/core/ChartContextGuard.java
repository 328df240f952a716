/*
 * Records where an owner object was created and when it was closed, but only when the
 * lax.toschart.ea system property is true. A later use after close then fails with an exception
 * chained to both traces. Callers construct it with the owner, call close when the context ends,
 * and call assertClosing before each use. With the property off, every method returns at once.
 */
package com.fenvetro.toschart.core;

import org.jetbrains.annotations.NonNls;

public class ChartContextGuard {
    @NonNls
    private static final boolean ENABLED = Boolean.parseBoolean(System.getProperty("lax.toschart.ea", "false"));

    private final Object owner;
    private long openTime;
    private Throwable openError;
    private Throwable closeError;
    private long closeTime;

    public ChartContextGuard(Object owner) {
        this.owner = owner;
        if (!ENABLED)
            return;

        openTime = System.nanoTime();
        openError = new IllegalStateException("Instance of " + owner.getClass().getSimpleName() + " was created.");
    }

    public void close() {
        if (!ENABLED)
            return;

        closeTime = System.nanoTime();
        // The elapsed time is nanoseconds divided by 1e9, so 2_500_000_000 ns prints as 2.5s;
        // chaining openError keeps the creation trace.
        closeError = new IllegalStateException(owner + " is being closed after " +
                (closeTime - openTime) / 1_000_000_000.0 + "s, but it will be used later.", openError);
    }

    public void assertClosing() {
        if (!ENABLED)
            return;

        if (closeError != null)
            throw new IllegalStateException(owner + " has been having no context for " +
                    (System.nanoTime() - closeTime) / 1_000_000_000.0 + "s.", closeError);
    }
}
