/*
 * Buckets times into CST calendar years: both edges start from the time's CST midnight and move to
 * January 1, and the right edge is one year later.
 */
package com.fenvetro.tos.chartdata.datetime.aggregate;

import com.fenvetro.util.CommonTimeUtil;
import com.dxfeed.event.candle.CandlePeriod;
import com.dxfeed.event.candle.CandleType;

import java.util.Calendar;

class AnnualInterval extends TimeInterval {
    AnnualInterval() {
        super(CandlePeriod.valueOf(1, CandleType.YEAR));
    }

    @Override
    public long rightEdge(long milliseconds) {
        return calendarEdge(milliseconds, true);
    }

    @Override
    public long leftEdge(long milliseconds) {
        return calendarEdge(milliseconds, false);
    }

    /**
     * Both edges share this one path, so a right edge always equals the left edge of the following
     * year.
     */
    private static long calendarEdge(long milliseconds, boolean isRightEdge) {
        Calendar cal = CalendarCST.getInstance();
        cal.setTimeInMillis(milliseconds);
        CommonTimeUtil.roundToPreviousMidnight(cal);
        cal.set(Calendar.DAY_OF_MONTH, 1);
        cal.set(Calendar.MONTH, 0);
        if(isRightEdge)
            cal.add(Calendar.YEAR, 1);
        return cal.getTimeInMillis();
    }
}
