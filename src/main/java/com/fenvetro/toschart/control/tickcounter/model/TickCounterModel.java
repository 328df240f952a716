package com.fenvetro.toschart.control.tickcounter.model;

/**
 * Ticks counted in the current bar of a tick chart, out of the ticks per bar.
 */
public class TickCounterModel {

    private int count;
    private int totalCount;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    /**
     * Ticks still to come before the bar is complete; never negative.
     */
    public int getCountLeft() {
        return Math.max(0, totalCount - count);
    }
}
