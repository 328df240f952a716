/*
 * Handles STREAM-contract subscriptions for candle generation, passing ordinary symbols to
 * CandleGenSubsProcessor with a SimpleGenTickerFactory. A subscription whose decoded symbol is "*"
 * is counted instead. While that count is above zero, one QDAgent on srcStream stays subscribed to
 * TradeHistoryRecord for each configured wildcard symbol. Ticks are read from the requested symbol
 * itself.
 */
package com.fenvetro.toschart.generation.subscription;

import com.fenvetro.qd.DataRecord;
import com.fenvetro.qd.QDAgent;
import com.fenvetro.qd.QDContract;
import com.fenvetro.qd.QDStream;
import com.fenvetro.qd.ng.RecordBuffer;
import com.fenvetro.qd.ng.RecordConsumer;
import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.qd.ng.RecordMode;
import com.fenvetro.tos.qdext.records.TradeHistoryRecord;
import com.fenvetro.toschart.generation.GeneratorsSupplier;
import com.fenvetro.toschart.util.QDTool;
import com.dxfeed.event.candle.CandleSymbol;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;

public class StreamCandleGenSubsProcessor extends CandleGenSubsProcessor {

    private final QDStream srcStream;
    private final List<String> wildcardSymbols;
    /**
     * Number of active "*" subscriptions; the agent exists while this is above zero.
     */
    private final AtomicInteger wildcardSubscriptionsCount = new AtomicInteger();
    /**
     * Null while no "*" subscription is active; built on the first add and closed on the last
     * removal.
     */
    private WildcardSubscription wildcardSubscription;

    public StreamCandleGenSubsProcessor(Executor executor, RecordConsumer recordConsumer,
                                        LiveParametersSupplier liveParams, GeneratorsSupplier generatorsSupplier,
                                        QDStream srcStream, List<String> wildcardSymbols)
    {
        super(executor, recordConsumer, liveParams, generatorsSupplier, QDContract.STREAM,
                new SimpleGenTickerFactory(recordConsumer), true);
        this.srcStream = srcStream;
        // A read-only view, so later changes made through the caller's list are still seen when a
        // new agent is built.
        this.wildcardSymbols = Collections.unmodifiableList(wildcardSymbols);
    }

    @Override
    protected CandleSymbol getTicksSymbol(CandleSymbol symbol, DataRecord record) {
        // The requested symbol is used unchanged as the source of ticks.
        return symbol;
    }

    @Override
    protected void processAddedSubscription(RecordCursor cursor) {
        String symbol = cursor.getDecodedSymbol();
        if ("*".equals(symbol)) {
            processAddedWildcardSubscription();
            return;
        }
        super.processAddedSubscription(cursor);
    }

    @Override
    protected void processRemovedSubscription(RecordCursor cursor) {
        String symbol = cursor.getDecodedSymbol();
        if ("*".equals(symbol)) {
            processRemovedWildcardSubscription();
            return;
        }
        super.processRemovedSubscription(cursor);
    }

    private void processAddedWildcardSubscription() {
        // Example: two "*" adds give a count of 2 and one agent; the first removal leaves 1 and
        // keeps it, and the second reaches 0 and closes it.
        wildcardSubscriptionsCount.incrementAndGet();
        if (wildcardSubscription == null) {
            wildcardSubscription = new WildcardSubscription();
        }
    }

    private void processRemovedWildcardSubscription() {
        int remainingWildcardSubs = wildcardSubscriptionsCount.decrementAndGet();
        // With assertions off, an unmatched removal drives the count below zero and leaves the
        // agent untouched.
        assert remainingWildcardSubs >= 0 : "wildcard subs addition and removal always should be paired";
        if (remainingWildcardSubs == 0) {
            wildcardSubscription.close();
            wildcardSubscription = null;
        }
    }

    private class WildcardSubscription {
        private final QDAgent qdAgent;

        private WildcardSubscription() {
            qdAgent = srcStream.agentBuilder().build();
            RecordBuffer sub = new RecordBuffer(RecordMode.SUBSCRIPTION);
            // One TradeHistoryRecord entry per configured symbol; an empty list yields an agent
            // with an empty subscription.
            for (String symbol : wildcardSymbols) {
                int cipher = QDTool.getDefaultCodec().encode(symbol);
                sub.add(TradeHistoryRecord.getInstance(), cipher, symbol);
            }
            qdAgent.setSubscription(sub);
        }

        /**
         * Closing the agent ends its subscription on srcStream.
         */
        public void close() {
            qdAgent.close();
        }
    }
}
