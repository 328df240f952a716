/*
 * Each bucket runs from the day after one month's third Friday to the day after the next month's
 * third Friday, all in CST. getThirdFriday finds that Friday with Calendar week rules. getEdge
 * shifts one month when the time lies on the other side of the current month's boundary.
 */
package com.fenvetro.tos.chartdata.datetime.aggregate;

import com.fenvetro.util.Timing;
import com.dxfeed.event.candle.CandlePeriod;
import com.dxfeed.event.candle.CandleType;

import java.util.Calendar;

public class OptionExpirationInterval extends TimeInterval {
    public OptionExpirationInterval() {
        super(CandlePeriod.valueOf(1.0, CandleType.OPTEXP));
    }

    public static Timing.Day getThirdFriday(long time) {
        Calendar cal = getCalendar(time);
        // With Monday-first weeks that need three days in week one, week 1 always holds the
        // month's first Friday. A month starting on a Saturday has week 1 from the 3rd, so the
        // Friday of week 3 is the 21st.
        cal.setMinimalDaysInFirstWeek(3);
        cal.setFirstDayOfWeek(Calendar.MONDAY);

        cal.set(Calendar.WEEK_OF_MONTH, 3);
        cal.set(Calendar.DAY_OF_WEEK, Calendar.FRIDAY);

        return Timing.CST.getByTime(cal.getTimeInMillis());
    }

    private static long getEdge(long time, boolean left) {
        Timing.Day dayAfterThirdFriday = Timing.CST.getById(getThirdFriday(time).day_id + 1);
        Calendar cal = getCalendar(time);

        // The left edge steps back a month when the time is still before this month's boundary,
        // and the right edge steps forward when the time is at or past it.
        if (left ? time < dayAfterThirdFriday.day_start :
            time >= dayAfterThirdFriday.day_start
        ) {
            cal.add(Calendar.MONTH, left ? -1 : 1);
            dayAfterThirdFriday = Timing.CST.getById(getThirdFriday(cal.getTimeInMillis()).day_id + 1);
        }
        return dayAfterThirdFriday.day_start;
    }

    @Override
    public long leftEdge(long time) {
        return getEdge(time, true);
    }

    @Override
    public long rightEdge(long time) {
        return getEdge(time, false);
    }

    private static Calendar getCalendar(long time) {
        Calendar cal = CalendarCST.getInstance();
        cal.setTimeInMillis(time);
        return cal;
    }
}
