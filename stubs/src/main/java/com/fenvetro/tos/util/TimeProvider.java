// Stand-in for the platform's clock interface.
package com.fenvetro.tos.util;

/**
 * Source of the current time in milliseconds.
 */
public interface TimeProvider {
    /** The system clock. */
    TimeProvider DEFAULT = System::currentTimeMillis;

    long getTime();
}
