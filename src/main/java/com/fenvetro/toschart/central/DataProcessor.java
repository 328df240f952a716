/*
 * Record listener for one trade-history subscription. Each batch of records the provider offers is
 * read into a holder built from that subscription, and the holder's records are sorted. Processing
 * is then scheduled through the client delay timer, whose callback passes the same holder to the
 * market data processor. Errors in reading or scheduling are logged and are not rethrown to the
 * provider.
 */
package com.fenvetro.toschart.central;

import com.fenvetro.logging.Logging;
import com.fenvetro.qd.ng.RecordListener;
import com.fenvetro.qd.ng.RecordProvider;
import com.fenvetro.tos.thinkscript.qd.IMarketDataProcessor;
import com.fenvetro.tos.thinkscript.qd.TradeHistoryRecordVisitor;
import com.fenvetro.tos.thinkscript.qd.subscription.TradeHistorySubscription;
import com.fenvetro.tos.thinkscript.runtime.MarketDataHolder;

/**
 * Handles incoming data from the market central, constructs data and sends it for further processing.
 */
public class DataProcessor implements RecordListener {
    private static final Logging log = Logging.getLogging(DataProcessor.class);

    private final MarketDataHolder holder;
    private final IMarketDataProcessor marketCentralDataProcessor;
    private final ClientDelayTimer clientDelayTimer;

    /**
     * Stateless callback reused for every batch; it reads the holder when the timer runs it, not
     * when records arrive.
     */
    private final IDataProcessor delayedProcessor = new IDataProcessor() {
        @Override
        public void processData() {
            marketCentralDataProcessor.processData(holder);
        }
    };

    public DataProcessor(TradeHistorySubscription subscription, IMarketDataProcessor marketCentralDataProcessor, ClientDelayTimer clientDelayTimer) {
        holder = new MarketDataHolder(subscription);
        this.marketCentralDataProcessor = marketCentralDataProcessor;
        this.clientDelayTimer = clientDelayTimer;
    }

    @Override
    public void recordsAvailable(RecordProvider provider) {
        // Exceptions are caught and logged, so a failed batch does not propagate into the record
        // provider's notification.
        try {
            retrieveData(provider);
        } catch (Exception e) {
            log.error("Error while processing data", e);
        }
    }

    private void retrieveData(RecordProvider provider) {
        TradeHistoryRecordVisitor.readDataIntoDataHolder(provider, holder);
        // Records are sorted before processing is scheduled, so the delayed callback sees them in
        // sorted order.
        holder.sortMiRecords();
        clientDelayTimer.processDataWithDelay(delayedProcessor);
    }
}
