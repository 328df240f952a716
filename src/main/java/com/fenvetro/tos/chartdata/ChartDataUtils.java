package com.fenvetro.tos.chartdata;

import com.dxfeed.event.candle.CandleType;
import com.fenvetro.qd.DataRecord;
import com.fenvetro.qd.ng.RecordBuffer;
import com.fenvetro.tos.chartdata.datetime.aggregate.TimeInterval;
import com.fenvetro.tos.util.CompositeSymbol;
import com.fenvetro.tos.util.SymbolTimes;
import com.fenvetro.util.Timing;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Helpers of the chart data: date formats, times of the bars after the last one, slices of ordered lists and the
 * subscription to corporate actions.
 */
public final class ChartDataUtils {

    /**
     * Time zone of the data server: chart days and trading hours are counted in it. The host may replace it at
     * start-up (see Charting).
     */
    public static TimeZone SERVER_TIMEZONE = Timing.CST.getTimeZone();

    /** Step of the bars after the last one for periods that are not time-based (ticks, ranges, volume). */
    private static final long NON_TIME_PERIOD_STEP = 60_000L;

    private ChartDataUtils() {
    }

    /** Short date, e.g. "3/15/24". */
    public static DateFormat getDateFormatter(TimeZone timeZone) {
        return createFormat("M/d/yy", timeZone);
    }

    /** Medium date, e.g. "Mar 15, 2024". */
    public static DateFormat getDateFormatterMedium(TimeZone timeZone) {
        return createFormat("MMM d, yyyy", timeZone);
    }

    /** Short date and time, e.g. "3/15/24 9:30 AM". */
    public static DateFormat getDateTimeFormatter(TimeZone timeZone) {
        return createFormat("M/d/yy h:mm a", timeZone);
    }

    /** Month, day, hours and minutes, e.g. "3/15 09:30". */
    public static DateFormat getMonthDayHourMinuteFormatter(TimeZone timeZone) {
        return createFormat("M/d HH:mm", timeZone);
    }

    /** Year only, e.g. "2024". */
    public static DateFormat getYearFormatter(TimeZone timeZone) {
        return createFormat("yyyy", timeZone);
    }

    public static String formatDateString(long time, TimeZone timeZone) {
        return getDateFormatter(timeZone).format(new Date(time));
    }

    public static String formatDateTimeString(long time, TimeZone timeZone) {
        return getDateTimeFormatter(timeZone).format(new Date(time));
    }

    /**
     * Full date and time with milliseconds in the server time zone, for logs and toString.
     */
    public static String formatSimpleDateTime(long time) {
        return createFormat("yyyy-MM-dd HH:mm:ss.SSS", SERVER_TIMEZONE).format(new Date(time));
    }

    private static DateFormat createFormat(String pattern, TimeZone timeZone) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(timeZone);
        return format;
    }

    /**
     * @return the elements of the ordered list from {@code from} to {@code to}, both included; empty when either is
     * missing or {@code to} comes before {@code from}
     */
    public static <T> List<T> subList(T from, T to, List<T> list) {
        int fromIndex = list.indexOf(from);
        int toIndex = list.indexOf(to);
        if (fromIndex < 0 || toIndex < fromIndex) {
            return List.of();
        }
        return list.subList(fromIndex, toIndex + 1);
    }

    /**
     * Time of the bar that follows the bar at {@code lastTime}. Daily bars skip the days without trading; intraday
     * bars without extended hours ({@code tho} false) skip the time outside the regular trading hours of the symbol.
     *
     * @param period aggregation period of the bars
     * @param symbol the symbol whose trading hours count
     * @param lastTime time of the last bar
     * @param tho true when the chart shows extended hours
     */
    public static long getNextTime(ChartAggregationPeriod period, CompositeSymbol symbol, long lastTime, boolean tho) {
        if (!period.isTime()) {
            return lastTime + NON_TIME_PERIOD_STEP;
        }
        TimeInterval interval = period.getTimeInterval();
        long next = interval.rightEdge(lastTime);
        if (period.getPeriod().getType() == CandleType.DAY) {
            while (!Timing.CST.getByTime(next).isTrading()) {
                next = interval.rightEdge(next);
            }
            return next;
        }
        if (!period.isIntraday()) {
            return next;
        }
        String name = symbol.getSymbol(0);
        Timing.Day day = Timing.CST.getByTime(next);
        if (!tho && SymbolTimes.hasRTH(day.day_id, name)) {
            if (next < SymbolTimes.getRTHStartTime(day.day_id, name)) {
                return interval.leftEdge(SymbolTimes.getRTHStartTime(day.day_id, name));
            }
            if (next < SymbolTimes.getRTHEndTime(day.day_id, name)) {
                return next;
            }
            day = nextTradingDay(day);
            return SymbolTimes.hasRTH(day.day_id, name) ?
                interval.leftEdge(SymbolTimes.getRTHStartTime(day.day_id, name)) : day.day_start;
        }
        return day.isTrading() ? next : nextTradingDay(day).day_start;
    }

    /**
     * Time of the next bar in the empty area to the right of the last bar; the same steps as
     * {@link #getNextTime(ChartAggregationPeriod, CompositeSymbol, long, boolean)}.
     */
    public static long getNextTimeForRightExpansion(ChartAggregationPeriod period, CompositeSymbol symbol,
                                                    long lastTime, boolean tho)
    {
        return getNextTime(period, symbol, lastTime, tho);
    }

    private static Timing.Day nextTradingDay(Timing.Day day) {
        Timing.Day next = Timing.CST.getById(day.day_id + 1);
        while (!next.isTrading()) {
            next = Timing.CST.getById(next.day_id + 1);
        }
        return next;
    }

    /**
     * Adds to the subscription buffer the history of every kind of corporate action of the symbol since the time.
     *
     * @param subBuffer subscription buffer
     * @param symbol the symbol
     * @param qdTime QD time (seconds in the high 32 bits) from which the history is needed
     */
    public static void subscribeCorporateActions(RecordBuffer subBuffer, String symbol, long qdTime) {
        for (CorporateActionType type : CorporateActionType.values()) {
            DataRecord record = type.getRecord();
            subBuffer.add(record, record.getScheme().getCodec().encode(symbol), symbol).setTime(qdTime);
        }
    }
}
