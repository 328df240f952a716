/*
 * Builds daily buckets in which a holiday is merged into the day after it, so that day's bar
 * starts at the holiday's start and lasts two days.
 */
package com.fenvetro.tos.chartdata.datetime.aggregate;

import com.fenvetro.util.Timing;
import com.dxfeed.event.candle.CandlePeriod;
import com.dxfeed.event.candle.CandleType;

public class DailyHolidayAwareInterval extends AggregateInterval {

    DailyHolidayAwareInterval(String name) {
        super(name, CandlePeriod.valueOf(1.0, CandleType.DAY));
    }

    @Override
    public long leftEdge(long milliseconds) {
        long leftEdge = super.leftEdge(milliseconds);
        // The day just before the normal CST-midnight left edge is checked, and if it is a holiday
        // the bar is extended back to include it.
        int dayIdBeforeLeftEdge = Timing.CST.getByTime(leftEdge).day_id - 1;
        Timing.Day day = Timing.CST.getById(dayIdBeforeLeftEdge);
        if (day.isHoliday()) {
            return day.day_start;
        }
        return leftEdge;
    }

    @Override
    public long rightEdge(long milliseconds) {
        long leftEdge = leftEdge(milliseconds);
        boolean isHoliday = Timing.CST.getByTime(leftEdge).isHoliday();
        // The 172,800,000 span is used only when the bar starts on a holiday, and rollTimeForward
        // keeps the edge on midnight across DST changes.
        return rollTimeForward(leftEdge, isHoliday? 172800000L : 86400000L);
    }
}
