/*
 * Turns incoming tick records into generated output for tick-period TradeHistoryRecord
 * subscriptions only. createTicker makes a PlainTicker per request and files it under its symbol
 * string. processIncomingData walks every cursor of a RecordSource and hands it to each ticker of
 * that symbol; the tickers write into one shared output buffer, which flush passes to the consumer
 * and then empties. The synchronized methods guard tickersMap and output; processCursor and flush
 * take no lock themselves and rely on processIncomingData holding it.
 */
package com.fenvetro.toschart.generation.subscription;

import com.fenvetro.qd.DataRecord;
import com.fenvetro.qd.ng.RecordBuffer;
import com.fenvetro.qd.ng.RecordConsumer;
import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.qd.ng.RecordSource;
import com.fenvetro.tos.qdext.CandleRecordUtil;
import com.fenvetro.tos.qdext.records.TradeHistoryRecord;
import com.fenvetro.toschart.aggregate.ticker.PlainTicker;
import com.fenvetro.toschart.aggregate.ticker.Ticker;
import com.fenvetro.toschart.aggregate.ticker.TickerFactory;
import com.fenvetro.toschart.util.QDTool;
import com.dxfeed.event.candle.CandlePeriod;
import com.dxfeed.event.candle.CandleSymbol;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SimpleGenTickerFactory implements TickerFactory {
    private final RecordConsumer recordConsumer;
    /**
     * Keyed by CandleSymbol.toString(), so the strings from QDTool.getSymbol must match that form
     * for ticks to reach a ticker.
     */
    private final Map<String, List<Ticker>> tickersMap = new HashMap<>();
    /**
     * Collects output across all processCursor calls of one batch until flush sends it.
     */
    private final RecordBuffer output = new RecordBuffer();

    SimpleGenTickerFactory(RecordConsumer recordConsumer) {
        this.recordConsumer = recordConsumer;
    }

    /**
     * A null or non-trade-history record gives false, because instanceof fails before the period
     * is read.
     */
    public static boolean isSupportedSubscription(DataRecord record) {
        if (!(record instanceof TradeHistoryRecord)) return false;
        CandlePeriod period = CandleRecordUtil.getPeriodFromRecord((TradeHistoryRecord) record);
        return CandlePeriod.TICK.equals(period);
    }

    @Override
    public synchronized Ticker createTicker(CandleSymbol symbol, String recordName) {
        DataRecord record = QDTool.findRecord(recordName);
        if (!isSupportedSubscription(record)) {
            throw new IllegalArgumentException("Only ticks subscriptions are supported but received: " + record);
        }
        Ticker ticker = new PlainTicker(this, recordName, symbol);
        // A repeated subscription to the same symbol adds a separate ticker, so each one gets
        // every tick.
        tickersMap.computeIfAbsent(symbol.toString(), s -> new ArrayList<>()).add(ticker);
        return ticker;
    }

    @Override
    public synchronized void processIncomingData(RecordSource buf) {
        RecordCursor cursor;
        while ((cursor = buf.next()) != null) {
            String symbol = QDTool.getSymbol(cursor);
            processCursor(cursor, symbol);
        }
        flush();
    }

    @Override
    public void processCursor(RecordCursor cur, String symbol) {
        // Ticks for symbols with no ticker are dropped without error.
        List<Ticker> list = tickersMap.getOrDefault(symbol, Collections.emptyList());
        for (Ticker ticker : list) {
            ticker.processTick(cur, output);
        }
    }

    @Override
    public void flush() {
        recordConsumer.process(output);
        // Clearing after the hand-off makes the next batch start empty; if process throws, the
        // buffer keeps its records.
        output.clear();
    }

    @Override
    public synchronized void tickerClosed(Ticker ticker) {
        String symbol = ticker.getSymbol().toString();
        // Closing a ticker whose symbol is unknown is a no-op; an emptied list is removed so the
        // map keeps no empty keys.
        if (!tickersMap.containsKey(symbol)) return;
        List<Ticker> symbolTickers = tickersMap.get(symbol);
        symbolTickers.remove(ticker);
        if (symbolTickers.isEmpty()) {
            tickersMap.remove(symbol);
        }
    }
}
