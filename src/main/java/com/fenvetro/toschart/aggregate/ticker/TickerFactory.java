/*
 * Creates tickers for a candle symbol and record name, feeds them cursors or a record source,
 * flushes them, and is told by Ticker.close when one closes.
 */
package com.fenvetro.toschart.aggregate.ticker;

import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.qd.ng.RecordSource;
import com.dxfeed.event.candle.CandleSymbol;

public interface TickerFactory {

    Ticker createTicker(CandleSymbol symbol, String record);

    void processCursor(RecordCursor cursor, String recordName);

    void processIncomingData(RecordSource source);

    void flush();

    void tickerClosed(Ticker ticker);
}
