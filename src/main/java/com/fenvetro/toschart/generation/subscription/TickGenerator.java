/*
 * Produces synthetic trade history ticks for one candle symbol. The constructor derives a starting
 * price and per-tick size from an initial historic record and gets a TickRecordGenerator from the
 * supplier. Each generateRecord call draws a tick, truncates its time to whole seconds, numbers
 * ticks within the same second, appends a trade history record to the sink and remembers the tick.
 */
package com.fenvetro.toschart.generation.subscription;

import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.qd.ng.RecordSink;
import com.fenvetro.tos.qdext.CandleRecordUtil;
import com.fenvetro.tos.qdext.records.BaseCandleRecord;
import com.fenvetro.toschart.generation.GeneratorsSupplier;
import com.fenvetro.toschart.generation.HistoricRecord;
import com.fenvetro.toschart.generation.TickRecord;
import com.fenvetro.toschart.generation.TickRecordGenerator;
import com.fenvetro.util.QdRecordTestHelper;
import com.dxfeed.event.candle.CandlePeriod;
import com.dxfeed.event.candle.CandleSymbol;
import com.dxfeed.event.candle.CandleType;

public class TickGenerator {

    private final String symbol;
    private final TickRecordGenerator tickRecordGenerator;

    private long prevTime;
    private int sequence;
    private TickRecord prevRecord;

    public TickGenerator(BaseCandleRecord record,
                         CandleSymbol candleSymbol,
                         HistoricRecord initialRecord,
                         GeneratorsSupplier supplier)
    {
        symbol = candleSymbol.toString();
        int tickCount = initialRecord.getTickCount();
        CandlePeriod candlePeriod = CandleRecordUtil.detectPeriod(record, candleSymbol);
        // For a tick-based period the period value overrides the record's tick count, e.g. a
        // 100-tick period with volume 5000 gives an initial size of 50.
        if (candlePeriod.getType() == CandleType.TICK) {
            tickCount = (int) candlePeriod.getValue();
        }
        double initialPrice = initialRecord.averagePrice();
        int initialSize = (int) (initialRecord.getVolume() / tickCount);
        tickRecordGenerator = supplier.getTickRecordGenerator(initialPrice, initialSize, candleSymbol.toString());
    }

    public void generateRecord(RecordSink out, long tickTime) {
        TickRecord tickRecord = tickRecordGenerator.generate();
        // Truncates milliseconds to the second, e.g. 12345 becomes 12000.
        long time = tickTime / 1000 * 1000;
        // Example: tick times 12000, 12400 and 13100 get sequences 0, 1 and 0, since only the
        // second shares the previous second.
        if (time != prevTime) {
            sequence = 0;
        } else {
            sequence++;
        }
        RecordCursor cursor = QdRecordTestHelper.createTradeHistoryRecord(symbol, time, sequence, tickRecord.getPrice(),
            tickRecord.getBid(), tickRecord.getAsk(), tickRecord.getImpVolatility(), tickRecord.getSize());
        prevTime = time;
        prevRecord = tickRecord;
        out.append(cursor);
    }

    /**
     * Null until generateRecord has been called once.
     */
    public TickRecord getPrevRecord() {
        return this.prevRecord;
    }
}
