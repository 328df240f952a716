/*
 * Checks that MarkingDataProvider recomputes its marks from the bar times when the subscription
 * key changes but the bar count stays at four. The provider is registered with a stub agent that
 * records each object sequence it binds. The test then feeds two sets of bar times through
 * baseDataChanged and reads the year-end sequence after each.
 */
package com.fenvetro.toschart.markinglines.provider;

import com.fenvetro.tos.chartdata.ChartAggregationPeriod;
import com.fenvetro.tos.chartdata.ChartDataUtils;
import com.fenvetro.tos.chartdata.ChartRange;
import com.fenvetro.toschart.core.BufferTrigger;
import com.fenvetro.toschart.core.Closeable;
import com.fenvetro.toschart.core.ModelListener;
import com.fenvetro.toschart.core.dataprovider.DataStorageAgent;
import com.fenvetro.toschart.core.dataprovider.DoubleSeq;
import com.fenvetro.toschart.core.dataprovider.MutableObjectHolder;
import com.fenvetro.toschart.core.dataprovider.MutableObjectSeq;
import com.fenvetro.toschart.core.model.indicator.IndicatorModel;
import com.fenvetro.toschart.core.model.indicator.IndicatorType;
import com.fenvetro.toschart.core.model.item.CommonObjectKey;
import com.fenvetro.toschart.core.model.item.DoubleKey;
import com.fenvetro.toschart.core.model.item.ItemObjectKey;
import com.fenvetro.toschart.core.model.item.SimpleSubgraphModel;
import com.fenvetro.toschart.markinglines.api.MarkingKey;
import com.fenvetro.toschart.regular.provider.RegularSubscriptionKey;
import com.fenvetro.toschart.regular.provider.RegularSubscriptionProvider;

import java.time.LocalDate;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/**
 * The day, year and expiration marks computed from the chart's bar times.
 */
public class MarkingDataProviderTest {

    @Test
    public void newSymbolWithTheSameBarCountGetsTheMarksOfItsOwnBars() {
        // A one-element array lets the test swap the key later while the anonymous provider keeps
        // returning the current one.
        RegularSubscriptionKey[] key = {RegularSubscriptionKey.create("IBM", ChartAggregationPeriod.DAY, ChartRange.YEAR1)};
        RegularSubscriptionProvider subscription = new RegularSubscriptionProvider() {
            public RegularSubscriptionKey getSubscriptionKey() {
                return key[0];
            }

            // The returned listener handle is never called, so the provider is not told of the
            // symbol change; it sees only the new key and the new bar times.
            public Closeable addSymbolChangeListener(ModelListener<String> listener) {
                return () -> {
                };
            }
        };
        // Keeps every object sequence the provider binds, by its key, so the test can look up the
        // year-end marks.
        Map<Object, MutableObjectSeq<?>> bound = new HashMap<>();
        DataStorageAgent agent = new DataStorageAgent() {
            public void bind(DoubleKey key, DoubleSeq provider) {
            }

            public <T> void bind(ItemObjectKey<T> key, MutableObjectSeq<T> provider) {
                bound.put(key, provider);
            }

            public <T> void bind(CommonObjectKey<T> key, MutableObjectHolder<T> holder) {
            }

            public void clear() {
            }

            public void close() {
            }
        };
        MarkingDataProvider<IndicatorModel> provider = new MarkingDataProvider<>(subscription, BufferTrigger.NOTHING);
        provider.register(agent, new SimpleSubgraphModel<>(0,
                Collections.<IndicatorModel>singletonList(new IndicatorModel(IndicatorType.SYMBOL) {})));
        // Read once, after register; the same sequence is checked after both data changes.
        MutableObjectSeq<?> yearEnds = bound.get(MarkingKey.YEAR_END.getKey());

        // four daily bars over the turn of the year: the year mark is on the first bar of 2023
        long[] overNewYear = {noon(2022, 12, 29), noon(2022, 12, 30), noon(2023, 1, 3), noon(2023, 1, 4)};
        // Four bars, with each bar's time looked up by index from the array.
        provider.baseDataChanged(4, i -> overNewYear[i]);
        // Index 2 is the first bar of 2023, so it carries a year mark.
        assertNotNull(yearEnds.getValue(2));

        // another symbol whose four bars are all in June
        key[0] = RegularSubscriptionKey.create("AAPL", ChartAggregationPeriod.DAY, ChartRange.YEAR1);
        long[] inJune = {noon(2023, 6, 12), noon(2023, 6, 13), noon(2023, 6, 14), noon(2023, 6, 15)};
        provider.baseDataChanged(4, i -> inJune[i]);
        // With the same count of four bars but all in June, the mark at index 2 must be gone
        // rather than left over from the first symbol.
        assertNull(yearEnds.getValue(2));
    }

    private static long noon(int year, int month, int day) {
        // Builds noon in the server time zone, so each bar falls well inside its calendar day
        // there.
        return LocalDate.of(year, month, day).atTime(12, 0).atZone(ChartDataUtils.SERVER_TIMEZONE.toZoneId())
                .toInstant().toEpochMilli();
    }
}
