package com.fenvetro.toschart.likefolio.model.api;

import java.io.Serializable;

/**
 * Mentions of one division counted over one time slot: the total and its negative and positive parts.
 */
public class StatsAggregation implements Serializable {
    private static final long serialVersionUID = 0L;

    /** Start of the slot in milliseconds */
    private final long time;
    private final int total;
    private final int negative;
    private final int positive;

    public StatsAggregation(final long time, final int total, final int negative, final int positive) {
        this.time = time;
        this.total = total;
        this.negative = negative;
        this.positive = positive;
    }

    public long getTime() {
        return time;
    }

    public int getTotal() {
        return total;
    }

    public int getNegative() {
        return negative;
    }

    public int getPositive() {
        return positive;
    }

    @Override
    public String toString() {
        return "StatsAggregation{time=" + time + ", total=" + total + ", negative=" + negative +
            ", positive=" + positive + "}";
    }
}
