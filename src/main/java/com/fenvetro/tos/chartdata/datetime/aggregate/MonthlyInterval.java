/*
 * Buckets times into CST calendar months: both edges start from CST midnight and move to the 1st,
 * and the right edge is one month further.
 */
package com.fenvetro.tos.chartdata.datetime.aggregate;

import com.fenvetro.util.CommonTimeUtil;
import com.dxfeed.event.candle.CandlePeriod;
import com.dxfeed.event.candle.CandleType;

import java.util.Calendar;

class MonthlyInterval extends TimeInterval {
    MonthlyInterval() {
        super(CandlePeriod.valueOf(1, CandleType.MONTH));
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
     * Both edges share this path, so a right edge equals the left edge of the next month.
     */
    private static long calendarEdge(long milliseconds, boolean isRightEdge) {
        Calendar cal = CalendarCST.getInstance();
        cal.setTimeInMillis(milliseconds);
        CommonTimeUtil.roundToPreviousMidnight(cal);
        cal.set(Calendar.DAY_OF_MONTH, 1);
        if(isRightEdge)
            cal.add(Calendar.MONTH, 1);
        return cal.getTimeInMillis();
    }
}
