/*
 * Sends requests through a HistoryDataRetriever over the example ticker and checks the answers.
 * Daily candles of a symbol come back for a 30-day range. A request for a record the scheme lacks
 * is refused while the retriever stays usable. A futures product lists its contracts in order of
 * rising day close.
 */
package com.fenvetro.toschart.util;

import com.fenvetro.qd.QDTicker;
import com.fenvetro.qd.ng.RecordBuffer;
import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.toschart.common.Constants;
import com.fenvetro.toschart.example.ChartExample;
import com.fenvetro.toschart.net.HistoryDataRequest;
import com.fenvetro.util.Timing;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Chart requests sent over the example's ticker get answers computed for their symbol and range.
 */
public class HistoryDataRetrieverTest {
    /**
     * Milliseconds in one day.
     */
    private static final long DAY = 24 * 3600_000L;

    private final QDTicker ticker = ChartExample.createTicker();

    @Test
    public void historyRequestGetsTheSymbolsCandlesOfTheRange() {
        // Dividing and then multiplying by DAY truncates the current time to the start of its UTC
        // day, so till falls on a day boundary.
        long till = System.currentTimeMillis() / DAY * DAY;
        long since = till - 30 * DAY;
        RecordBuffer candles = new HistoryDataRetriever(ticker)
            .retrieveData(new HistoryDataRequest("IBM", Constants.DAY_RECORD.getName(), since, till), 10);
        assertNotNull(candles);
        // One candle is expected per day of the 30-day range.
        assertEquals(30, candles.size());
        // Starting at since - 1 lets the first candle sit exactly at since while later ones must
        // rise strictly.
        long previous = since - 1;
        for (int i = 0; i < candles.size(); i++) {
            RecordCursor candle = QDTool.getCursorAtIndex(candles, i);
            assertEquals("IBM", candle.getDecodedSymbol());
            long time = Constants.DAY_RECORD.getTime(candle);
            // Each time must be strictly above the previous one and strictly before till.
            assertTrue(time > previous && time < till);
            previous = time;
            double close = Constants.DAY_RECORD.getClose(candle);
            // Closes must fall strictly between 50 and 150.
            assertTrue(close > 50 && close < 150);
        }
    }

    @Test
    public void requestForARecordTheSchemeLacksIsRefusedAndTheNextRequestIsAnswered() {
        long till = System.currentTimeMillis() / DAY * DAY;
        HistoryDataRetriever retriever = new HistoryDataRetriever(ticker);
        // The unknown record gets null back, and the same retriever instance still answers the
        // request that follows.
        assertNull(retriever.retrieveData(new HistoryDataRequest("GE", "Trade.7min", till - DAY, till), 1));
        assertNotNull(retriever.retrieveData(new HistoryDataRequest("GE", Constants.MIN1_RECORD.getName(), till - DAY, till), 3));
    }

    @Test
    public void productDepthRequestGetsTheProductsContractsWithTheirDayCloses() {
        // The product is queried for a fixed day's id. The answer must hold 8 contracts with the
        // first two symbols fixed, each closing higher than the one before it.
        Timing.Day day = Timing.CST.getByYmd(20261016);
        RecordBuffer contracts = new HistoryDataRetriever(ticker).retrieveFuturesProductData("/ES", day.day_id, 10);
        assertNotNull(contracts);
        assertEquals(8, contracts.size());
        assertEquals("/ESZ26", QDTool.getCursorAtIndex(contracts, 0).getDecodedSymbol());
        assertEquals("/ESH27", QDTool.getCursorAtIndex(contracts, 1).getDecodedSymbol());
        for (int i = 1; i < contracts.size(); i++) {
            assertTrue(Constants.DAY_RECORD.getClose(QDTool.getCursorAtIndex(contracts, i))
                > Constants.DAY_RECORD.getClose(QDTool.getCursorAtIndex(contracts, i - 1)));
        }
    }
}
