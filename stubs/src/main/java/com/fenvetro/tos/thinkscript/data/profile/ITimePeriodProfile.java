// Stand-in for the thinkScript engine's profile of one time period.
package com.fenvetro.tos.thinkscript.data.profile;

/**
 * The price rows of one time period: row i is the price yMin + i * yStep, with a value per row.
 */
public interface ITimePeriodProfile {
    double getYMin();

    double getYMax();

    /** The number of price rows. */
    int getBarCount();

    double getBarValue(int row);

    /** The sum of the values of rows from (inclusive) to (exclusive), clipped to the rows. */
    double getBarValuesSum(int from, int to);

    /** The index of the last chart bar of the period. */
    int getLastBarIndex();

    /** The number of time intervals (letters) in the period. */
    int getSize();
}
