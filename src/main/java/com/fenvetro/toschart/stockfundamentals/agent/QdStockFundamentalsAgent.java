/*
 * Serves fundamentals values on demand. A symbol already in the map is answered from it; a symbol
 * not yet in the map is subscribed for history records on a lazily created QD agent, and the call
 * returns NaN. A RecordProcessor on the executor feeds each incoming batch through the visitor
 * into the map, then runs the data change callback so callers can query again. reset closes the
 * agent and clears the map, so the next unknown symbol builds a fresh agent and processor. qdAgent
 * is shared across threads under double-checked locking on agentLock.
 */
package com.fenvetro.toschart.stockfundamentals.agent;

import com.fenvetro.logging.Logging;
import com.fenvetro.qd.QDAgent;
import com.fenvetro.qd.ng.RecordBuffer;
import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.qd.ng.RecordMode;
import com.fenvetro.qd.ng.RecordSource;
import com.fenvetro.qd.util.RecordProcessor;
import com.fenvetro.tos.qdext.records.DataRecordImpl;
import com.fenvetro.tos.qdext.records.FundamentalHistoryRecord;
import com.fenvetro.tos.qdext.records.RecordVisitor;
import com.fenvetro.toschart.base.QdAgentProvider;
import com.fenvetro.toschart.stockfundamentals.model.StockFundamentalsData;
import com.fenvetro.toschart.stockfundamentals.model.StockFundamentalsMap;

import java.util.Objects;
import java.util.concurrent.Executor;

public class QdStockFundamentalsAgent implements StockFundamentalsAgent {
    private static final Logging log = Logging.getLogging(QdStockFundamentalsAgent.class);
    private static final FundamentalHistoryRecord FUNDAMENTAL_HISTORY_RECORD;
    /**
     * Returned while a symbol's records have not arrived yet.
     */
    private static final double NOT_FOUND = Double.NaN;

    static {
        // Debug output for this logger is switched off when the class loads, so the debugEnabled()
        // guards below skip their messages.
        log.configureDebugEnabled(false);
        FUNDAMENTAL_HISTORY_RECORD = FundamentalHistoryRecord.getInstance();
    }

    /**
     * Volatile so that the unlocked first read in getAgent sees a fully assigned agent; null means
     * none has been created yet or reset ran.
     */
    private volatile QDAgent qdAgent;
    private final Object agentLock = new Object();
    private final Executor executor;
    private final QdAgentProvider agentProvider;
    /**
     * Never null, because setDataChangeCallback substitutes a no-op, so the processor can call
     * run() without a check.
     */
    private volatile Runnable dataChangeCallback = () -> {};

    private final StockFundamentalsMap map;

    /**
     * Turns each fundamental history record at the cursor into a StockFundamentalsData and hands
     * it to the map under the cursor's ticker symbol; the map decides whether and how to merge it.
     */
    private final RecordVisitor visitor = new RecordVisitor() {
        @Override
        public void visitFundamentalHistoryRecord(FundamentalHistoryRecord rec, RecordCursor cur) {
            StockFundamentalsData data;

            try {
                data = new StockFundamentalsData(rec, cur);
            } catch (IllegalArgumentException e) {
                log.error(e.getMessage());
                return;
            }

            String symbol = DataRecordImpl.getTickerSymbol(cur);
            map.putData(symbol, data);
        }
    };

    public QdStockFundamentalsAgent(Executor executor, QdAgentProvider agentProvider, StockFundamentalsMap map) {
        this.executor = Objects.requireNonNull(executor);
        this.agentProvider = Objects.requireNonNull(agentProvider);

        this.map = Objects.requireNonNull(map);
    }

    @Override
    public double getFundamentalsDataAndSubscribe(StockFundamentalsSubscriptionKey key) {
        if (key == null) {
            return Double.NaN;
        }

        // A symbol with any entry is served from the map with no new subscription; until its first
        // record is stored, every call for it builds and adds another subscription.
        if (map.hasSymbol(key.getSymbol())) {
            return map.getValue(key);
        } else {
            RecordBuffer recordBuffer = new RecordBuffer(RecordMode.HISTORY_SUBSCRIPTION);
            FUNDAMENTAL_HISTORY_RECORD.subscribe(recordBuffer, key.getSymbol());
            getAgent().addSubscription(recordBuffer);
        }

        // Also returned right after subscribing; the value shows up on a later call, after the
        // callback signals new data.
        return NOT_FOUND;
    }

    @Override
    public void setDataChangeCallback(Runnable callback) {
        if (callback == null) {
            dataChangeCallback = () -> {};
        } else {
            dataChangeCallback = callback;
        }
    }

    @Override
    public void reset() {
        // Shares the lock with getAgent so that closing cannot interleave with creating an agent.
        synchronized (agentLock) {
            if (qdAgent != null) {
                qdAgent.close();
            }

            // A null agent makes the next getAgent call build a new agent and processor.
            qdAgent = null;

            if (log.debugEnabled()) {
                log.debug("stock fundamentals data agent is reset");
            }
        }

        // After clearing, hasSymbol is false for every symbol, so later queries subscribe again on
        // the new agent.
        map.clear();
    }

    private QDAgent getAgent() {
        QDAgent agent = qdAgent;
        if (agent == null) {
            synchronized (agentLock) {
                agent = qdAgent;
                if (agent == null) {
                    // Each agent gets exactly one RecordProcessor, started here while the lock is
                    // held.
                    agent = agentProvider.createAgent();
                    qdAgent = agent;

                    if (log.debugEnabled()) {
                        log.debug("stock fundamentals data agent is initialized with new qd agent");
                    }

                    new RecordProcessor(executor) {
                        @Override
                        protected void process(RecordSource source) {
                            visitor.process(source);
                            // The callback runs once per processed batch, after all of its records
                            // reach the map.
                            dataChangeCallback.run();
                        }
                    }.startProcessing(agent);
                }
            }
        }

        return agent;
    }
}
