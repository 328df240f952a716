package com.fenvetro.toschart.aggregate.ticker;

import com.dxfeed.event.candle.CandleSymbol;
import com.fenvetro.qd.ng.RecordBuffer;
import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.tos.qdext.records.BaseCandleRecord;
import com.fenvetro.toschart.common.Constants;
import com.fenvetro.util.QdRecordTestHelper;
import org.junit.Test;

import static com.fenvetro.toschart.aggregate.aggregator.HLOCAggregatorTest.T0;
import static com.fenvetro.toschart.aggregate.aggregator.HLOCAggregatorTest.assertBar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Walks one ticker through its life inside a factory whose publishing hook is redirected into a
 * test buffer. The test first checks that live ticks arriving before history are not published. It
 * then hands over history and checks that the held ticks are merged into the output, newest first.
 * A later live tick updates the open bar and is published on flush, and after the ticker is closed
 * its ticks are no longer published.
 */
public class AbstractTickerFactoryTest {
    /**
     * Collects every record the factory publishes across all flushes; later checks read its newest
     * entries or its size.
     */
    private final RecordBuffer published = new RecordBuffer();
    private final AbstractTickerFactory factory = new AbstractTickerFactory() {
        @Override
        protected void processDataIfExists(RecordBuffer rb) {
            // Copies the flushed records out, then clears the factory's buffer.
            published.process(rb);
            rb.clear();
        }
    };

    private static RecordCursor tick(long secondsAfterT0, int sequence, double price, double size) {
        return QdRecordTestHelper.createTradeHistoryRecord("IBM", T0 + secondsAfterT0 * 1000, sequence, price,
            Double.NaN, size);
    }

    @Test
    public void liveTicksContinueTheLastHistoricalBar() {
        Ticker ticker = factory.createTicker(CandleSymbol.valueOf("IBM{=m}"), Constants.MIN1_RECORD.getName());
        BaseCandleRecord rec = Constants.MIN1_RECORD;
        // Ticks that come before the history are held back: one inside the last historical bar, one after it.
        factory.processCursor(tick(30, 1, 12, 50), "IBM");
        factory.processCursor(tick(70, 2, 11, 40), "IBM");
        factory.flush();
        // Both ticks are still held back because the ticker has no history yet.
        assertTrue(published.isEmpty());

        RecordBuffer history = new RecordBuffer();
        QdRecordTestHelper.addHlocRecord(history, rec, "IBM", T0 - 60_000, 9, 8, 8, 9, 500, 8.5, Double.NaN, 5);
        QdRecordTestHelper.addHlocRecord(history, rec, "IBM", T0, 10, 10, 10, 10, 100, 10, Double.NaN, 1);
        RecordBuffer out = new RecordBuffer();
        ticker.processHistoricData(history, null, out);

        // Newest first: the bar built from the held-back tick after the history, then the history itself.
        assertBar(rec, out.next(), T0 + 60_000, 11, 11, 11, 11, 40);
        // Checks that times never increase from one record to the next; when the loop ends, cursor
        // is the oldest bar.
        long previousTime = Long.MAX_VALUE;
        RecordCursor cursor = null;
        while (out.hasNext()) {
            cursor = out.next();
            assertTrue(rec.getTime(cursor) <= previousTime);
            previousTime = rec.getTime(cursor);
        }
        // The oldest bar is the first historical one, unchanged by the held-back ticks.
        assertBar(rec, cursor, T0 - 60_000, 8, 9, 8, 9, 500);

        // A live tick updates the open bar and is published on flush.
        factory.processCursor(tick(100, 3, 13, 10), "IBM");
        factory.flush();
        RecordCursor live = null;
        // Keeps only the last published record, which is the newest state of the open bar.
        while (published.hasNext()) {
            live = published.next();
        }
        // The bar from the held tick (11, size 40) gains the tick at 13 with size 10: high and
        // close become 13 and volume 40 + 10 = 50.
        assertBar(rec, live, T0 + 60_000, 11, 13, 11, 13, 50);

        // A closed ticker gets no more ticks.
        ticker.close();
        // Publishing after close must not change the buffer's size.
        int size = published.size();
        factory.processCursor(tick(110, 4, 14, 10), "IBM");
        factory.flush();
        assertEquals(size, published.size());
    }
}
