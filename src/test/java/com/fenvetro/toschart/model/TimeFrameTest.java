/*
 * Checks that TimeFrame.parse reads a range:period:till-time string, that toString parses back to
 * an equal frame, that a missing till time means TILL_CURRENT_TIME, and that a non-numeric till
 * time throws IllegalArgumentException.
 */
package com.fenvetro.toschart.model;

import com.dxfeed.event.candle.CandlePeriod;
import com.dxfeed.event.candle.CandleType;
import com.fenvetro.tos.chartdata.ChartRange;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class TimeFrameTest {
    @Test
    public void parseReadsRangePeriodAndTillTime() {
        TimeFrame frame = TimeFrame.parse("5d:5m:1700000000000");
        assertEquals(ChartRange.DAY5, frame.getTimeRange());
        assertEquals(CandlePeriod.valueOf(5, CandleType.MINUTE), frame.getAggregationPeriod());
        assertEquals(1700000000000L, frame.getTillTime());
        assertEquals(frame, TimeFrame.parse(frame.toString()));
        // With only range and period given, the till time defaults to TILL_CURRENT_TIME.
        assertEquals(TimeFrame.TILL_CURRENT_TIME, TimeFrame.parse("1y:d").getTillTime());
    }

    @Test(expected = IllegalArgumentException.class)
    public void parseRejectsBadTillTime() {
        TimeFrame.parse("5d:5m:soon");
    }
}
