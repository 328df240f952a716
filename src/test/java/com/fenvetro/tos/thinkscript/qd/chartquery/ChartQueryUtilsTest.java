/*
 * Sets up both ends of one ticker. On the distributor side, a subscription processor parses each
 * newly added symbol into chart query data and records it. It then answers the query through the
 * utility under test with a fixed begin date and a bar count of 77. On the agent side, the test
 * subscribes to the chart query record under the query's unparsed symbol and collects every cursor
 * the listener retrieves. It waits up to 10 s for an answer. The checks confirm that the symbol
 * parses back into an equal query and that exactly one answer carries the same symbol, begin date
 * and bar count.
 */
package com.fenvetro.tos.thinkscript.qd.chartquery;

import com.fenvetro.qd.QDAgent;
import com.fenvetro.qd.QDContract;
import com.fenvetro.qd.QDDistributor;
import com.fenvetro.qd.QDFactory;
import com.fenvetro.qd.QDTicker;
import com.fenvetro.qd.ng.RecordBuffer;
import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.qd.ng.RecordMode;
import com.fenvetro.qd.ng.RecordSource;
import com.fenvetro.qd.util.SubscriptionProcessor;
import com.fenvetro.tos.chartdata.ChartAggregationPeriod;
import com.fenvetro.tos.chartdata.ChartRange;
import com.fenvetro.tos.qdext.records.ChartQueryRecord;

import java.text.ParseException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * A chart query travels as a ticker subscription and is answered with its begin date and bar count.
 */
public class ChartQueryUtilsTest {
    /**
     * A fixed epoch time in milliseconds; its only role is to be compared after the round trip
     * through the record.
     */
    private static final long BEGIN = 1_700_000_000_000L;

    /**
     * Runs the subscription processor; it is shut down after each test.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    @After
    public void tearDown() {
        executor.shutdownNow();
    }

    @Test
    public void queryIsAnsweredWithBeginDateAndBarsQuantity() throws Exception {
        QDTicker ticker = QDFactory.getDefaultFactory().tickerBuilder().build();
        QDDistributor distributor = ticker.distributorBuilder().build();
        List<ChartQueryData> queries = new CopyOnWriteArrayList<>();
        new SubscriptionProcessor(executor, QDContract.TICKER) {
            @Override
            protected void processAddedSubscription(RecordSource source) {
                RecordCursor cur;
                // Drains every added subscription in the batch, so several queries arriving
                // together would each be answered.
                while ((cur = source.next()) != null) {
                    try {
                        // Parsing failures become an AssertionError, because the overridden method
                        // cannot throw the checked ParseException.
                        ChartQueryData query = ChartQueryData.getInstance(cur.getDecodedSymbol());
                        queries.add(query);
                        ChartQueryUtils.sendTickerResponse(distributor, query, BEGIN, 77);
                    } catch (ParseException e) {
                        throw new AssertionError(e);
                    }
                }
            }

            // Removals need no answer here.
            @Override
            protected void processRemovedSubscription(RecordSource source) {
            }
        }.startProcessing(distributor);

        ChartQueryData data = ChartQueryData.getInstance("IBM", ChartAggregationPeriod.MIN5, ChartRange.DAY5, 10);
        QDAgent agent = ticker.agentBuilder().build();
        List<RecordCursor> answers = new CopyOnWriteArrayList<>();
        agent.setRecordListener(provider -> {
            RecordBuffer buf = new RecordBuffer();
            provider.retrieve(buf);
            RecordCursor cur;
            while ((cur = buf.next()) != null) {
                answers.add(cur);
            }
        });
        RecordBuffer sub = new RecordBuffer(RecordMode.SUBSCRIPTION);
        // The subscription is added with time 0 under the query's encoded symbol, which the
        // processor later parses back.
        sub.add(ChartQueryRecord.getInstance(), 0, data.getUnparsedSymbol());
        agent.setSubscription(sub);
        // Polls at most 1000 × 10 ms = 10 s, stopping at the first answer.
        for (int i = 0; i < 1000 && answers.isEmpty(); i++) {
            Thread.sleep(10);
        }

        // The query seen by the distributor equals the original, so encoding into the symbol and
        // parsing it back loses nothing.
        assertEquals(data, queries.get(0));
        assertEquals(1, answers.size());
        RecordCursor answer = answers.get(0);
        assertEquals(data.getUnparsedSymbol(), answer.getDecodedSymbol());
        assertEquals(BEGIN, ChartQueryRecord.getInstance().getSubscriptionBeginDate(answer));
        assertEquals(77, ChartQueryRecord.getInstance().getAvailableBarsQuantity(answer));
    }
}
