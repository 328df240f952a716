package com.fenvetro.toschart.charttime;

import com.fenvetro.tos.chartdata.ChartAggregationPeriod;
import com.fenvetro.tos.qdext.CandlePeriodUtil;
import com.fenvetro.tos.util.SymbolTimes;
import com.fenvetro.tos.util.SymbolUtil;
import com.fenvetro.tos.util.TimeDef;
import com.fenvetro.util.Timing;
import com.dxfeed.event.candle.CandleSession;
import com.dxfeed.event.candle.CandleSymbol;

/**
 * Until setChartData is called, indexes and times convert one to one (offset 5 is 5 ms). After it,
 * the period and the base symbol's trading time are used.
 */
public class DefaultFakeTimeCalculator implements FakeTimeCalculator {
    private boolean subscriptionDataInitialized = false;
    private String baseSymbol = null;
    private ChartAggregationPeriod period = null;
    private boolean isRegularSessionOnly = true;

    public DefaultFakeTimeCalculator() {
    }

    public DefaultFakeTimeCalculator(CandleSymbol candleSymbol, ChartAggregationPeriod period) {
        setChartData(candleSymbol, period);
    }

    public void setChartData(CandleSymbol candleSymbol, ChartAggregationPeriod period) {
        subscriptionDataInitialized = true;
        baseSymbol = candleSymbol.getBaseSymbol();
        // Only the REGULAR session turns on trading-hours scaling; any other session counts full
        // days.
        isRegularSessionOnly = candleSymbol.getSession() == CandleSession.REGULAR;
        this.period = period;
    }

    @Override
    public long calculateHistoryTime(long indexOffset, long firstTime) {
        assert indexOffset >= 0;
        if (!subscriptionDataInitialized) {
            return firstTime - indexOffset;
        } else {
            // A negative index gives a negative duration, so the result is before firstTime.
            // Index-to-time uses plain period arithmetic, with no trading-time adjustment.
            return firstTime + calculateOverrunTimeByIndex(-indexOffset, period);
        }
    }

    @Override
    public long calculateFutureTime(long indexOffset, long lastTime) {
        assert indexOffset >= 0;
        if (!subscriptionDataInitialized) {
            return lastTime + indexOffset;
        } else {
            return lastTime + calculateOverrunTimeByIndex(indexOffset, period);
        }
    }

    @Override
    public double calculateHistoryIndexOffset(long historyTime, long firstTime) {
        if (!subscriptionDataInitialized) {
            return firstTime - historyTime;
        } else {
            // firstTime is passed as maxTime, so the offset is positive when historyTime is
            // earlier.
            return calculateIndexByOverrunTime(firstTime, historyTime, period, baseSymbol, isRegularSessionOnly);
        }
    }

    @Override
    public double calculateFutureIndexOffset(long futureTime, long lastTime) {
        if (!subscriptionDataInitialized) {
            return futureTime - lastTime;
        } else {
            return calculateIndexByOverrunTime(futureTime, lastTime, period, baseSymbol, isRegularSessionOnly);
        }
    }

    /**
     * Ticks and periods of a week or more use the wall-clock difference; shorter periods use
     * trading time. A difference of 7,200,000 with period value 3,600,000 gives 2.0.
     */
    public static double calculateIndexByOverrunTime(long maxTime, long minTime, ChartAggregationPeriod period,
                                                      String symbol, boolean tho) {
        long timeDiff;
        if (period.isTick()) {
            timeDiff = maxTime - minTime;
        } else {

            if (chartAggregationPeriodIsAWeekOrMore(period)) {
                timeDiff = maxTime - minTime;
            } else {
                timeDiff = getTradingTimeDiff(minTime, maxTime, symbol, period, tho);
            }
        }
        return period.getValue() == 0 ? (double)timeDiff : (double)timeDiff / period.getValue();
    }

    private static boolean chartAggregationPeriodIsAWeekOrMore(ChartAggregationPeriod period) {
        // Compares across period types, so longer units such as months also count as a week or
        // more.
        return CandlePeriodUtil.compareAcrossTypes(period.getPeriod(), ChartAggregationPeriod.WEEK.getPeriod()) >= 0;
    }

    /**
     * Computes difference between timestamps in Trading time.
     *
     * @param start  First timestamp.
     * @param end    Second timestamp.
     * @param symbol Symbol for getting trading hours.
     * @param tho    Trading time mode. true to get Trading Hours diff, false to get Full Day diff.
     * @return Difference in trading time.
     */
    public static long getTradingTimeDiff(long start, long end, String symbol, ChartAggregationPeriod period, boolean tho) {
        // 86400000 ms is one day. Integer division truncates, so gaps under 15 full days use the
        // exact walk.
        long daysCount = (end - start) / 86400000L;
        if (daysCount > 14) {
            // More than two weeks apart: use the approximation.
            return getApproxTradingTimeDiff(start, end, symbol, period, tho);
        } else {
            // We are within a two-week distance. So we can use precise calculation.
            return getExactTradingTimeDiff(start, end, symbol, period, tho);
        }
    }

    /**
     * Starts from the wall-clock gap and then removes weekends, estimated holidays and partial-day
     * parts. For trading-hours intraday data it also scales by the RTH length.
     */
    private static long getApproxTradingTimeDiff(long start, long end, String symbol, ChartAggregationPeriod period, boolean tho) {
        boolean forex = SymbolUtil.isForexSymbol(symbol);
        boolean futures = SymbolUtil.isFuturesSymbol(symbol);

        // firstly extend our time to the full days.
        Timing.Day endDay = TimeDef.CHART_DATA.getByTime(end);
        long overrun = end - start;
        Timing.Day lastVisibleDay;
        if (endDay.dayOfWeekNumber() == 7) { // Sunday
            lastVisibleDay = endDay;
            long rolloverTime = forex ? SymbolTimes.getRolloverTime(endDay.day_id, symbol) : endDay.day_end;
            if (rolloverTime > end) {
                overrun += rolloverTime - end;
            }
        } else {
            // dayOfWeekNumber is the number of days since Sunday: Wednesday (3) steps back 3 days.
            lastVisibleDay = TimeDef.CHART_DATA.getById(endDay.day_id - endDay.dayOfWeekNumber()); // go back to the last Sunday
        }

        // subtract holidays from the full trading days
        if (!forex && !futures) {
            // A 365-day overrun becomes 356 days.
            overrun = (long)(overrun - overrun * 9. / 365.); // about 9 holidays a year
        }

        // Handle the end time relative to the last working day -- Friday

        Timing.Day lastWorkingDay = endDay;
        if (lastWorkingDay.dayOfWeekNumber() == 6) { // saturday
            lastWorkingDay = TimeDef.CHART_DATA.getById(lastWorkingDay.day_id - 1); // aim on Friday
        }
        if (lastWorkingDay.dayOfWeekNumber() == 5) {
            if (forex) { // cut off time after rollover
                long rollover = SymbolTimes.getRolloverTime(lastWorkingDay.day_id, symbol);
                if (end > rollover) {
                    overrun -= end - rollover;
                }
            } else { // cut off the Saturday part
                if (endDay.dayOfWeekNumber() == 6) { // saturday
                    overrun -= end - endDay.day_start;
                }
            }
        }

        Timing.Day firstVisibleDay = TimeDef.CHART_DATA.getByTime(start);

        // compute shortcut for complete weeks.
        int daysCount = lastVisibleDay.day_id - firstVisibleDay.day_id + 1; // both days are counted

        // Example: 23 days gives 3 complete weeks, which removes 6 days and leaves a remainder of
        // 2.
        overrun -= 2 * 86400000L * (daysCount / 7); // two weekend days per complete week

        int remainer = daysCount % 7;

        // remove the weekend from the partial week, then return back parts
        if (remainer > 2) {
            overrun -= 2 * 86400000L;
            if (forex && firstVisibleDay.dayOfWeekNumber() == 5) {
                long rollover = SymbolTimes.getRolloverTime(firstVisibleDay.day_id, symbol);
                if (start > rollover) { // subtract from this Friday
                    overrun += start - rollover;
                }
            }

        } else if (remainer > 0) {
            // A remainder of 1 or 2 removes remainder - 1 days, plus the part of the first day
            // before its end or rollover.
            overrun -= (remainer - 1) * 86400000L;
            long rollover = forex ? SymbolTimes.getRolloverTime(firstVisibleDay.day_id, symbol) : firstVisibleDay.day_end;
            if (rollover > start) {
                overrun -= rollover - start;
            }
        }

        // Trading days are counted now. Take into account intraday particularity.
        if (tho && period.isIntraday() && !forex) {
            // scale full days to the trading hours length of the first trading day
            Timing.Day actualDay = firstVisibleDay;
            // Exits only when TimeDef holds a trading day on or after firstVisibleDay.
            while (!actualDay.isTrading()) {
                actualDay = TimeDef.CHART_DATA.getById(actualDay.day_id + 1); // find trading day
            }
            long volume = SymbolTimes.getRTHEndTime(actualDay.day_id, symbol) - SymbolTimes.getRTHStartTime(actualDay.day_id, symbol);
            // With RTH of 23,400,000 ms, an overrun of 172,800,000 becomes 46,800,000.
            overrun = (long)((double)overrun * volume / 86400000L); // still days but relative to their volume
        }
        return overrun;
    }

    /**
     * Walks day by day from start, summing the part of each trading day's window that lies before
     * end. Forex windows run from rollover to rollover; others use day bounds, or RTH bounds in
     * trading-hours mode.
     */
    private static long getExactTradingTimeDiff(long start, long end, String symbol, ChartAggregationPeriod period, boolean tho) {
        boolean forex = SymbolUtil.isForexSymbol(symbol);
        boolean futures = SymbolUtil.isFuturesSymbol(symbol);

        // Trading-hours mode applies only to intraday periods.
        tho &= period.isIntraday();
        long overrun = 0L;
        Timing.Day day = TimeDef.CHART_DATA.getByTime(start);
        if (tho) {
            // add 1 millisecond to START_TIME (it is exclusive)
            long tho_start = SymbolTimes.getRTHStartTime(day.day_id, symbol) + 1;
            // Only the first day's start is clipped to RTH start; later days start at RTH start +
            // 1 through from.
            if (tho_start > start) { // filter possible left prehours
                start = tho_start;
            }
        }

        long from = start;
        do {
            long to;
            if (forex) {
                to = SymbolTimes.getRolloverTime(day.day_id, symbol);
                // add 1 millisecond to END_TIME (it is exclusive)
                to++;
            } else {
                to = tho ? SymbolTimes.getRTHEndTime(day.day_id, symbol) + 1 : day.day_end + 1;
            }

            long delta;
            // Forex and futures count every weekday; other symbols count only days that isTrading
            // reports, which drops holidays.
            boolean tradingDay = (forex || futures) ? !day.isWeekend() : day.isTrading(); // days off or holidays
            delta = tradingDay ? (Math.min(end, to) - from) : 0; // pre-trading / halt / end-of-trading gaps are not taken into account
            // A negative delta on a later day means end is already passed. The loop exits only
            // here, so it needs a later trading day whose window opens after end.
            if (delta < 0) {
                if (from != start) { // we are already behind end
                    break;
                }
                if (forex) {
                    // On the first day, a start past this rollover makes the next forex window
                    // begin at start.
                    to = from;
                }
            } else {
                overrun += delta;
            }

            day = TimeDef.CHART_DATA.getById(day.day_id + 1);
            if (forex) {
                // The next forex window begins where this one ended, at rollover + 1.
                from = to; // synchronize
            } else {
                from = tho ? SymbolTimes.getRTHStartTime(day.day_id, symbol) + 1 : day.day_start;
            }
        } while (true);
        return overrun;
    }

    public static long calculateOverrunTimeByIndex(double index, ChartAggregationPeriod agg_period) {
        // Index -2.4 rounds to -2 ticks.
        if (agg_period.getValue() == 0) { // Tick: 1 Candle is 1 tick
            return Math.round(index);
        } else {
            // careful with negative values!
            return (long)(index * agg_period.getValue());
        }
    }
}
