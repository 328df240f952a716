/*
 * Maps a timestamp to the edges of the fixed-duration CandlePeriod bucket that holds it. Without a
 * timing, or for daily periods, buckets are multiples of the duration in CST wall-clock time. With
 * Timing.CST and an intraday period, buckets are counted from the trading-day start found in the
 * shared CST_CACHE, shifted by tradeDayOffset, and the right edge is clipped at that day's end.
 * rightEdge is built from leftEdge, so a subclass that overrides only leftEdge moves both edges.
 */
package com.fenvetro.tos.chartdata.datetime.aggregate;

import com.fenvetro.tos.qdext.CandlePeriodUtil;
import com.fenvetro.tos.thinkscript.TimingCache;
import com.fenvetro.util.Timing;
import com.dxfeed.event.candle.CandlePeriod;

import java.util.Calendar;
import java.util.Date;
import java.util.Objects;
import java.util.TimeZone;

import org.jetbrains.annotations.Nullable;

public class AggregateInterval extends TimeInterval {

    private static final TimeZone CST_TIMEZONE = Timing.CST.getTimeZone();
    private static final TimingCache CST_CACHE = new TimingCache(Timing.CST);

    static {
        // cache roughly the last five years
        CST_CACHE.initialize(new Date().getTime() - 157680000000L);
    }

    private final String myName;
    @Nullable
    private final Timing timing;
    private final long tradeDayOffset;

    public AggregateInterval(String name, CandlePeriod period) {
        this(name, period, null, 0);
    }

    public AggregateInterval(String name, CandlePeriod period, Timing timing) {
        this(name, period, timing, 0L);
    }

    public AggregateInterval(String name, CandlePeriod period, long tradeDayOffset) {
        this(name, period, Timing.CST, tradeDayOffset);
    }

    private AggregateInterval(String name, CandlePeriod period, @Nullable Timing timing, long tradeDayOffset) {
        super(period);
        myName = name;
        // Only null, which gives calendar alignment, or Timing.CST, which gives trading-day
        // alignment, is accepted, because every trading-day lookup goes through the CST cache.
        if (timing != null && timing != Timing.CST)
            throw new IllegalStateException("Unexpected timing " + timing);
        if (Math.abs(tradeDayOffset) >= 86400000L)
            throw new IllegalArgumentException("Trade day offset can't be greater than day duration");
        // Daily periods always take the calendar branch, which never reads the offset, so a
        // positive offset is rejected for them.
        if (tradeDayOffset > 0 && CandlePeriodUtil.isDaily(period))
            throw new IllegalArgumentException("The tradeDayOffset can be specified only for intraday intervals.");

        this.timing = timing;
        this.tradeDayOffset = tradeDayOffset;
    }

    @Override
    public String toString() {
        return super.toString() + "(" + myName + ")";
    }

    @Override
    public long rightEdge(long milliseconds) {
        long leftEdge = leftEdge(milliseconds);

        long rightEdge = rollTimeForwardInternal(leftEdge, getDurationMillis());

        return correctRightEdge(rightEdge, milliseconds);
    }

    /**
     * Only intraday bars under Timing.CST are clipped, so that no bar runs past the trading day
     * that holds the original time, not the day of its left edge.
     */
    private long correctRightEdge(long rightEdge, long time) {
        if (timing == null || CandlePeriodUtil.isDaily(period))
            return rightEdge;

        long tradingDayEnd = getTradingDayEnd(time);

        if (rightEdge >= tradingDayEnd)
            rightEdge = tradingDayEnd;

        return rightEdge;
    }

    @Override
    public long leftEdge(long milliseconds) {
        if (timing == null || CandlePeriodUtil.isDaily(period)) {
            // For periods of an hour or more, the CST offset, DST included, moves the time to
            // wall-clock before flooring, so a daily bucket starts at CST midnight: with an offset
            // of -21,600,000 a day starts at 06:00 UTC. Shorter periods floor the raw epoch value.
            int offs = getDurationMillis() >= 3600000L ? CST_TIMEZONE.getOffset(milliseconds) : 0;
            milliseconds += offs;
            return milliseconds - milliseconds % getDurationMillis() - offs;
        }

        // intraday intervals are counted from the start of the trading day
        long tradingDayStart = getTradingDayStart(milliseconds);
        // Whole periods elapsed since the trading-day start: with a 09:30 start, a 15-minute
        // period and a time of 10:07, the 37 minutes give 2 periods, so the bar opens at 10:00.
        long durationFromDayStart = ((milliseconds - tradingDayStart) / getDurationMillis()) * getDurationMillis();

        return rollTimeForwardInternal(tradingDayStart, durationFromDayStart);
    }

    private long getTradingDayStart(long milliseconds) {
        // The time is moved back by the offset to pick the day, and the day's start is then moved
        // forward by it, so a 3,600,000 offset makes each trading day begin one hour later.
        Timing.Day day = CST_CACHE.getByTime(milliseconds - tradeDayOffset);

        return day.day_start + tradeDayOffset;
    }

    private long getTradingDayEnd(long milliseconds) {
        Timing.Day day = CST_CACHE.getByTime(milliseconds - tradeDayOffset);

        // One millisecond is added to day_end to give the first instant after the day, which
        // correctRightEdge uses as the cap.
        return day.day_end + 1 + tradeDayOffset;
    }

    public static long rollTimeForwardForTest(long startTime, long duration) {
        return rollTimeForward(startTime, duration);
    }

    /**
     * Adds the duration in absolute milliseconds, then removes any change in DST offset between
     * start and result. Across a spring-forward change the offset grows by 3,600,000, so a 24-hour
     * step from midnight lands on the next midnight, not on 01:00.
     */
    static long rollTimeForward(long startTime, long duration) {
        Calendar cal = CalendarCST.getInstance();
        long result = startTime + duration;
        cal.setTimeInMillis(startTime);
        int diff = -cal.get(Calendar.DST_OFFSET);
        cal.setTimeInMillis(result);
        diff += cal.get(Calendar.DST_OFFSET);
        return result - diff;
    }

    private long rollTimeForwardInternal(long startTime, long duration) {
        // Periods of up to one hour use plain addition, so only longer steps keep their wall-clock
        // length across DST changes.
        if (getDurationMillis() <= 3600000L)
            return startTime + duration;
        else
            return rollTimeForward(startTime, duration);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof AggregateInterval)) return false;
        AggregateInterval aggregateInterval = (AggregateInterval) o;

        // Name and timing are not compared, and instanceof lets subclasses such as WeeklyInterval
        // match any AggregateInterval that has the same period and offset.
        return Objects.equals(period, aggregateInterval.period) &&
            tradeDayOffset == aggregateInterval.tradeDayOffset;
    }

    @Override
    public int hashCode() {
        return Objects.hash(period, tradeDayOffset);
    }
}
