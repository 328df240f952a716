package com.fenvetro.toschart.aggregate.ticker;

import com.fenvetro.qd.ng.RecordBuffer;
import com.fenvetro.qd.ng.RecordCursor;
import com.dxfeed.event.candle.CandleSymbol;

/**
 * Produces interval ticks for symbol
 */
public class PlainTicker extends Ticker {

    /**
     * Creates new {@code PlainTicker} belonging to the provided {@code TickerFactory}
     * producing records of the specified record name for the given candle symbol.
     *
     * @param factory {@code TickerFactory} this ticker belongs to
     * @param recordName name of the record produced by this ticker
     * @param symbol candle symbol
     */
    public PlainTicker(TickerFactory factory, String recordName, CandleSymbol symbol) {
        super(factory, recordName, symbol);
    }

    /**
     * Each call is counted before the symbol is checked, so rejected records are counted as well.
     */
    @Override
    public void processTick(RecordCursor cursor, RecordBuffer output) {
        consumedLiveRecordCounter++;

        String cursorSymbol = cursor.getDecodedSymbol();
        String tickerFullSymbol = getSymbol().toString();
        String tickerBaseSymbol = getSymbol().getBaseSymbol();

        // A record already under the full candle symbol passes through unchanged.
        if (cursorSymbol.equals(tickerFullSymbol)) {
            output.append(cursor);
            return;
        }

        // Any other symbol must equal the base symbol, or the record is rejected with an
        // exception.
        if (!cursorSymbol.equals(tickerBaseSymbol)) {
            throw new IllegalStateException("Ticker symbol doesn't match incoming record symbol: "
                    + cursorSymbol + " != " + tickerBaseSymbol);
        }

        // Record carries the base symbol; re-emit a copy under the full candle symbol
        RecordCursor newCursor = RecordCursor.allocate(cursor.getRecord(), tickerFullSymbol);
        newCursor.copyFrom(cursor);
        output.append(newCursor);
    }
}
