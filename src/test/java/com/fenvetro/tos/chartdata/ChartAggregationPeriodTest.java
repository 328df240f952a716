/*
 * Checks how ChartAggregationPeriod resolves period strings. Predefined strings map to the shared
 * constants, other strings build new periods that are equal but distinct, and the predefined list
 * can be sliced between two constants.
 */
package com.fenvetro.tos.chartdata;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class ChartAggregationPeriodTest {
    @Test
    public void createResolvesPredefinedAndCustomPeriods() {
        assertSame(ChartAggregationPeriod.MIN5, ChartAggregationPeriod.create("5m"));
        assertSame(ChartAggregationPeriod.DAY, ChartAggregationPeriod.create("d"));
        ChartAggregationPeriod custom = ChartAggregationPeriod.create("7m");
        assertFalse(ChartAggregationPeriod.isPredefinedPeriod(custom));
        // "7m" is 7 * 60,000 = 420,000 milliseconds, so getValue is in milliseconds.
        assertEquals(7 * 60_000L, custom.getValue());
        assertTrue(custom.isIntraday() && custom.isTime());
        assertTrue(ChartAggregationPeriod.TICK_133.isTick() && !ChartAggregationPeriod.TICK_133.isTime());
        assertNotSame(custom, ChartAggregationPeriod.create("7m"));
        assertEquals(custom, ChartAggregationPeriod.create("7m"));
    }

    @Test
    public void predefinedPeriodsSliceIsInclusive() {
        List<ChartAggregationPeriod> days = ChartAggregationPeriod.getPredefinedPeriods(
            ChartAggregationPeriod.DAY, ChartAggregationPeriod.DAY4);
        assertEquals(List.of(ChartAggregationPeriod.DAY, ChartAggregationPeriod.DAY2, ChartAggregationPeriod.DAY3,
            ChartAggregationPeriod.DAY4), days);
        // 86,400,000 ms is 24 hours, so looking up that length yields the DAY constant itself.
        assertSame(ChartAggregationPeriod.DAY, ChartAggregationPeriod.getChartAggrPeriod(86_400_000L));
    }
}
