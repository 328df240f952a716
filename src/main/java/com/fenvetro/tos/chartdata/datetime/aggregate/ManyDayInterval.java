/*
 * Groups trading days, day numbers 1 to 5 of each week, into consecutive n-day bars counted from a
 * fixed reference Monday, stepping over days 6 and 7. A Calculation finds the time's position
 * inside its bar. leftEdge and rightEdge turn that position into calendar-day offsets, adding 2
 * whenever a bar spans a weekend.
 */
package com.fenvetro.tos.chartdata.datetime.aggregate;

import com.fenvetro.tos.util.TimeDef;
import com.fenvetro.util.Timing;
import com.dxfeed.event.candle.CandlePeriod;
import com.dxfeed.event.candle.CandleType;

public class ManyDayInterval extends TimeInterval {
    // reference Monday from which trading weeks are counted
    private static final int FIRST_MONDAY_ID = TimeDef.CHART_DATA.getByYmd(19011209).day_id;
    private final int nDays;

    ManyDayInterval(int nDays) {
        super(CandlePeriod.valueOf(nDays, CandleType.DAY));
        this.nDays = nDays;
    }

    private static long getEdge(int dayId) {
        return TimeDef.CHART_DATA.getById(dayId).day_start;
    }

    @Override
    public long rightEdge(long milliseconds) {
        Calculation c = new Calculation(milliseconds);
        int nDaysAfter = nDays - c.nTradingDaysBefore;

        // For example, with nDays 3, day number 3 and position 0, three days after crosses the
        // weekend, so the next bar is 5 calendar days ahead.
        if (c.dayOfWeekNumber + nDaysAfter > 5)
            nDaysAfter += 2;
        if (c.dayOfWeekNumber == 7) // saturday, skip the last day
            nDaysAfter--;

        return getEdge(c.day.day_id + nDaysAfter);
    }

    @Override
    public long leftEdge(long milliseconds) {
        Calculation c = new Calculation(milliseconds);
        int nDaysBefore = c.nTradingDaysBefore;
        // For example, with nDays 3, day number 2 and position 2, only one trading day lies
        // earlier this week, so the bar began 4 calendar days back.
        if (c.nTradingDaysThisWeek - nDaysBefore < 0)
            nDaysBefore += 2;

        if (c.dayOfWeekNumber == 7)
            nDaysBefore++;
        return getEdge(c.day.day_id - nDaysBefore);
    }

    private class Calculation {
        public final Timing.Day day;
        public final int dayOfWeekNumber;
        public final int nTradingDaysThisWeek;
        public final int nTradingDaysBefore;

        private Calculation(long milliseconds) {
            this.day = TimeDef.CHART_DATA.getByTime(milliseconds);
            this.dayOfWeekNumber = day.dayOfWeekNumber();
            this.nTradingDaysThisWeek = Math.min(dayOfWeekNumber - 1, 5);
            int nTradingDays = ((day.day_id - FIRST_MONDAY_ID) / 7) * 5;
            int nTradingDaysTotal = nTradingDays + nTradingDaysThisWeek;
            int nTradingDaysBefore = nTradingDaysTotal % nDays;
            // A weekend day at position 0 is assigned to the bar that just ended, not to a new
            // one.
            if (dayOfWeekNumber > 5 && nTradingDaysBefore == 0) // weekend start
                nTradingDaysBefore = nDays;
            this.nTradingDaysBefore = nTradingDaysBefore;
        }
    }
}
