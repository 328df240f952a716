/*
 * Builds weekly buckets that start on Monday 00:00 CST. rightEdge is inherited and adds the week's
 * length to this leftEdge, with DST correction.
 */
package com.fenvetro.tos.chartdata.datetime.aggregate;

import com.fenvetro.util.CommonTimeUtil;
import com.dxfeed.event.candle.CandlePeriod;
import com.dxfeed.event.candle.CandleType;

import java.util.Calendar;

class WeeklyInterval extends AggregateInterval {
    WeeklyInterval() {
        super("WEEK", CandlePeriod.valueOf(1, CandleType.WEEK));
    }

    @Override
    public long leftEdge(long milliseconds) {
        Calendar cal = CalendarCST.getInstance();
        // Monday-first weeks make the DAY_OF_WEEK set below move a Sunday back six days instead of
        // forward one.
        cal.setFirstDayOfWeek(Calendar.MONDAY);
        cal.setTimeInMillis(milliseconds);
        CommonTimeUtil.roundToPreviousMidnight(cal);
        cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        return cal.getTimeInMillis();
    }
}
