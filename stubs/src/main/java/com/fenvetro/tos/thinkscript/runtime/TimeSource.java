// Stand-in for the thinkScript engine's source of bar times.
package com.fenvetro.tos.thinkscript.runtime;

/**
 * Gives the time of a bar by its index.
 */
public interface TimeSource {
    /**
     * @return the time in milliseconds of the bar at index (oldest bar is 0)
     */
    long getTime(int index);
}
