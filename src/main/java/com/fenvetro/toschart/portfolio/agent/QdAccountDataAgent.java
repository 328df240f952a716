/*
 * Caches portfolio and position history per raw symbol and keeps a lazily created QD agent
 * subscribed from the earliest start time requested for each key. A get call returns a live
 * read-only view of the cache, and it sends a history subscription only when it lowers that key's
 * start time. Incoming records run on the executor through a RecordProcessor into the visitor,
 * which fills the matching holder and then runs the data change callback. reset closes the agent,
 * drops every cache and notifies, so views handed out earlier stop being updated.
 */
package com.fenvetro.toschart.portfolio.agent;

import com.fenvetro.logging.Logging;
import com.fenvetro.qd.QDAgent;
import com.fenvetro.qd.ng.RecordBuffer;
import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.qd.ng.RecordMode;
import com.fenvetro.qd.ng.RecordSource;
import com.fenvetro.qd.util.RecordProcessor;
import com.fenvetro.tos.qdext.records.PortfolioHistoryRecord;
import com.fenvetro.tos.qdext.records.PositionHistoryRecord;
import com.fenvetro.tos.qdext.records.RecordVisitor;
import com.fenvetro.tos.qdext.symbols.CandlePositionSymbol;
import com.fenvetro.tos.qdext.symbols.PortfolioKey;
import com.fenvetro.toschart.base.QdAgentProvider;
import com.fenvetro.toschart.portfolio.model.PortfolioDataRecord;
import com.fenvetro.toschart.portfolio.model.PositionDataRecord;
import com.fenvetro.toschart.util.QDTool;

import java.util.Collections;
import java.util.NavigableMap;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ConcurrentNavigableMap;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Basically this is collection of caches for subscribed accounts data split in portfolio-series and position-series;
 * collections are filled when new or expanded subscriptions are coming in and cleared when reset command comes.
 * The agent does not remove single portfolio or position series.
 */
public class QdAccountDataAgent implements AccountDataAgent {

    private static final Logging log = Logging.getLogging(QdAccountDataAgent.class);

    /**
     * Keyed by the key's raw symbol; entries are added on request and are removed only all at once
     * by reset.
     */
    private final ConcurrentMap<String, Holder<PortfolioDataRecord>> allPortfolioData = new ConcurrentHashMap<>();
    private final ConcurrentMap<String, Holder<PositionDataRecord>> allPositionData = new ConcurrentHashMap<>();
    private final RecordVisitor incomingRecordsVisitor = new PortfolioRecordsVisitor();
    private final Executor executor;
    private final QdAgentProvider agentProvider;

    /**
     * volatile so the lock-free read in internalGetAgent sees a fully published agent; writes
     * happen only under agentLock.
     */
    private volatile QDAgent qdAgent;
    private final Object agentLock = new Object();

    /**
     * Never null, because setDataChangeCallback swaps a null for a no-op, so it can be run without
     * a check.
     */
    private volatile Runnable dataChangeCallback = () -> {}; //empty changed callback

    static {
        // Debug output for this class is turned off when the class loads.
        log.configureDebugEnabled(false);
    }

    public QdAccountDataAgent(Executor executor, QdAgentProvider agentProvider) {
        this.executor = Objects.requireNonNull(executor);
        this.agentProvider = Objects.requireNonNull(agentProvider);
    }

    @Override
    public NavigableMap<Long, PortfolioDataRecord> getPortfolioDataAndSubscribe(PortfolioKey portfolioKey,
                                                                                long startTime) {
        // A key whose position is CandlePositionSymbol.EMPTY counts as a portfolio key; any other
        // key is rejected here.
        if (!isPortfolioSubscriptionKey(portfolioKey)) {
            throw new IllegalStateException("request for portfolio data with position key! ");
        }

        return getDataInternal(allPortfolioData, portfolioKey, startTime);
    }

    @Override
    public NavigableMap<Long, PositionDataRecord> getPositionDataAndSubscribe(PortfolioKey positionKey,
                                                                              long startTime) {
        if (isPortfolioSubscriptionKey(positionKey)) {
            throw new IllegalStateException("request for position data with portfolio key!");
        }

        return getDataInternal(allPositionData, positionKey, startTime);
    }

    /**
     * Returns the holder's read-only view and subscribes only when startTime is earlier than any
     * start already requested for the symbol. Example: a first call with 1000 lowers the holder
     * from Long.MAX_VALUE to 1000 and subscribes; a later call with 2000 returns the view without
     * subscribing; a call with 500 subscribes again from 500.
     */
    private <T> NavigableMap<Long, T> getDataInternal(ConcurrentMap<String, Holder<T>> srcDataBySymbol,
                                                      PortfolioKey key,
                                                      long startTime) {
        Holder<T> holder = srcDataBySymbol.computeIfAbsent(key.getRawSymbol(), s -> new Holder<>());

        while (true) {
            long oldTime = holder.startTime.get();
            if (startTime < oldTime) {
                // The compare-and-set lets just one of several racing callers subscribe for a
                // given lowering; a loser loops with the fresh value and still subscribes if its
                // time is lower.
                if (holder.startTime.compareAndSet(oldTime, startTime)) { //someone else didn't set lover time
                    addToSubscription(key, startTime);
                    if (log.debugEnabled()) {
                        log.debug("Got new or expanded account subscription: " + key.toString());
                    }
                } else {
                    continue;
                }
            }

            // The view is live, so it keeps filling as records arrive after this call returns.
            return holder.unmodifiableData;
        }
    }

    /**
     * Builds a one-symbol history subscription from startTime, choosing portfolio or position
     * history by the kind of key.
     */
    private void addToSubscription(PortfolioKey key, long startTime) {
        RecordBuffer subscriptionBuffer = RecordBuffer.getInstance(RecordMode.HISTORY_SUBSCRIPTION);
        if (isPortfolioSubscriptionKey(key)) {
            PortfolioHistoryRecord.getInstance().subscribe(subscriptionBuffer, key.getRawSymbol(), startTime);
        } else {
            PositionHistoryRecord.getInstance().subscribe(subscriptionBuffer, key.getRawSymbol(), startTime);
        }

        // The first subscription is what creates the agent and starts record processing.
        internalGetAgent().addSubscription(subscriptionBuffer);
    }

    private static boolean isPortfolioSubscriptionKey(PortfolioKey key) {
        return key.getPosition() == CandlePositionSymbol.EMPTY;
    }

    /**
     * Double-checked locking: the volatile read skips the lock once an agent exists, and the
     * second read under the lock stops two threads from each creating one.
     */
    private QDAgent internalGetAgent() {
        QDAgent agent = qdAgent;
        if (agent == null) {
            synchronized (agentLock) {
                agent = qdAgent;
                if (agent == null) {
                    agent = agentProvider.createAgent();
                    qdAgent = agent;
                    if (log.debugEnabled()) {
                        log.debug("account data agent is initialized with new qd agent");
                    }

                    // Processing starts once per created agent, right after it is published, and
                    // records are handled on the executor.
                    new RecordProcessor(executor) {
                        @Override
                        protected void process(RecordSource source) {
                            incomingRecordsVisitor.process(source);
                            // Runs after every processed batch, even when no record in it matched
                            // a cached symbol.
                            dataChangeCallback.run();
                        }
                    }.startProcessing(agent);
                }
            }
        }

        return agent;
    }

    @Override
    public void setDataChangeCallback(Runnable callback) {
        if (callback == null) {
            dataChangeCallback = () -> {}; //empty callback
            return;
        }

        dataChangeCallback = callback;
    }

    @Override
    public void reset() {
        // Holding agentLock keeps internalGetAgent from creating a new agent while the old one is
        // being closed and the caches wiped.
        synchronized (agentLock) {
            if (qdAgent != null) {
                qdAgent.close();
            }

            qdAgent = null;

            // Sizes are read before clearing so the log line and the notification check reflect
            // what was wiped.
            int positionSubscriptionsCount = allPositionData.size();
            int portfolioSubscriptionsCount = allPortfolioData.size();

            if (log.debugEnabled()) {
                log.debug(String.format("account data agent is reset, wiped %d portfolio and %d position subscriptions",
                        portfolioSubscriptionsCount, positionSubscriptionsCount));
            }

            allPositionData.clear();
            allPortfolioData.clear();

            // Callers are notified only when at least one series was actually dropped.
            if (portfolioSubscriptionsCount > 0 || positionSubscriptionsCount > 0) {
                dataChangeCallback.run();
            }
        }
    }

    private class PortfolioRecordsVisitor extends RecordVisitor {
        @Override
        public void visitPositionHistoryRecord(PositionHistoryRecord rec, RecordCursor cur) {
            String rawSymbol = QDTool.getSymbol(cur);
            // Records for symbols nobody requested are dropped, so only requested keys are cached.
            Holder<PositionDataRecord> holder = allPositionData.get(rawSymbol);

            if (holder == null) {
                return; //no interest in this position
            }

            long time = rec.getTime(cur);
            double openPL = rec.getPLOpen(cur);
            double gkOpenPL = rec.getGkPLOpen(cur);
            double avgPrice = rec.getAvgPrice(cur);
            double quantity = rec.getQuantity(cur);

            // A record with the same time replaces the one already stored for that time.
            holder.data.put(time, new PositionDataRecord(time, quantity, avgPrice, openPL, gkOpenPL));
        }

        @Override
        public void visitPortfolioHistoryRecord(PortfolioHistoryRecord rec, RecordCursor cur) {
            String rawSymbol = QDTool.getSymbol(cur);
            Holder<PortfolioDataRecord> holder = allPortfolioData.get(rawSymbol);

            if (holder == null) {
                return; //no interest in this portfolio
            }

            long time = rec.getTime(cur);
            double openPL = rec.getPLOpen(cur);
            double gkOpenPl = rec.getGkPLOpen(cur);
            double totalCash = rec.getTotalCash(cur);
            double forexCash = rec.getForexCash(cur);
            double netLiq = rec.getNetLiq(cur);

            holder.data.put(time, new PortfolioDataRecord(time, openPL, gkOpenPl, totalCash, forexCash, netLiq));
        }
    }

    /**
     * Per-symbol cache: the visitor writes to the skip-list map, while callers get only its
     * unmodifiable view.
     */
    private static class Holder<T> {
        private final ConcurrentNavigableMap<Long, T> data = new ConcurrentSkipListMap<>();
        private final NavigableMap<Long, T> unmodifiableData = Collections.unmodifiableNavigableMap(data);
        /**
         * Earliest start time subscribed so far; Long.MAX_VALUE means nothing has been subscribed,
         * so any real start time lowers it.
         */
        private final AtomicLong startTime = new AtomicLong(Long.MAX_VALUE);
    }
}
