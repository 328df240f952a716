package com.fenvetro.toschart.aggregate.aggregator;

import com.dxfeed.event.candle.CandlePeriod;
import com.dxfeed.event.candle.CandleSymbol;
import com.dxfeed.event.candle.CandleType;
import com.fenvetro.qd.ng.RecordBuffer;
import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.tos.qdext.records.BaseCandleRecord;
import com.fenvetro.tos.qdext.records.TradeHistoryRecord;
import com.fenvetro.toschart.aggregate.AggregationSink;
import com.fenvetro.util.QdRecordTestHelper;
import org.junit.Test;

import java.time.LocalDateTime;
import java.time.ZoneId;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * Feeds trade-history records through an aggregation sink into a one-minute aggregator and checks
 * the bars it produces. T0 and assertBar are public and static because the other aggregator and
 * ticker tests import them. Bars finished during appending are counted by the sink. The open bar
 * appears only after pushUnfinishedAggregate.
 */
public class HLOCAggregatorTest {
    /** Wednesday 2024-03-13 10:00 CST, inside regular trading hours. */
    public static final long T0 = LocalDateTime.of(2024, 3, 13, 10, 0).atZone(ZoneId.of("America/Chicago")).toInstant()
        .toEpochMilli();

    /**
     * Compares the bar time exactly and each price and the volume within 1e-9, reading through the
     * given record layout.
     */
    public static void assertBar(BaseCandleRecord rec, RecordCursor cur, long time, double open, double high, double low,
                          double close, double volume)
    {
        assertEquals(time, rec.getTime(cur));
        assertEquals(open, rec.getOpen(cur), 1e-9);
        assertEquals(high, rec.getHigh(cur), 1e-9);
        assertEquals(low, rec.getLow(cur), 1e-9);
        assertEquals(close, rec.getClose(cur), 1e-9);
        assertEquals(volume, rec.getVolume(cur), 1e-9);
    }

    @Test
    public void tradesMakeOneMinuteCandles() {
        HLOCAggregator aggregator = HLOCAggregator.create(CandleSymbol.valueOf("IBM{=m}"),
            TradeHistoryRecord.getInstance(), CandlePeriod.valueOf(1, CandleType.MINUTE));
        RecordBuffer out = new RecordBuffer();
        AggregationSink sink = new AggregationSink(out, aggregator);
        // Each row is {seconds after T0, price, size}; the last row has a NaN price and an earlier
        // time than the row before it.
        double[][] trades = {{5, 10, 100}, {30, 12, 50}, {50, 9, 150}, {70, 11, 40}, {20, Double.NaN, 999}};
        int sequence = 0;
        for (double[] trade : trades) {
            // Sequences run 1 to 5 in the order the trades are appended.
            sink.append(QdRecordTestHelper.createTradeHistoryRecord("IBM", T0 + (long) trade[0] * 1000, ++sequence,
                trade[1], Double.NaN, trade[2]));
        }
        // Only the first minute is complete after appending; the minute opened by the 70 s trade
        // is still open.
        assertEquals(1, sink.getCount());
        sink.pushUnfinishedAggregate();

        BaseCandleRecord rec = aggregator.getDestRecord();
        // The first minute gets trades at 5, 30 and 50 s: open 10, high 12, low 9, close 9, volume
        // 100 + 50 + 150 = 300; the second gets only the 70 s trade, and the NaN-priced trade
        // leaves no trace in either bar.
        assertBar(rec, out.next(), T0, 10, 12, 9, 9, 300);
        assertBar(rec, out.next(), T0 + 60_000, 11, 11, 11, 11, 40);
        assertFalse(out.hasNext());
    }
}
