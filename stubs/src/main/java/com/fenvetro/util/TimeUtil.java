// Stand-in for the time helpers of the maker's utility library.
package com.fenvetro.util;

/**
 * Time conversion helpers.
 */
public class TimeUtil {
    private static final long SECOND = 1000L;

    private TimeUtil() {}

    /**
     * Returns whole seconds of a millisecond time, rounding down (also for times before 1970).
     */
    public static int getSecondsFromTime(long timeMillis) {
        return (int) Math.floorDiv(timeMillis, SECOND);
    }
}
