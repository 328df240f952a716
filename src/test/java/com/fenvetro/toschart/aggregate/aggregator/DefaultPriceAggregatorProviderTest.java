package com.fenvetro.toschart.aggregate.aggregator;

import com.dxfeed.event.candle.CandlePeriod;
import com.dxfeed.event.candle.CandleSymbol;
import com.dxfeed.event.candle.CandleType;
import com.fenvetro.qd.ng.RecordBuffer;
import com.fenvetro.tos.qdext.records.BaseCandleRecord;
import com.fenvetro.toschart.aggregate.AggregationSink;
import com.fenvetro.util.QdRecordTestHelper;
import org.junit.Test;

import static com.fenvetro.toschart.aggregate.aggregator.HLOCAggregatorTest.T0;
import static com.fenvetro.toschart.aggregate.aggregator.HLOCAggregatorTest.assertBar;
import static org.junit.Assert.assertFalse;

/**
 * Tests the price-based aggregators made by the default provider. The aggregate helper creates an
 * aggregator for a one-unit period of the given candle type and feeds it trades one second apart
 * from T0, each of size 10 with sequence i + 1. It pushes the unfinished bar at the end, so the
 * output holds every bar. The record helper builds a second aggregator only to obtain the
 * destination record layout for reading the bars. Time-based periods are expected to be rejected
 * with IllegalArgumentException.
 */
public class DefaultPriceAggregatorProviderTest {
    private static RecordBuffer aggregate(CandleType type, double... prices) {
        HLOCPriceAggregator aggregator = new DefaultPriceAggregatorProvider().createAggregator(
            CandleSymbol.valueOf("IBM"), CandlePeriod.valueOf(1, type), true);
        RecordBuffer out = new RecordBuffer();
        AggregationSink sink = new AggregationSink(out, aggregator);
        for (int i = 0; i < prices.length; i++) {
            sink.append(QdRecordTestHelper.createTradeHistoryRecord("IBM", T0 + i * 1000L, i + 1, prices[i],
                Double.NaN, 10));
        }
        // Without this the last, still-open bar would stay inside the aggregator and never reach
        // the output buffer.
        sink.pushUnfinishedAggregate();
        return out;
    }

    private static BaseCandleRecord record(CandleType type) {
        return new DefaultPriceAggregatorProvider().createAggregator(CandleSymbol.valueOf("IBM"),
            CandlePeriod.valueOf(1, type), true).getDestRecord();
    }

    @Test
    public void rangeBarCloseAtTheRangeEdge() {
        // Trace with range 1: trades at 10 and 10.5 open the first bar at 10; the 11.2 trade
        // crosses 11, so that bar closes at the edge, 11, with volume 20 from the first two
        // trades, and a new bar from 11 to 11.2 takes the third trade's 10.
        RecordBuffer out = aggregate(CandleType.PRICE, 10, 10.5, 11.2);
        BaseCandleRecord rec = record(CandleType.PRICE);
        assertBar(rec, out.next(), T0, 10, 11, 10, 11, 20);
        assertBar(rec, out.next(), T0 + 2000, 11, 11.2, 11, 11.2, 10);
        assertFalse(out.hasNext());
    }

    @Test
    public void renkoBricksStartAtThePreviousBrick() {
        // Trace: 10 and 10.6 form the brick 10 to 11 with volume 20; 11.4 starts the next brick at
        // 11, the previous brick's close, not at its own price.
        RecordBuffer out = aggregate(CandleType.PRICE_RENKO, 10, 10.6, 11.4);
        BaseCandleRecord rec = record(CandleType.PRICE_RENKO);
        assertBar(rec, out.next(), T0, 10, 11, 10, 11, 20);
        assertBar(rec, out.next(), T0 + 2000, 11, 11.4, 11, 11.4, 10);
        assertFalse(out.hasNext());
    }

    @Test(expected = IllegalArgumentException.class)
    public void timePeriodIsRejected() {
        // DAY is a time period, which a price aggregator provider refuses.
        new DefaultPriceAggregatorProvider().createAggregator(CandleSymbol.valueOf("IBM"), CandlePeriod.DAY, true);
    }
}
