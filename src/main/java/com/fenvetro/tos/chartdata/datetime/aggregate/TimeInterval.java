package com.fenvetro.tos.chartdata.datetime.aggregate;

import com.dxfeed.event.candle.CandlePeriod;

/**
 * Time interval is a time window for aggregating the data and situating the results between snapshots.
 * For example, <i>30 min</i> interval is the interval of 30 minutes, including 30-minute time windows
 * of 10:00-10:30, 10:30-11:00, and so on.
 * The number of decimal places should be limited. Therefore, instead of value of type {@code double} should be used
 * integer values (number of milliseconds).
 */
public abstract class TimeInterval {

    /**
     * Zero as a long value.
     */
    public static final long D_ZERO = 0;

    /** Aggregation period. */
    protected final CandlePeriod period;

    protected TimeInterval(CandlePeriod period) {
        this.period = period;
    }

    /** Returns the right edge of the interval in milliseconds which includes the time argument. */
    public abstract long rightEdge(long milliseconds);

    /** Returns the left edge of the interval in milliseconds which includes the time argument. */
    public abstract long leftEdge(long milliseconds);

    /**
     * Nominal length taken from the candle period. Calendar-based intervals compute their own
     * edges and need not span exactly this many milliseconds.
     */
    public final long getDurationMillis() {
        return period.getPeriodIntervalMillis();
    }

    public final CandlePeriod getPeriod() { return period; }

    @Override
    public String toString() {
        // Subclasses append their own details after this text.
        return this.getClass().getSimpleName() + ", period=" + period.toString();
    }
}
