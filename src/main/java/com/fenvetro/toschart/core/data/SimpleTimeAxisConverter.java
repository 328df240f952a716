/*
 * Converts times to indices relative to the first visible item and back again: the forward
 * direction uses SimpleChartData's time search, and the reverse interpolates linearly between an
 * item and the next one.
 */
package com.fenvetro.toschart.core.data;

import com.fenvetro.toschart.facade.painters.MutableVisibleData;
import com.fenvetro.toschart.facade.painters.TimeAxisConverter;

/**
 * simple realisation: interpolates time linearly between neighbouring items
 */
public class SimpleTimeAxisConverter implements TimeAxisConverter {

    private final MutableVisibleData visibleChartData;
    private final SimpleChartData chartData;

    public SimpleTimeAxisConverter(MutableVisibleData visibleChartData, SimpleChartData chartData) {
        this.visibleChartData = visibleChartData;
        this.chartData = chartData;
    }

    @Override
    public double convertTimeToVisibleIndex(long time) {
        // Turns an absolute index, which may be fractional, into a visible one; e.g. 12.5 with
        // start 10 gives 2.5.
        return chartData.searchIndexByTime(time) - visibleChartData.getStartIndex();
    }

    @Override
    public long convertVisibleIndexToTime(double visibleIndex) {
        double index = visibleIndex + visibleChartData.getStartIndex();
        // Floor rather than a cast, so negative indices also round down; e.g. 2.25 reads items 2
        // and 3 and lands a quarter of the way between their times.
        int floorIndex = (int) Math.floor(index);
        long startTime = chartData.getItem(floorIndex).getTime();
        long endTime = chartData.getItem(floorIndex + 1).getTime();
        return  (long) (startTime + (index - floorIndex) * (endTime - startTime));
    }
}
