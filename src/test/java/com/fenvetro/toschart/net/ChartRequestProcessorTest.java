/*
 * Checks that a chart request sent as a ticker subscription is answered and then dropped. setUp
 * starts a SubscriptionProcessor on the ticker's distributor, which decodes each subscribed symbol
 * as a HistoryDataRequest and sends back two 1-minute candles and a quote. It also records the
 * symbols of removed subscriptions. The tests run HistoryDataRetriever and ChartRequestProcessor
 * against that ticker, plus one against a ticker that nobody answers.
 */
package com.fenvetro.toschart.net;

import com.fenvetro.qd.QDContract;
import com.fenvetro.qd.QDDistributor;
import com.fenvetro.qd.QDFactory;
import com.fenvetro.qd.QDTicker;
import com.fenvetro.qd.ng.RecordBuffer;
import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.qd.ng.RecordSource;
import com.fenvetro.qd.util.SubscriptionProcessor;
import com.fenvetro.tos.qdext.records.QuoteRecord;
import com.fenvetro.toschart.common.Constants;
import com.fenvetro.toschart.util.HistoryDataRetriever;
import com.fenvetro.toschart.util.QDTool;
import com.fenvetro.util.QdRecordTestHelper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * A chart request travels as a ticker subscription and its response comes back as a Chart record.
 */
public class ChartRequestProcessorTest {
    /**
     * T0 is a whole number of minutes, so the two candles fall exactly on minute starts.
     */
    private static final long T0 = 1_700_000_040_000L;

    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Written on the processor's thread and read by the test thread, hence a copy-on-write list.
     */
    private final List<String> removed = new CopyOnWriteArrayList<>();
    private QDTicker ticker;

    /**
     * The answering side: decodes each requested Chart symbol and sends two 1-minute candles and
     * a quote back.
     */
    @Before
    public void setUp() {
        ticker = QDFactory.getDefaultFactory().tickerBuilder().build();
        QDDistributor distributor = ticker.distributorBuilder().build();
        new SubscriptionProcessor(executor, QDContract.TICKER) {
            @Override
            protected void processAddedSubscription(RecordSource source) {
                RecordCursor cur;
                while ((cur = source.next()) != null) {
                    try {
                        // The subscribed symbol is itself the encoded request, so decoding it
                        // recovers the since time and symbol.
                        HistoryDataRequest request = (HistoryDataRequest) ChartRequest.decodeFromString(cur.getDecodedSymbol());
                        RecordBuffer data = new RecordBuffer();
                        for (int i = 0; i < 2; i++) {
                            // Bar i sits i minutes after since, with high 11+i, close 10.5+i and
                            // count 3, the values the retrieval test checks.
                            QdRecordTestHelper.addHlocRecord(data, Constants.MIN1_RECORD, request.getSymbolExpression(),
                                request.getSinceTime() + i * 60_000L, 11 + i, 9, 10, 10.5 + i, 100, Double.NaN, Double.NaN, 3);
                        }
                        // The quote is added so the test can show that only the candles come back.
                        data.add(QuoteRecord.getInstance(), 0, request.getSymbolExpression());
                        ChartRequestUtils.sendResponse(distributor, request,
                            new HistoryDataResponse(QDTool.convertBufferToBytePacket(data)));
                    } catch (ChartRequestException e) {
                        // A symbol that fails to decode fails the test instead of being skipped.
                        throw new AssertionError(e);
                    }
                }
            }

            @Override
            protected void processRemovedSubscription(RecordSource source) {
                RecordCursor cur;
                while ((cur = source.next()) != null) {
                    removed.add(cur.getDecodedSymbol());
                }
            }
        }.startProcessing(distributor);
    }

    @After
    public void tearDown() {
        executor.shutdownNow();
    }

    @Test
    public void retrieveDataReturnsTheCandlesOfTheResponse() {
        HistoryDataRequest request = new HistoryDataRequest("IBM", Constants.MIN1_RECORD.getName(), T0, T0 + 120_000L);
        // The second argument bounds how long retrieveData waits for the answer.
        RecordBuffer result = new HistoryDataRetriever(ticker).retrieveData(request, 5);

        assertNotNull(result);
        // Two results, not three: the quote sent along with the candles is not in the result.
        assertEquals(2, result.size());
        for (int i = 0; i < 2; i++) {
            RecordCursor cur = result.next();
            assertEquals(Constants.MIN1_RECORD, cur.getRecord());
            assertEquals("IBM", cur.getDecodedSymbol());
            assertEquals(T0 + i * 60_000L, Constants.MIN1_RECORD.getTime(cur));
            assertEquals(10.5 + i, Constants.MIN1_RECORD.getClose(cur), 0);
            assertEquals(3, Constants.MIN1_RECORD.getCount(cur));
        }
    }

    @Test
    public void retrieveDataGivesNullWhenNobodyAnswersInTime() {
        // This ticker has no processor attached, so no response ever arrives and retrieveData
        // gives null after its wait.
        QDTicker silent = QDFactory.getDefaultFactory().tickerBuilder().build();
        HistoryDataRequest request = new HistoryDataRequest("IBM", Constants.MIN1_RECORD.getName(), T0, T0 + 60_000L);

        assertNull(new HistoryDataRetriever(silent).retrieveData(request, 1));
    }

    @Test
    public void synchRequestCompletesAndDropsItsSubscription() throws Exception {
        HistoryDataRequest request = new HistoryDataRequest("MSFT", "Trade.Day", T0, T0 + 60_000L, false);
        ChartRequestProcessor processor = new ChartRequestProcessor(ticker, request, null, 5);

        ChartResponse response = processor.synchRequest();

        assertTrue(response instanceof HistoryDataResponse);
        assertTrue(processor.isDone());
        // The removal is seen on the processor thread after the response, so the test polls up to
        // 500 times 20 ms, about ten seconds.
        for (int i = 0; i < 500 && removed.isEmpty(); i++) {
            Thread.sleep(20);
        }
        // The removed symbol is the encoded request, so the processor dropped its own subscription
        // once it completed.
        assertEquals(request.encodeToString(), removed.get(0));
    }
}
