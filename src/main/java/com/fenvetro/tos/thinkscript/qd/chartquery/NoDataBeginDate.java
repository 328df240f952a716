package com.fenvetro.tos.thinkscript.qd.chartquery;

public enum NoDataBeginDate {

    INSTANCE;

    /**
     * This is the form of response to the chart update subscription
     * telling that there is no data for specified interval/range.
     */
    public long getValue() {
        // This is a fixed sentinel, not a real time. Receivers detect "no data" by comparing
        // against exactly this value.
        return -1000;
    }

    @Override
    public String toString() {
        return "N/A";
    }

}
