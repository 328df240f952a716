/*
 * Buckets times into CST calendar quarters that start in January, April, July and October. Both
 * edges start from CST midnight on the 1st, and the right edge adds three months.
 */
package com.fenvetro.tos.chartdata.datetime.aggregate;

import com.fenvetro.util.CommonTimeUtil;
import com.dxfeed.event.candle.CandlePeriod;
import com.dxfeed.event.candle.CandleType;

import java.util.Calendar;

class QuarterlyInterval extends TimeInterval {
    // corresponding quarter's beginning month for months 0-2,3-5,6-8,9-11
    private static final int[] QUARTER_BEGIN_MONTH = new int[]{0, 3, 6, 9};

    QuarterlyInterval() {
        super(CandlePeriod.valueOf(3, CandleType.MONTH));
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
     * Both edges share this path, so a right edge equals the left edge of the next quarter.
     */
    private static long calendarEdge(long milliseconds, boolean isRightEdge) {
        Calendar cal = CalendarCST.getInstance();
        cal.setTimeInMillis(milliseconds);
        CommonTimeUtil.roundToPreviousMidnight(cal);
        cal.set(Calendar.DAY_OF_MONTH, 1);
        cal.set(Calendar.MONTH, getQuarterBeginMonthFromMonth(cal));
        if(isRightEdge)
            cal.add(Calendar.MONTH, 3);
        return cal.getTimeInMillis();
    }

    private static int getQuarterBeginMonthFromMonth(Calendar cal) {
        int currentMonth = cal.get(Calendar.MONTH);
        // Integer division picks the quarter: month 7 (August, zero-based) gives index 2, which
        // maps to month 6.
        int index = currentMonth / 3;
        return QUARTER_BEGIN_MONTH[index];
    }
}
