/*
 * Builds the chart's data from the visible product curves: each curve's time-ordered values are
 * laid onto a shared monthly time grid, turned into a price series (raw, or percent change from
 * the curve's first value) and a series of the raw values, and bound into the storage agent under
 * that curve's keys. With the fixed X axis each curve instead uses its own grid, and the shared
 * axis is just the month numbers 1..n. Without it, optional delta series against the first
 * configured curve are added. Every rebuild clears the time axis and the agent first, then
 * refreshes the item count, the zoom and the buffer, and it runs on every settings or data event.
 */
package com.fenvetro.toschart.productcurve;

import com.fenvetro.toschart.base.MainDataProvider;
import com.fenvetro.toschart.charttime.FakeTimeCalculator;
import com.fenvetro.toschart.charttime.MonthlyFakeTimeCalculator;
import com.fenvetro.toschart.core.BufferTrigger;
import com.fenvetro.toschart.core.Closeable;
import com.fenvetro.toschart.core.ModelListener;
import com.fenvetro.toschart.core.data.SimpleChartData;
import com.fenvetro.toschart.core.dataprovider.ArrayDoubleSeq;
import com.fenvetro.toschart.core.dataprovider.ArrayObjectSeq;
import com.fenvetro.toschart.core.dataprovider.DataStorageAgent;
import com.fenvetro.toschart.core.dataprovider.ObjectSeq;
import com.fenvetro.toschart.core.dataprovider.SimpleAllDataStorage;
import com.fenvetro.toschart.core.model.item.ItemObjectKey;
import com.fenvetro.toschart.facade.productcurve.ProductCurveCommands;
import com.fenvetro.toschart.productcurve.core.PdcValue;
import com.fenvetro.toschart.productcurve.subscription.ProductCurveSubscriptionKey;
import com.fenvetro.toschart.productcurve.subscription.ProductCurvesCentral;
import com.fenvetro.util.Pair;

import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;

/**
 * The time sequence, chart data and visible data used here come from the base class; this class
 * refills them on each rebuild.
 */
public class PdcDataProvider extends MainDataProvider<SimpleChartData, MonthlyFakeTimeCalculator> {
    private final ProductCurvesCentral central;
    private final ProductCurveSettings settings;
    private final BufferTrigger trigger;

    public PdcDataProvider(ProductCurvesCentral central, ProductCurveSettings settings, BufferTrigger trigger) {
        super(new MonthlyFakeTimeCalculator(), trigger);
        this.central = central;
        this.settings = settings;
        this.trigger = trigger;
    }

    private Set<ProductCurveSubscriptionKey> collectVisibleKeys() {
        Set<ProductCurveSubscriptionKey> result = new HashSet<>();

        for (ProductCurve productCurve : settings.getProductCurves()) {
            if (productCurve.isHidden())
                continue;

            result.add(new ProductCurveSubscriptionKey(productCurve));
        }

        return result;
    }

    /**
     * Clearing the time axis and the agent first means a curve that became hidden loses its
     * bindings, since only visible keys are bound again.
     */
    private void collectAllItems(final DataStorageAgent agent, boolean tryToKeepZoom) {
        Set<ProductCurveSubscriptionKey> visibleKeys = collectVisibleKeys();

        timeSeq.clear();
        agent.clear();

        if (settings.isFixedXAxisEnabled()) {
            calculateItemsForFixedAxis(visibleKeys, agent);

        } else {
            Map<ItemObjectKey<PdcValue>, ObjectSeq<PdcValue>> map = calculateChartItems(visibleKeys, agent);

            if (settings.shouldShowDeltaSubgraph())
                addDeltaData(visibleKeys, map, agent);
        }

        // The item count is taken from the rebuilt time axis, so an empty rebuild leaves the chart
        // with zero items.
        int size = timeSeq.length();
        chartData.setItems(size);

        // A reset zoom is the default; callers pass true to keep the current view when only data
        // or repaint events arrive.
        if (!tryToKeepZoom)
            visibleData.reset();

        trigger.needBufferUpdate();
    }

    /**
     * Each curve gets a grid from its own first to last time, so curves are aligned by month
     * offset from their own start, not by calendar date; a curve spanning 4 months and one
     * spanning 7 give an axis of 1..7.
     */
    private void calculateItemsForFixedAxis(Set<ProductCurveSubscriptionKey> visibleKeys, DataStorageAgent agent) {
        int maxLength = -1;

        for (ProductCurveSubscriptionKey key : visibleKeys) {
            SortedMap<Long, PdcValue> values = central.getValues(key);
            if (values.isEmpty())
                continue;

            long[] times = generateTimes(values.firstKey(), values.lastKey());
            maxLength = Math.max(maxLength, times.length);

            Pair<ArrayDoubleSeq, ArrayObjectSeq<PdcValue> > sequences = convertValuesToSequences(values, times);
            agent.bind(key.getPriceKey(), sequences.getFirst());
            agent.bind(key.getPdcValueKey(), sequences.getSecond());
        }

        // maxLength stays -1 when every visible curve is empty, so no axis is added and the chart
        // gets zero items.
        if (maxLength <= 0)
            return;
        
        long[] time = new long[maxLength];
        for (int i = 0; i < maxLength; i++)
            time[i] = i + 1;
        
        timeSeq.addTillEnd(0, time);
    }

    /**
     * All curves share one calendar grid from the earliest first time to the latest last time, and
     * the returned map holds only non-empty curves, which the delta step relies on.
     */
    private Map<ItemObjectKey<PdcValue>, ObjectSeq<PdcValue>> calculateChartItems(Set<ProductCurveSubscriptionKey> visibleKeys,
                                                                                  DataStorageAgent agent) {
        Pair<Long, Long> minMaxTime = findMinMaxTime(visibleKeys);
        long min = minMaxTime.getFirst();
        long max = minMaxTime.getSecond();
        // When no curve has data, min is still Long.MAX_VALUE and max Long.MIN_VALUE, so this
        // check returns early and no axis is built.
        if (max < min)
            return Collections.emptyMap();

        long[] times = generateTimes(min, max);
        timeSeq.addTillEnd(0, times);

        Map<ItemObjectKey<PdcValue>, ObjectSeq<PdcValue>> result = new HashMap<>();
        for (ProductCurveSubscriptionKey key : visibleKeys) {
            SortedMap<Long, PdcValue> values = central.getValues(key);
            if (values.isEmpty())
                continue;
            
            Pair<ArrayDoubleSeq, ArrayObjectSeq<PdcValue>> sequences = convertValuesToSequences(values, times);
            agent.bind(key.getPriceKey(), sequences.getFirst());

            ItemObjectKey<PdcValue> pdcValueKey = key.getPdcValueKey();
            agent.bind(pdcValueKey, sequences.getSecond());    
            result.put(pdcValueKey, sequences.getSecond());
        }

        return result;
    }

    /**
     * Places each value in the last grid slot at or before its time; a later value that lands in
     * the same slot overwrites the earlier one, and slots with no value stay NaN in prices and
     * null in pdcValues.
     */
    private Pair<ArrayDoubleSeq, ArrayObjectSeq<PdcValue> > convertValuesToSequences(SortedMap<Long, PdcValue> values, long... times) {
        int size = times.length;
        double[] prices = new double[size];
        Arrays.fill(prices, Double.NaN);
        PdcValue[] pdcValues = new PdcValue[size];

        // The first value is the base for percent prices, so the first point is 0% and a zero base
        // would divide by zero.
        double initValue = values.get(values.firstKey()).getValue();
        assert initValue != 0;

        int index = 0;
        Set<Map.Entry<Long, PdcValue>> entries = values.entrySet();
        for (Map.Entry<Long, PdcValue> entry : entries) {
            long time = entry.getKey();
            // The search starts from the previous index, which works because the map and the grid
            // are both in ascending time order.
            index = findNextIndexByTime(times, index, time);

            PdcValue pdcValue = entry.getValue();
            pdcValues[index] = pdcValue;
            prices[index] = calcPrice(initValue, pdcValue);
        }

        ArrayDoubleSeq priceProvider = new ArrayDoubleSeq(prices);
        priceProvider.approximate();

        ArrayObjectSeq<PdcValue> pdcValueSeq = new ArrayObjectSeq<PdcValue>(pdcValues);
        return new Pair<ArrayDoubleSeq, ArrayObjectSeq<PdcValue> >(priceProvider, pdcValueSeq);
    }

    /**
     * Returns the MAX/MIN sentinels unchanged when every curve is empty, which callers treat as
     * max < min.
     */
    private Pair<Long, Long> findMinMaxTime(Set<ProductCurveSubscriptionKey> visibleKeys) {
        long min = Long.MAX_VALUE;
        long max = Long.MIN_VALUE;

        for (ProductCurveSubscriptionKey key : visibleKeys) {
            SortedMap<Long, PdcValue> values = central.getValues(key);

            if (values.isEmpty())
                continue;

            min = Math.min(min, values.firstKey());
            max = Math.max(max, values.lastKey());
        }

        return new Pair<>(min, max);
    }

    // Advances to the last index whose time does not exceed the given time
    private static int findNextIndexByTime(long[] times, int startIndex, long time) {
        while (times[startIndex] < time && times[startIndex + 1] <= time) {
            if (startIndex != times.length - 1)
                startIndex++;
        }

        return startIndex;
    }

    /**
     * Steps one calendar month at a time in the system zone, then always appends max itself. With
     * min on the 15th of one month and max on the 10th two months later, the result is the 15th,
     * the 15th of the next month, then the 10th. With min == max, it is just max.
     */
    private static long[] generateTimes(long min, long max) {
        List<Long> allTimes = new ArrayList<>();
        
        ZonedDateTime minTime = ZonedDateTime.ofInstant(Instant.ofEpochMilli(min), ZoneId.systemDefault());
        ZonedDateTime maxTime = ZonedDateTime.ofInstant(Instant.ofEpochMilli(max), ZoneId.systemDefault());
        for (; minTime.isBefore(maxTime); minTime = minTime.plusMonths(1))
            allTimes.add(minTime.toInstant().toEpochMilli());
        
        allTimes.add(maxTime.toInstant().toEpochMilli());

        int size = allTimes.size();
        long[] times = new long[size];
        int i = 0;
        for (Long time : allTimes)
            times[i++] = time;

        return times;
    }

    /**
     * In percent mode, a base of 50 and a value of 55 give 100 * 5 / 50 = 10.
     */
    private double calcPrice(double initValue, PdcValue pdcValue) {
        return settings.isPercentYAxisEnable() ? 100 * (pdcValue.getValue() - initValue) / initValue : pdcValue.getValue();
    }

    /**
     * The reference is the first configured curve; if it is hidden or has no data, it is missing
     * from the map and no deltas are made.
     */
    private void addDeltaData(Set<ProductCurveSubscriptionKey> keys,
                              Map<ItemObjectKey<PdcValue>, ObjectSeq<PdcValue>> map, DataStorageAgent agent) {
        ProductCurveSubscriptionKey main = new ProductCurveSubscriptionKey(settings.getProductCurves().get(0));
        ItemObjectKey<PdcValue> mainKey = main.getPdcValueKey();
        ObjectSeq<PdcValue> mainSeq = map.get(mainKey);

        if (mainSeq == null)
            return;

        int size = timeSeq.length();

        for (ProductCurveSubscriptionKey key : keys) {
            if (key.equals(main))
                continue;

            double[] deltas = new double[size];
            Arrays.fill(deltas, Double.NaN);

            ItemObjectKey<PdcValue> valueKey = key.getPdcValueKey();
            ObjectSeq<PdcValue> valueSeq = map.get(valueKey);
            if (valueSeq == null)
                continue;

            // A delta is value minus reference at each slot, for example 83 - 80 = 3, and it stays
            // NaN where either curve has no value in that slot.
            for (int i = 0; i < size; i++) {
                PdcValue mainValue = mainSeq.getValue(i);
                PdcValue value = valueSeq.getValue(i);

                if (mainValue == null || value == null)
                    continue;

                deltas[i] = value.getValue() - mainValue.getValue();
            }

            agent.bind(key.getDeltaKey(), new ArrayDoubleSeq(deltas));
        }
    }

    @Override
    protected SimpleChartData createChartData(FakeTimeCalculator fakeTimeCalculator,
                                              SimpleAllDataStorage allDataProvider) {
        return new SimpleChartData(60, allDataProvider, fakeTimeCalculator);
    }

    @Override
    protected Closeable init(DataStorageAgent mainAgent) {
        ModelListener<ProductCurveCommands.Event> settingsListener = event ->
                collectAllItems(mainAgent, event == ProductCurveCommands.Event.KEEP_ZOOM_REPAINT);
        settings.addListener(settingsListener);

        ModelListener<ProductCurvesCentral.Event> centralListener =
                event -> collectAllItems(mainAgent, true);
        central.addListener(centralListener);

        collectAllItems(mainAgent, true);
        return () -> {
            settings.removeListener(settingsListener);
            central.removeListener(centralListener);
        };
    }
}
