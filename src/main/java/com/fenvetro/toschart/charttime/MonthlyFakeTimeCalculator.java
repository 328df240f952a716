/*
 * Each index step is one calendar month. Times are shifted through a per-thread Calendar in the
 * default time zone, and offsets are whole-month differences between year-month pairs.
 */
package com.fenvetro.toschart.charttime;

import java.util.Calendar;

public class MonthlyFakeTimeCalculator implements FakeTimeCalculator {
    public static final MonthlyFakeTimeCalculator INSTANCE = new MonthlyFakeTimeCalculator();

    /**
     * Calendar is mutable and not thread-safe, so each thread reuses its own instance, and every
     * method resets it with setTimeInMillis before use.
     */
    private static final ThreadLocal<Calendar> CALENDAR = ThreadLocal.withInitial(Calendar::getInstance);

    @Override
    public long calculateHistoryTime(long indexOffset, long firstTime) {
        assert indexOffset >= 0;
        Calendar calendar = CALENDAR.get();
        calendar.setTimeInMillis(firstTime);
        // Calendar.add clamps the day of month, so 31 March moved back one month gives the last
        // day of February.
        calendar.add(Calendar.MONTH, (int) -indexOffset);
        return calendar.getTimeInMillis();
    }

    @Override
    public long calculateFutureTime(long indexOffset, long lastTime) {
        assert indexOffset >= 0;
        Calendar calendar = CALENDAR.get();
        calendar.setTimeInMillis(lastTime);
        calendar.add(Calendar.MONTH, (int) indexOffset);
        return calendar.getTimeInMillis();
    }

    @Override
    public double calculateHistoryIndexOffset(long historyTime, long firstTime) {
        assert historyTime < firstTime;
        // Counts month boundaries and ignores the day: 31 Jan to 1 Feb gives 1, while 1 Jan to 31
        // Jan gives 0.
        return calculateMonths(firstTime) - calculateMonths(historyTime);
    }

    @Override
    public double calculateFutureIndexOffset(long futureTime, long lastTime) {
        assert lastTime < futureTime;
        return calculateMonths(futureTime) - calculateMonths(lastTime);
    }

    private static int calculateMonths(long historyTime) {
        Calendar calendar = CALENDAR.get();
        calendar.setTimeInMillis(historyTime);
        // Months since year zero, with Calendar.MONTH zero-based: March 2020 gives 2020*12+2 =
        // 24242.
        return calendar.get(Calendar.YEAR) * 12 + calendar.get(Calendar.MONTH);
    }

}
