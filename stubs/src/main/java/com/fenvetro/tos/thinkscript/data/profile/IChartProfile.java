// Stand-in for the thinkScript engine's price profile of a study over all time periods.
package com.fenvetro.tos.thinkscript.data.profile;

import com.fenvetro.tos.thinkscript.data.CustomColor;

import java.util.NavigableMap;

/**
 * Profiles by the index of the first chart bar of their time period, with how they are painted.
 */
public interface IChartProfile {
    NavigableMap<Integer, ? extends ITimePeriodProfile> getProfiles();

    ChartProfileType getProfileType();

    /** The price height of a row. */
    double getYStep();

    /** The lowest row price of the profile that starts at that bar. */
    double getYMin(int from);

    /** The row with the largest value of the profile that starts at that bar. */
    int getPOCIndex(int from);

    /** Whether only the last profile is shown, on the right expansion. */
    boolean isOnExpansion();

    /** How many of the last profiles are shown; 0 or less for all. */
    int getSize();

    double getOpacity();

    CustomColor getColor();

    CustomColor getPocColor();

    CustomColor getVaColor();

    /** The share of the value area, in percent. */
    double getVaPercent();
}
