package com.fenvetro.toschart.facade.painters;

/**
 * Converts time to visible index of charts time axis and vice versa
 */
public interface TimeAxisConverter {
    double convertTimeToVisibleIndex(long time);
    /**
     * The result is a long, so a fractional visible index cannot keep a fractional time.
     */
    long convertVisibleIndexToTime(double visibleIndex);
}
