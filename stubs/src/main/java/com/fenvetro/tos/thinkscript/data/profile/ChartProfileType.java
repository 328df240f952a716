// Stand-in for the thinkScript engine's kinds of price profiles.
package com.fenvetro.tos.thinkscript.data.profile;

/**
 * What a profile counts per price row.
 */
public enum ChartProfileType {
    /** Time spent at each price (letters per time interval). */
    TIME,
    /** Volume traded at each price. */
    VOLUME,
    /** Monkey Bars: time intervals at each price, with a volume profile beside. */
    MONKEY_PROFILE_WITH_VOLUME,
    /** Monkey Bars expanded over the bars of each profile. */
    MONKEY_PROFILE_EXPANDED
}
