/*
 * Builds static lookup tables when the class loads that tie chart ranges to suitable aggregation
 * periods, tie candle record names back to ranges, and give each range a default period for range
 * bars. The first static block fills SUITABLE_PERIODS, then reads it to fill RANGE_BY_RECORDS for
 * daily and intraday ranges, appends tick records for INTRADAY_TICK_RANGES, and finally fills the
 * range-bar defaults. Custom ranges are kept out of the tables: their length is computed in
 * milliseconds from calendar unit and length, and their periods are derived from that length on
 * each call.
 */
package com.fenvetro.toschart.control;

import com.fenvetro.tos.chartdata.ChartAggregationPeriod;
import com.fenvetro.tos.chartdata.ChartRange;
import com.dxfeed.event.candle.CandlePeriod;
import com.dxfeed.event.candle.CandleType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import static java.util.Collections.singletonList;
import static java.util.Collections.unmodifiableList;
import static java.util.stream.Collectors.collectingAndThen;
import static java.util.stream.Collectors.toList;

/**
 * This utility class provides all manipulations needed in order to map
 * time periods to ranges.
 */

public class ChartRangeHelper {

    // ~ time periods which are suitable for specific range
    private static final Map<ChartRange, List<ChartAggregationPeriod>> SUITABLE_PERIODS = new HashMap<>();

    /**
     * Each list holds the predefined periods between the two bounds passed to
     * getPredefinedPeriods, wrapped unmodifiable; the three daily lists share DAY as lower bound
     * and differ only in their upper bound, and initSuitableTimeRangePeriods assigns them to
     * ranges.
     */
    static final List<ChartAggregationPeriod> DAILY_PERIODS_OPT_EXP = unmodifiableList(
            ChartAggregationPeriod.getPredefinedPeriods(ChartAggregationPeriod.DAY, ChartAggregationPeriod.OPT_EXP));
    static final List<ChartAggregationPeriod> DAILY_PERIODS_QUARTER = unmodifiableList(
            ChartAggregationPeriod.getPredefinedPeriods(ChartAggregationPeriod.DAY, ChartAggregationPeriod.QUARTER));
    static final List<ChartAggregationPeriod> DAILY_PERIODS_YEAR = unmodifiableList(ChartAggregationPeriod
            .getPredefinedPeriods(ChartAggregationPeriod.DAY, ChartAggregationPeriod.YEAR));
    static final List<ChartAggregationPeriod> INTRADAY_PERIODS = unmodifiableList(
            ChartAggregationPeriod.getPredefinedPeriods(ChartAggregationPeriod.MIN1, ChartAggregationPeriod.HOUR24));
    
    /**
     * Filled by initRangeBarsDefaultPeriods and read only through getRangeBarsDefaultPeriod.
     */
    private static final Map<ChartRange, ChartAggregationPeriod> RANGE_BARS_DEFAULT_PERIODS = new HashMap<>();

    /**
     * Keyed by candle record name; each value lists the ranges that have a suitable period using
     * that record, in the order the static block mapped them, and ranges of length 0 never appear.
     */
    private static final Map<String, List<ChartRange>> RANGE_BY_RECORDS = new HashMap<>();
    /**
     * The seven ranges that, besides their time periods, also accept every period in
     * ALL_TICK_PERIODS.
     */
    private static final List<ChartRange> INTRADAY_TICK_RANGES = unmodifiableList(Arrays.asList(
            ChartRange.TODAY,
            ChartRange.WTD,
            ChartRange.DAY1,
            ChartRange.DAY2,
            ChartRange.DAY3,
            ChartRange.DAY4,
            ChartRange.DAY5
    ));
    private static final ChartAggregationPeriod FIRST_PERIOD = ChartAggregationPeriod.TICK;
    private static final List<ChartAggregationPeriod> ALL_TICK_PERIODS = unmodifiableList(
            ChartAggregationPeriod.getPredefinedPeriods(FIRST_PERIOD, ChartAggregationPeriod.TICK_100_000));

    static {
        // Static initializers run in textual order, so the list constants above already exist
        // here; initSuitableTimeRangePeriods must run before the init loops, which read
        // SUITABLE_PERIODS, and a range of nonzero length missing from it would make
        // mapRangeToRecords throw NullPointerException.
        initSuitableTimeRangePeriods();

        for (ChartRange dailyRange : ChartRange.getDaily()) {
            init(dailyRange);
        }

        for (ChartRange intraday : ChartRange.getIntradays()) {
            init(intraday);
        }

        // Appends the tick record mappings for INTRADAY_TICK_RANGES after the time-period mappings
        // made by the init loops.
        mapRangesToTickPeriods();
        initRangeBarsDefaultPeriods();
    }

    private static final int DAYS_IN_MONTH = 30;
    private static final List<ChartRange> ALL_PREDEFINED_RANGES;

    static {
        // Kept in a separate block after the tables; it reads only getIntradays and getDaily, not
        // the maps.
        ALL_PREDEFINED_RANGES = collectAllPredefinedRanges();
    }

    /**
     * Assigned after both static blocks, so code run from those blocks would see null in these
     * fields.
     */
    public static final ChartAggregationPeriod MAX_INTRADAY_PERIOD = ChartAggregationPeriod.create(CandlePeriod.valueOf(24, CandleType.HOUR));
    public static final ChartAggregationPeriod MAX_TICK_PERIOD = ChartAggregationPeriod.create(CandlePeriod.valueOf(100_000, CandleType.TICK));

    private ChartRangeHelper() {}

    /**
     * Returns intraday ranges which support tick periods
     * @return intraday tick ranges
     */
    public static List<ChartRange> getTickIntradayRanges() {
        return INTRADAY_TICK_RANGES;
    }

    /**
     * Returns ranges suitable for the given chart record.
     *
     * @param aggregationName chart event record name
     * @return list of suitable ranges or null if there are not
     */
    public static List<ChartRange> getSuitableRanges(String aggregationName) {
        return RANGE_BY_RECORDS.get(aggregationName);
    }

    /**
     * Returns all tick periods list
     * @return list of tick aggregation periods
     */
    public static List<ChartAggregationPeriod> getTickAggregationPeriods() {
        return ALL_TICK_PERIODS;
    }

    /**
     * Retrieves default period for the specific range
     * @param range target range
     * @return default period
     */
    public static ChartAggregationPeriod getDefaultAggregationPeriod(ChartRange range) {
        // Custom ranges get the minimum period derived from their length; predefined ones get the
        // first entry of their suitable-period list.
        return range.isCustom()
                ? getMinimumPeriodForCustomRange(range.getUnit(), range.getLength())
                : getDefaultPeriodForPredefinedRange(range);
    }

    private static ChartAggregationPeriod getDefaultPeriodForPredefinedRange(ChartRange range) {
        // A range absent from SUITABLE_PERIODS makes get return null and the following get(0)
        // throw NullPointerException.
        return SUITABLE_PERIODS.get(range).get(0);
    }

    public static ChartAggregationPeriod getRangeBarsDefaultPeriod(ChartRange range) {
        // Only ranges put by initRangeBarsDefaultPeriods resolve; any other range raises
        // IllegalStateException instead of returning null.
        ChartAggregationPeriod period = RANGE_BARS_DEFAULT_PERIODS.get(range);
        if (period == null) {
            throw new IllegalStateException("Couldn't find period for range: " + range);
        }
        return period;
    }
    
    private static void mapRangesToTickPeriods() {
        // Maps every tick period's record to each of the seven ranges, so getSuitableRanges for a
        // tick record returns these ranges.
        for (ChartRange intraday : INTRADAY_TICK_RANGES) {
            mapRangeToRecords(intraday, ALL_TICK_PERIODS);
        }
    }

    private static void initSuitableTimeRangePeriods() {

        // DAY360 gets the hour periods from HOUR1 to HOUR24, DAY90 and DAY180 start at MIN5, and
        // the shorter intraday ranges take INTRADAY_PERIODS starting at MIN1.
        List<ChartAggregationPeriod> predefinedHourPeriods = ChartAggregationPeriod.getPredefinedPeriods(ChartAggregationPeriod.HOUR1, ChartAggregationPeriod.HOUR24);

        SUITABLE_PERIODS.put(ChartRange.TODAY, INTRADAY_PERIODS);
        SUITABLE_PERIODS.put(ChartRange.WTD, INTRADAY_PERIODS);
        SUITABLE_PERIODS.put(ChartRange.DAY1, INTRADAY_PERIODS);
        
        SUITABLE_PERIODS.put(ChartRange.DAY2, INTRADAY_PERIODS);
        SUITABLE_PERIODS.put(ChartRange.DAY3, INTRADAY_PERIODS);
        SUITABLE_PERIODS.put(ChartRange.DAY4, INTRADAY_PERIODS);
        SUITABLE_PERIODS.put(ChartRange.DAY5, INTRADAY_PERIODS);
        SUITABLE_PERIODS.put(ChartRange.DAY10, INTRADAY_PERIODS);
        SUITABLE_PERIODS.put(ChartRange.DAY15, INTRADAY_PERIODS);
        SUITABLE_PERIODS.put(ChartRange.DAY20, INTRADAY_PERIODS);
        SUITABLE_PERIODS.put(ChartRange.DAY30, INTRADAY_PERIODS);

        SUITABLE_PERIODS.put(ChartRange.DAY90, ChartAggregationPeriod.getPredefinedPeriods(
                ChartAggregationPeriod.MIN5, ChartAggregationPeriod.HOUR24));
        SUITABLE_PERIODS.put(ChartRange.DAY180, ChartAggregationPeriod.getPredefinedPeriods(
                ChartAggregationPeriod.MIN5, ChartAggregationPeriod.HOUR24));
        SUITABLE_PERIODS.put(ChartRange.DAY360, predefinedHourPeriods);

        // Daily ranges are classified by calendar unit: month ranges of 3 or more months, e.g. 6
        // months, get the quarter list and shorter ones the option-expiration list; year ranges
        // and MAX get the year list; all others fall back to the option-expiration list. An
        // explicit entry above for a range also returned by getDaily is overwritten here.
        for (ChartRange dailyRange : ChartRange.getDaily()) {
            if (dailyRange.getUnit() == Calendar.MONTH) {
                if (dailyRange.getLength() >= 3) {
                    SUITABLE_PERIODS.put(dailyRange, DAILY_PERIODS_QUARTER);
                } else {
                    SUITABLE_PERIODS.put(dailyRange, DAILY_PERIODS_OPT_EXP);
                }
            } else if (dailyRange.getUnit() == Calendar.YEAR || dailyRange == ChartRange.MAX) {
                SUITABLE_PERIODS.put(dailyRange, DAILY_PERIODS_YEAR);
            } else {     
                SUITABLE_PERIODS.put(dailyRange, DAILY_PERIODS_OPT_EXP);
            }
        }
    }

    private static void initRangeBarsDefaultPeriods() {

        RANGE_BARS_DEFAULT_PERIODS.put(ChartRange.TODAY, ChartAggregationPeriod.MIN1);
        RANGE_BARS_DEFAULT_PERIODS.put(ChartRange.WTD, ChartAggregationPeriod.MIN1);
        RANGE_BARS_DEFAULT_PERIODS.put(ChartRange.DAY1, ChartAggregationPeriod.MIN1);

        RANGE_BARS_DEFAULT_PERIODS.put(ChartRange.DAY2, ChartAggregationPeriod.MIN1);
        RANGE_BARS_DEFAULT_PERIODS.put(ChartRange.DAY3, ChartAggregationPeriod.MIN1);
        RANGE_BARS_DEFAULT_PERIODS.put(ChartRange.DAY4, ChartAggregationPeriod.MIN1);
        RANGE_BARS_DEFAULT_PERIODS.put(ChartRange.DAY5, ChartAggregationPeriod.MIN1);
        RANGE_BARS_DEFAULT_PERIODS.put(ChartRange.DAY10, ChartAggregationPeriod.MIN5);
        RANGE_BARS_DEFAULT_PERIODS.put(ChartRange.DAY15, ChartAggregationPeriod.MIN5);
        RANGE_BARS_DEFAULT_PERIODS.put(ChartRange.DAY20, ChartAggregationPeriod.MIN5);
        RANGE_BARS_DEFAULT_PERIODS.put(ChartRange.DAY30, ChartAggregationPeriod.HOUR1);

        RANGE_BARS_DEFAULT_PERIODS.put(ChartRange.DAY90, ChartAggregationPeriod.HOUR1);
        RANGE_BARS_DEFAULT_PERIODS.put(ChartRange.DAY180, ChartAggregationPeriod.HOUR1);
        RANGE_BARS_DEFAULT_PERIODS.put(ChartRange.DAY360, ChartAggregationPeriod.HOUR1);
        RANGE_BARS_DEFAULT_PERIODS.put(ChartRange.YTD, ChartAggregationPeriod.HOUR1);

        // Runs after the explicit puts, so any range also returned by getDaily ends up with DAY.
        for (ChartRange dailyRange : ChartRange.getDaily()) {
            RANGE_BARS_DEFAULT_PERIODS.put(dailyRange, ChartAggregationPeriod.DAY);
        }
    }

    private static void init(ChartRange range) {
        List<ChartAggregationPeriod> periods = SUITABLE_PERIODS.get(range);
        mapRangeToRecords(range, periods);
    }

    private static void mapRangeToRecords(ChartRange intraday, List<ChartAggregationPeriod> periods) {

        if (intraday.getLength() == 0) {
            // special range without a fixed length
            return;
        }

        boolean tick = false;
        // Each period adds the range once under its own record name.
        for (ChartAggregationPeriod aggPeriod : periods) {
            if (aggPeriod == ChartAggregationPeriod.TICK_133) {
                tick = true;
            }
            mapRangeToRecord(intraday, aggPeriod.getRecordName());
        }

        if (tick) {
            // TICK_133 is among the periods, so the plain TICK record is mapped to the range too
            mapRangeToRecord(intraday, ChartAggregationPeriod.TICK.getRecordName());
        }
    }

    private static void mapRangeToRecord(ChartRange intraday, String record) {
        // The list for a record is created on its first mapping and ranges are appended in call
        // order; nothing removes duplicates.
        RANGE_BY_RECORDS.computeIfAbsent(record, k -> new ArrayList<>()).add(intraday);
    }

    /**
     * This method is targeted to suggest appropriate period which can be used for
     * data aggregation within predefined and custom ranges
     *
     * @param range given range
     * @return suitable periods sorted list from smaller to bigger duration
     */
    public static List<ChartAggregationPeriod> getSuitablePeriods(ChartRange range) {
        if (!range.isCustom()) {
            return SUITABLE_PERIODS.get(range);
        }

        // Example: a custom range of 36 hours in MILLISECOND units is 129,600,000 ms; the minimum
        // comes from that length rounded up to days, the maximum from findSuitablePeriod applied
        // to the full 129,600,000 ms.
        ChartAggregationPeriod minPeriod = getMinimumPeriodForCustomRange(range.getUnit(), range.getLength());
        ChartAggregationPeriod maxPeriod = getMaxSuitablePeriod(range);

        // When both bounds coincide a one-element list is returned instead of asking
        // getPredefinedPeriods for a span with equal ends.
        return minPeriod.equals(maxPeriod)
                ? singletonList(minPeriod)
                : unmodifiableList(ChartAggregationPeriod.getPredefinedPeriods(minPeriod, maxPeriod));
    }

    private static ChartAggregationPeriod getMaxSuitablePeriod(ChartRange range) {
        long rangeLengthMillis = calculateRangeLengthMillis(range);
        // Falls back to MIN1 when no non-tick predefined period is short enough to fit in the
        // range.
        return findSuitablePeriod(rangeLengthMillis).orElse(ChartAggregationPeriod.MIN1);
    }

    private static Optional<ChartAggregationPeriod> findSuitablePeriod(long durationMillis) {
        // Walks the non-tick predefined periods from the last entry toward the first and returns
        // the first whose duration is at most durationMillis.
        List<ChartAggregationPeriod> nonTickPeriods = new ArrayList<>(ChartAggregationPeriod.getNonTickPredefinedPeriods());

        for (int i = nonTickPeriods.size() - 1; i >= 0; i--) {
            ChartAggregationPeriod period = nonTickPeriods.get(i);
            if (period.getTimeInterval().getDurationMillis() <= durationMillis) {
                return Optional.of(period);
            }
        }
        return Optional.empty();
    }

    private static ChartAggregationPeriod getMinimumPeriodForCustomRange(int unit, long length) {

        long rangeMillis = calculateRangeLengthMillis(unit, length);
        assert rangeMillis > 0;
        // Rounds up to whole days: 129,600,000 ms / 86,400,000 ms = 1.5, giving 2; the assert
        // above is checked only when assertions are enabled.
        long daysLength = (long) Math.ceil(rangeMillis / (double) TimeUnit.DAYS.toMillis(1));

        // The first intraday range long enough supplies its default period; if none is long enough
        // the result is DAY.
        return findClosestIntraday(daysLength)
                .map(ChartRangeHelper::getDefaultPeriodForPredefinedRange)
                .orElse(ChartAggregationPeriod.DAY);
    }

    public static long calculateRangeLengthMillis(ChartRange range) {

        // Length 0 marks a special range with no fixed span, so it has no millisecond length.
        if (range.getLength() == 0) {
            throw new IllegalArgumentException("Special chart range is not allowed");
        }

        int unit = range.getUnit();
        long length = range.getLength();

        return calculateRangeLengthMillis(unit, length);
    }

    private static long calculateRangeLengthMillis(int unit, long length) {
        // Months count as 30 days and years as 365 days, so 3 months give 3 * 30 * 86,400,000 =
        // 7,776,000,000 ms and 1 year gives 31,536,000,000 ms; MILLISECOND lengths pass through
        // and any other Calendar unit is rejected.
        switch (unit) {
        case Calendar.MONTH:
            return length * DAYS_IN_MONTH * TimeUnit.DAYS.toMillis(1);
        case Calendar.YEAR:
            return length * TimeUnit.DAYS.toMillis(365);
        case Calendar.DAY_OF_YEAR:
            return length * TimeUnit.DAYS.toMillis(1);
        case Calendar.MILLISECOND:
            return length;

        default:
            throw new IllegalArgumentException("Unsupported unit: " + unit);
        }
    }

    private static Optional<ChartRange> findClosestIntraday(long daysLength) {

        assert daysLength > 0 : "period's length should be positive, given is " + daysLength;

        // Returns the first range in getIntradays order whose getLength is at least daysLength, so
        // the result depends on that order.
        for (ChartRange range : ChartRange.getIntradays()) {
            if (daysLength <= range.getLength()) {
                return Optional.of(range);
            }
        }
        return Optional.empty();
    }

    /**
     * Collects all predefined ranges in an unmodifiable list. Unmodifiability is guaranteed.
     *
     * @return an unmodifiable list of all predefined ranges
     */
    public static List<ChartRange> getAllPredefinedRanges() {
        return unmodifiableList(ALL_PREDEFINED_RANGES);
    }

    private static List<ChartRange> collectAllPredefinedRanges() {
        // Concatenation puts every range from getIntradays before every range from getDaily, and
        // the stored list is already unmodifiable before getAllPredefinedRanges wraps it again.
        return Stream.concat(Stream.of(ChartRange.getIntradays()), Stream.of(ChartRange.getDaily()))
                .collect(collectingAndThen(toList(), Collections::unmodifiableList));
    }
}
