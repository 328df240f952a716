/*
 * Turns candle records into one close-price series per calendar year, so that each year can be
 * drawn over the same chart positions, plus a plot that averages the previous years.
 * processRecords groups each batch by year. For the current year it rewrites the tail of the
 * stored data; for an older batch it prepends the records as history. Raw closes go into
 * priceBuffers. The chart-bound prices series get a copy only once a year passes the bar-count
 * threshold for the subscribed period. After each batch the average is rebuilt, the chart timeline
 * is taken from the current year's (or else the latest year's) times, the item count is set and
 * the loopbacks are notified. subscribe empties every series, while init binds those same series
 * objects to chart keys once.
 */
package com.fenvetro.toschart.seasonality.provider;

import com.fenvetro.qd.ng.RecordSource;
import com.fenvetro.tos.chartdata.ChartAggregationPeriod;
import com.fenvetro.tos.chartdata.ChartDataUtils;
import com.fenvetro.tos.thinkscript.data.MIRecord;
import com.fenvetro.tos.util.TimeDef;
import com.fenvetro.toschart.base.AdditionalDataProviderLoopbacks;
import com.fenvetro.toschart.base.QdAgentProvider;
import com.fenvetro.toschart.charttime.MonthlyFakeTimeCalculator;
import com.fenvetro.toschart.core.BufferTrigger;
import com.fenvetro.toschart.core.Closeable;
import com.fenvetro.toschart.core.dataprovider.ArrayDoubleSeq;
import com.fenvetro.toschart.core.dataprovider.DataStorageAgent;
import com.fenvetro.toschart.core.dataprovider.TimeSeq;
import com.fenvetro.toschart.core.model.item.DoubleKey;
import com.fenvetro.toschart.regular.provider.QdDataProvider;
import com.fenvetro.toschart.regular.provider.RegularSubscriptionKey;
import com.dxfeed.event.candle.CandlePeriod;
import com.dxfeed.event.candle.CandleType;

import java.time.DayOfWeek;
import java.time.Instant;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiConsumer;
import java.util.stream.Collectors;

public class SeasonalityDataProvider extends QdDataProvider {
    /**
     * Chart key under which averageSeq is bound in init.
     */
    public static final DoubleKey AVERAGE_KEY = new DoubleKey("average");
    /**
     * Index i is bound in init to the year CURRENT_YEAR - i, so "year 0" is the current year.
     */
    public static final List<DoubleKey> YEAR_KEYS;

    /**
     * Captured once at class load in the default time zone, so CURRENT_YEAR stays fixed for the
     * life of the process.
     */
    private static final Calendar CALENDAR = Calendar.getInstance();
    private static final int CURRENT_YEAR = CALENDAR.get(Calendar.YEAR);
    /**
     * Gives CURRENT_YEAR - 1901 year keys, which cover the years from CURRENT_YEAR back to 1902.
     */
    private static final int MAX_YEARS_COUNT = CURRENT_YEAR - 1901;

    /**
     * Minimum number of bars a past year needs before it is plotted or averaged. A period missing
     * from the map gets 0, so any length passes.
     */
    private static final Map<CandlePeriod, Integer> ENOUGH_DATA_THRESHOLDS;

    /**
     * A copy-on-write list, so the loop in pricesUpdated works on a snapshot even if a closer from
     * addAdditionalLoopbacks removes entries meanwhile.
     */
    private final List<AdditionalDataProviderLoopbacks> additionalLoopbacks = new CopyOnWriteArrayList<>();

    //region Plots
    private final NavigableMap<Integer, ArrayDoubleSeq> prices = new TreeMap<>();
    /**
     * Raw closes for every year, always updated; prices gets a copy only when hasEnoughData
     * passes.
     */
    private final NavigableMap<Integer, ArrayDoubleSeq> priceBuffers = new TreeMap<>();
    /**
     * Live view of the priceBuffers keys strictly before CURRENT_YEAR, so years added later show
     * up here without any extra step; it feeds the average.
     */
    private final NavigableMap<Integer, ArrayDoubleSeq> prevYearsPriceBuffers =
            priceBuffers.headMap(CURRENT_YEAR, false);
    private final ArrayDoubleSeq averageSeq = new ArrayDoubleSeq();
    //endregion

    private final NavigableMap<Integer, TimeSeq> times = new TreeMap<>();

    /**
     * Candle period of the last successful subscription, used as the lookup key into
     * ENOUGH_DATA_THRESHOLDS.
     */
    private CandlePeriod lastSubscriptionPeriod;

    private int endYear = CURRENT_YEAR; // we don't want to consider data after this year

    public SeasonalityDataProvider(QdAgentProvider agentProvider, BufferTrigger trigger) {
        super(agentProvider, trigger);
    }

    @Override
    protected void processRecords(RecordSource source) {
        List<MIRecord> miRecords = getMiRecords(source);
        if (miRecords.isEmpty()) {
            return;
        }

        // Remove Saturday daily bars.
        if (getRegularSubscriptionKey().getPeriod() == ChartAggregationPeriod.DAY) {
            miRecords.removeIf(SeasonalityDataProvider::isSaturdayBar);
        }

        NavigableMap<Integer, List<MIRecord>> recordsByYear = groupByYear(miRecords);
        // Inclusive head map, so years after endYear are dropped and endYear itself is kept.
        recordsByYear = recordsByYear.headMap(endYear, true);
        if (recordsByYear.isEmpty()) {
            return;
        }

        for (Map.Entry<Integer, List<MIRecord>> yearEntry : recordsByYear.entrySet()) {
            int year = yearEntry.getKey();
            TimeSeq storedTimes = times.get(year);

            List<MIRecord> receivedRecords = yearEntry.getValue();
            MIRecord lastReceivedRecord = receivedRecords.get(receivedRecords.size() - 1);

            // If the batch ends at or after the first stored time, it overlaps the stored data;
            // only the current year is applied, as a tick. Otherwise it lies before the stored
            // data, or the year is new, and it is prepended. Example: stored data starts at a
            // March bar and the batch ends at a February bar, so the batch is prepended.
            if (storedTimes != null && lastReceivedRecord.getTime() >= storedTimes.getValue(0)) {
                if (year == CURRENT_YEAR) {
                    processTickingUpdate(year, receivedRecords);
                }
                // else do nothing
            } else {
                processHistoricalRecords(year, receivedRecords);
            }
        }

        // The average uses only previous years, so it is skipped when the current year is the only
        // year in the batch.
        if (recordsByYear.keySet().size() > 1 || recordsByYear.keySet().iterator().next() != CURRENT_YEAR) {
            updateAveragePlot();
        }
        pricesUpdated();

        trigger.needBufferUpdate();
    }

    /**
     * A TreeMap keeps the years ascending, and each list keeps the input order, which the callers
     * rely on when they take the first and last record.
     */
    private static NavigableMap<Integer, List<MIRecord>> groupByYear(List<MIRecord> records) {
        return records.stream()
                .collect(Collectors.groupingBy(
                        record -> TimeDef.CHART_DATA.getByTime(record.getTime()).yearNumber(),
                        TreeMap::new,
                        Collectors.toList()
                ));
    }

    /**
     * The time and price sequences are rewritten from the same index so that they stay aligned.
     * This path uses the inherited fakeTimeCalculator, whereas history uses the monthly one.
     */
    private void processTickingUpdate(int year, List<MIRecord> records) {
        TimeSeq timeSeq = times.computeIfAbsent(year, y -> new TimeSeq(fakeTimeCalculator));
        ArrayDoubleSeq priceSeq = priceBuffers.computeIfAbsent(year, y -> new ArrayDoubleSeq(y));
        long firstTime = records.get(0).getTime();
        int index = timeSeq.binarySearch(firstTime);

        extractTimesAndPrices(records, (times, prices) -> {
            timeSeq.addTillEnd(index, times);
            priceSeq.addTillEnd(index, prices);
        });
        updatePrices(year, index);
    }

    /**
     * Prepending shifts every stored index, so prices are recopied from index 0.
     */
    private void processHistoricalRecords(int year, List<MIRecord> records) {
        TimeSeq timeSeq = times.computeIfAbsent(year, y -> new TimeSeq(MonthlyFakeTimeCalculator.INSTANCE));
        ArrayDoubleSeq priceSeq = priceBuffers.computeIfAbsent(year, y -> new ArrayDoubleSeq(y));

        extractTimesAndPrices(records, (times, prices) -> {
            timeSeq.addToStart(times);
            priceSeq.addToStart(prices);
        });
        updatePrices(year, 0);
    }

    /**
     * Only the close of each record is kept as the price.
     */
    private static void extractTimesAndPrices(List<MIRecord> records, BiConsumer<long[], double[]> consumer) {
        int size = records.size();
        long[] times = new long[size];
        double[] prices = new double[size];

        for (int i = 0; i < size; i++) {
            MIRecord record = records.get(i);
            times[i] = record.getTime();
            prices[i] = record.getClose();
        }
        consumer.accept(times, prices);
    }

    /**
     * The item count is the length of the longest year that passes hasEnoughData. Times are
     * rebuilt before setItems so that the new items have times for every slot.
     */
    private void pricesUpdated() {
        int itemsCount = calculateItemsCount();
        updateTimes(itemsCount);
        //region Generate items
        chartData.setItems(itemsCount);
        //endregion

        //region Notify additional loopbacks that base data has been changed
        for (AdditionalDataProviderLoopbacks additionalLoopback : additionalLoopbacks)
            additionalLoopback.baseDataChanged(itemsCount, timeSeq);
        //endregion
    }

    /**
     * Below the threshold the visible series is cleared and the year is not drawn. The buffer is
     * kept, so later history can still push the year over the threshold.
     */
    private void updatePrices(int year, int from) {
        if (!hasEnoughData(year)) {
            prices.get(year).clear();
        } else {
            ArrayDoubleSeq src = priceBuffers.get(year);
            ArrayDoubleSeq dest = prices.get(year);
            copyData(src, dest, from);
        }
    }

    /**
     * Copies src from index `from` to its end into dest at the same indices; the assert needs at
     * least one element past `from`. Example: with length 10 and from 7, three values are written
     * at indices 7 to 9.
     */
    private static void copyData(ArrayDoubleSeq src, ArrayDoubleSeq dest, int from) {
        assert src.length() > from;
        double[] data = new double[src.length() - from];
        for (int i = from; i < src.length(); i++) {
            data[i - from] = src.getValue(i);
        }
        dest.addTillEnd(from, data);
    }

    /**
     * Each index is averaged over the previous years that qualify. The result is cut to the
     * shortest such year so every term exists: years of 250 and 252 bars give 250 averages. With
     * no qualifying year the length is 0 and the average becomes empty.
     */
    private void updateAveragePlot() {
        //region Calculate the average
        Collection<ArrayDoubleSeq> seqsForAverageCalculation = prevYearsPriceBuffers.entrySet().stream() //TODO create a pool of these collections to avoid garbage generation
                .filter(entry -> hasEnoughData(entry.getKey()))
                .map(Map.Entry::getValue)
                .collect(Collectors.toList());

        int avgLength = seqsForAverageCalculation.stream().mapToInt(ArrayDoubleSeq::length).min().orElse(0);
        double[] averageValues = calculateAverages(seqsForAverageCalculation, avgLength);

        averageSeq.addTillEnd(0, averageValues); // replaces the whole average sequence
        //endregion
    }

    /**
     * processRecords calls this only after a non-empty batch, so times holds at least one entry
     * when lastEntry is read. A longer previous year can need more slots than the current year
     * has; those slots are filled with generated future times.
     */
    private void updateTimes(int itemsCount) {
        TimeSeq current = times.get(CURRENT_YEAR);
        if (current != null) {
            timeSeq.copyValues(current);
            if (timeSeq.length() < itemsCount) {
                fillFutureDates(itemsCount);
            }
        } else {
            TimeSeq last = times.lastEntry().getValue();
            timeSeq.copyValues(last);
        }
    }

    /**
     * Each future time is derived from the one before it, using the subscription's period and
     * symbol. Example: 100 stored times and itemsCount 252 give 152 new times starting at index
     * 100.
     */
    private void fillFutureDates(int itemsCount) {
        int firstFutureIndex = timeSeq.length();

        long[] restTimes = new long[itemsCount - firstFutureIndex];
        long lastProcessedTime = timeSeq.getValue(firstFutureIndex - 1);

        RegularSubscriptionKey key = getRegularSubscriptionKey();
        for (int i = 0; i < restTimes.length; i++) {
            lastProcessedTime = ChartDataUtils.getNextTime(
                    key.getPeriod(),
                    key.getSymbol().getBaseComposite(),
                    lastProcessedTime,
                    false
            );
            restTimes[i] = lastProcessedTime;
        }
        timeSeq.addTillEnd(firstFutureIndex, restTimes);
    }

    /**
     * When avgLength is 0 the loop never runs, so an empty collection never leads to a division by
     * zero.
     */
    private static double[] calculateAverages(Collection<ArrayDoubleSeq> srcSeqs, int avgLength) {
        double[] averageValues = new double[avgLength];

        int count = srcSeqs.size();
        for (int i = 0; i < avgLength; i++) {
            double sum = 0;
            for (ArrayDoubleSeq seq : srcSeqs) {
                sum += seq.getValue(i);
            }
            averageValues[i] = sum / count;
        }
        return averageValues;
    }

    /**
     * The current year always qualifies. For a past year the threshold is checked: with 1-day bars
     * it needs 208 bars, so a year of 200 bars fails.
     */
    private boolean hasEnoughData(Integer year) {
        if (year == CURRENT_YEAR) {
            return true;
        }
        return priceBuffers.get(year).length() >= ENOUGH_DATA_THRESHOLDS.getOrDefault(lastSubscriptionPeriod, 0);
    }

    private int calculateItemsCount() {
        return times.entrySet().stream()
                .filter(entry -> hasEnoughData(entry.getKey()))
                .mapToInt((entry) -> entry.getValue().length())
                .max().orElse(0);
    }

    /**
     * An open-ended request ends now, and the start is moved back to the start of its year. The
     * stored series are cleared only after the base subscribe succeeds. They are emptied rather
     * than replaced, because init bound these same objects to chart keys.
     */
    @Override
    public boolean subscribe(RegularSubscriptionKey key) {
        long tillTime = key.getTillTime();
        long endTime = tillTime == Long.MAX_VALUE ? System.currentTimeMillis() : tillTime;

        // subscribe from the start of the year in which the requested range begins
        long beginDate = TimeDef.CHART_DATA.getByTime(key.getRange().getBeginDate(endTime)).year_start;

        if (!subscribe(key, beginDate)) {
            return false;
        }
        lastSubscriptionPeriod = key.getCandlePeriod();
        priceBuffers.values().forEach(ArrayDoubleSeq::clear);
        prices.values().forEach(ArrayDoubleSeq::clear);
        averageSeq.clear();
        times.clear();

        // Years after the year of the end time are ignored by processRecords.
        endYear = TimeDef.CHART_DATA.getByTime(endTime).yearNumber();
        return true;
    }

    /**
     * Creates one raw buffer and one bound price series for each year key, plus the average
     * binding. Later code reads these entries by year.
     */
    @Override protected Closeable init(DataStorageAgent mainAgent) {

        for (int i = 0; i < YEAR_KEYS.size(); i++) {
            DoubleKey doubleKey = YEAR_KEYS.get(i);
            Integer yearNumber = CURRENT_YEAR - i;
            priceBuffers.computeIfAbsent(yearNumber, y -> new ArrayDoubleSeq(y));
            ArrayDoubleSeq pricesSeq = prices.computeIfAbsent(yearNumber, y -> new ArrayDoubleSeq(y));
            mainAgent.bind(doubleKey, pricesSeq);
        }
        mainAgent.bind(AVERAGE_KEY, averageSeq);

        return mainAgent;
    }

    @Override
    public void manageSubscriptions(RegularSubscriptionKey key) {
        super.manageSubscriptions(key);
        subscribe(key);
    }

    /**
     * The returned closer removes exactly the loopbacks added by this call.
     */
    @Override public Closeable addAdditionalLoopbacks(Collection<AdditionalDataProviderLoopbacks> loopbacks) {
        additionalLoopbacks.addAll(loopbacks);
        return () -> additionalLoopbacks.removeAll(loopbacks);
    }

    /**
     * The day of the week is judged in the chart-data time zone, not the system one.
     */
    private static boolean isSaturdayBar(MIRecord record) {
        ZonedDateTime date = ZonedDateTime.ofInstant(Instant.ofEpochMilli(record.getTime()), TimeDef.CHART_DATA.getZoneId());
        return date.getDayOfWeek() == DayOfWeek.SATURDAY;
    }

    static {
        // Names run from "year 0" (current year) upward, one per year back.
        List<DoubleKey> keys = new ArrayList<>(MAX_YEARS_COUNT);
        for (int i = 0; i < MAX_YEARS_COUNT; i++) {
            keys.add(new DoubleKey("year " + i));
        }
        YEAR_KEYS = Collections.unmodifiableList(keys);


        // Thresholds are counted in bars of the given period; for example a 1-day period needs 52
        // * 4 = 208 and a 1-week period needs 39.
        Map<CandlePeriod, Integer> thresholds = new HashMap<>();
        thresholds.put(CandlePeriod.valueOf(1, CandleType.DAY), 52 * 4);
        thresholds.put(CandlePeriod.valueOf(2, CandleType.DAY), 52 * 2);
        thresholds.put(CandlePeriod.valueOf(3, CandleType.DAY), 69);
        thresholds.put(CandlePeriod.valueOf(4, CandleType.DAY), 52);

        thresholds.put(CandlePeriod.valueOf(1, CandleType.WEEK), 39);

        thresholds.put(CandlePeriod.valueOf(1, CandleType.MONTH), 12);
        thresholds.put(CandlePeriod.valueOf(1, CandleType.OPTEXP), 12);

        thresholds.put(CandlePeriod.valueOf(3, CandleType.MONTH), 4);
        ENOUGH_DATA_THRESHOLDS = Collections.unmodifiableMap(thresholds);
    }
}
