/*
 * Chooses a TimeInterval for a CandlePeriod. Shared constants cover the common periods.
 * optionalCreateForTimeOnly maps a period to one of them, or, for second, minute and hour periods,
 * to a new trading-day-aligned AggregateInterval. createFromAnyPeriod falls back to a generic
 * AggregateInterval when nothing matches, while createFromTimePeriod throws instead.
 */
package com.fenvetro.tos.chartdata.datetime.aggregate;

import com.dxfeed.event.candle.CandlePeriod;
import com.dxfeed.event.candle.CandleType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TimeIntervalFactory {
    /**
     * These constructors pass no timing, so these minute and hour constants use calendar
     * alignment, unlike the trading-day-aligned intervals built for SECOND, MINUTE and HOUR below.
     */
    public static final TimeInterval ONE_MINUTE = new AggregateInterval(
        "ONE_MINUTE",
        CandlePeriod.valueOf(1.0, CandleType.MINUTE));
    public static final TimeInterval FIVE_MINUTES = new AggregateInterval(
        "FIVE_MINUTES",
        CandlePeriod.valueOf(5.0, CandleType.MINUTE));
    public static final TimeInterval ONE_HOUR = new AggregateInterval(
        "HOUR",
        CandlePeriod.valueOf(1.0, CandleType.HOUR));
    public static final TimeInterval ONE_DAY = new AggregateInterval(
        "DAY",
        CandlePeriod.valueOf(1.0, CandleType.DAY));
    /**
     * No factory method here returns this interval, so callers can reach it only through this
     * constant.
     */
    public static final TimeInterval ONE_DAY_HOLIDAYS_AWARE = new DailyHolidayAwareInterval(
        "DAY_HOLIDAYS");
    public static final TimeInterval TWO_DAYS = new ManyDayInterval(2);
    public static final TimeInterval THREE_DAYS = new ManyDayInterval(3);
    public static final TimeInterval FOUR_DAYS = new ManyDayInterval(4);
    public static final TimeInterval ONE_WEEK = new WeeklyInterval();
    public static final TimeInterval ONE_MONTH = new MonthlyInterval();
    public static final TimeInterval ONE_QUARTER = new QuarterlyInterval();
    public static final TimeInterval ONE_YEAR = new AnnualInterval();
    public static final TimeInterval OPT_EXP = new OptionExpirationInterval();

    private TimeIntervalFactory() {}

    @NotNull
    public static TimeInterval createFromAnyPeriod(CandlePeriod period, String name, long tradeDayOffset) {
        TimeInterval result = optionalCreateForTimeOnly(period, name, tradeDayOffset);

        // The fallback uses Timing.CST and keeps tradeDayOffset, so for a daily period a positive
        // offset makes its constructor throw.
        return result == null ? new AggregateInterval("populated " + name, period, tradeDayOffset) : result;
    }

    public static TimeInterval createFromAnyPeriod(CandlePeriod period, String name) {
        return createFromAnyPeriod(period, name, 0L);
    }

    public static TimeInterval createFromTimePeriod(CandlePeriod period, long tradeDayOffset) {
        TimeInterval result = optionalCreateForTimeOnly(period, period.toString(), tradeDayOffset);

        // Unsupported periods, such as 5 days or 2 weeks, end up here.
        if (result == null)
            throw new IllegalArgumentException("TimeInterval cannot be created for " + period);

        return result;
    }

    public static TimeInterval createFromTimePeriod(CandlePeriod period) {
        return createFromTimePeriod(period, 0L);
    }


    /**
     * @return TimeInterval instance for candle periods that can be applied to both - data per SUB and aggregation,
     * or {@code null} if the period is not supported
     */
    @Nullable
    private static TimeInterval optionalCreateForTimeOnly(CandlePeriod period, String name, long tradeDayOffset) {
        CandleType type = period.getType();
        switch (type) {
            case SECOND:
            case MINUTE:
            case HOUR:
                // Only this branch uses the offset; every other match returns a shared instance
                // that ignores it.
                return new AggregateInterval(name, period, tradeDayOffset);
            case DAY:
                // The value is truncated, so 1.5 days selects ONE_DAY, and only the values 1 to 4
                // match.
                int dayNum = (int) period.getValue();
                switch (dayNum) {
                    case 1: return ONE_DAY;
                    case 2: return TWO_DAYS;
                    case 3: return THREE_DAYS;
                    case 4: return FOUR_DAYS;
                }
                break;
            case WEEK:
                if (period.getValue() == 1)
                    return ONE_WEEK;
                break;
            case MONTH:
                if (period.getValue() == 1)
                    return ONE_MONTH;
                if (period.getValue() == 3)
                    return ONE_QUARTER;
                break;
            case YEAR:
                // Any year count maps to the single one-year interval, and OPTEXP ignores its
                // value as well.
                return ONE_YEAR;
            case OPTEXP:
                return OPT_EXP;
        }
        return null;
    }
}
