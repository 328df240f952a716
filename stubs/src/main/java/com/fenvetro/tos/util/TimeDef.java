// Stand-in for the trading platform's time definitions (chart timing, trading hours, earliest QD time).
package com.fenvetro.tos.util;

import com.fenvetro.util.Timing;

/**
 * Time constants of the platform's chart data.
 */
public class TimeDef {
    /** Days of chart data are Chicago (CST) days. */
    public static final Timing CHART_DATA = Timing.CST;
    /** Earliest time that QD keeps: 1900-01-01 00:00 GMT. */
    public static final long MIN_QD_TIME = -2_208_988_800_000L;
    /** Start of regular trading, in milliseconds from midnight (9:30). */
    public static final long BEGIN_TRADING = (9 * 60 + 30) * 60_000L;
    /** End of regular trading, in milliseconds from midnight (16:00). */
    public static final long END_TRADING = 16 * 60 * 60_000L;

    private TimeDef() {}
}
