// Stand-in for the thinkScript engine's Monkey Bars profile spread over the bars of each period.
package com.fenvetro.tos.thinkscript.data;

import com.fenvetro.tos.thinkscript.data.profile.ChartProfileType;

/**
 * Monkey Bars whose periods are drawn over their own bars, with the time interval of each bar.
 */
public class MonkeyProfileExpanded extends ChartProfile {
    private final IDataHolder timeInterval;

    public MonkeyProfileExpanded(double yStep, double vaPercent, int size, boolean onExpansion, IDataHolder timeInterval) {
        super(ChartProfileType.MONKEY_PROFILE_EXPANDED, yStep, vaPercent, size, onExpansion);
        this.timeInterval = timeInterval;
    }

    /** The number of the time interval of each bar within its period. */
    public IDataHolder getTimeInterval() {
        return timeInterval;
    }
}
